/*
 * Base for fragments that show a title in the MainActivity action bar. The title is pushed on
 * every onResume and again whenever updateTitle is called. By default it comes from a string
 * resource id stored in the fragment arguments by getArgsWithTitle; subclasses may override
 * getTitle instead.
 */
package com.torrirex.menu;

import android.app.Fragment;
import android.os.Bundle;

import com.torrirex.MainActivity;

/**
 * Base fragment that sets the action bar title
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Bundle key under which getArgsWithTitle stores the title resource id and getTitle reads it
	 * back.
	 */
	private static final String KEY_TITLE_RES_ID = "KEY_TITLE_RES_ID";
	
	@Override
	public void onResume() {
		super.onResume();
		// A null title leaves the action bar title unchanged.
		if (getTitle() != null)
			((MainActivity)getActivity()).setActionBarTitle(getTitle());
	}
	
	public void updateTitle() {
		if (getTitle() != null)
			((MainActivity)getActivity()).setActionBarTitle(getTitle());
	}
	
	protected String getTitle() {
		final Bundle arguments = this.getArguments();
        // With no arguments the title is null, so neither onResume nor updateTitle changes the
        // action bar.
        final String title = arguments != null ? getResources().getString(arguments.getInt(KEY_TITLE_RES_ID)) : null;
		return title;
    }
	
	/**
	 * Builds the arguments bundle that callers pass to setArguments so that the default getTitle
	 * can resolve the title resource.
	 */
	public static Bundle getArgsWithTitle(final int titleResId) {
		final Bundle args = new Bundle();
		args.putInt(KEY_TITLE_RES_ID, titleResId);
		return args;
		
	}
		
}
