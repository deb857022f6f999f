/*
 * Shows another user's profile in a child ProfileFragment and lets the user send them a friend
 * request with one button. onCreate attaches the child, or reuses the restored one, and points it
 * at the friend id read from the arguments. A tap starts a loader that sends the request. When it
 * finishes, an error goes to the ExceptionHandler; any other result drops the newest
 * SmartFragmentManager history entry and goes back. Build instances with createFor so the id
 * argument is present.
 */
package com.torrirex.locsharing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.AddToFriendsLoader;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.menu.BaseFragment;
import com.torrirex.views.CustomTextView;

public class AddFriendFragment extends BaseFragment {

    /**
     * Bundle key under which createFor stores the friend's profile id and onCreate reads it back.
     */
    private static String PROFILE_ID_KEY = "profile_id";
    CustomTextView addFriendBtn;
    /**
     * Set in onCreate from the arguments and read later by the loader callback when it builds
     * AddToFriendsLoader.
     */
    private String friendID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        ((MainActivity)getActivity()).enableTitlePadding(false);
        ((MainActivity)getActivity()).showToolbarBackButton(true);

        // Recreated with saved state, the restored child is told its listener and profile again.
        ProfileFragment profileFragment = savedInstanceState == null ? new ProfileFragment()
                : (ProfileFragment) getChildFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        // The listener is set on every creation, not only the first, because a restored child does
        // not keep the listener object from before.
        profileFragment.setProfileDownloadListener(new ProfileFragment.ProfileDownloadListener() {
            @Override
            public void onProfileDownloaded(Profile profile) {
                ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.add_friend));
            }

            @Override
            public void onProfileDownloadedException(Exception ex) {
                Lookup.getInstance().lookup(ExceptionHandler.class).handleUserAwareException(ex);
            }
        });
        // getArguments() must be non-null here; createFor always supplies a bundle holding this
        // key.
        friendID = getArguments().getString(PROFILE_ID_KEY);
        profileFragment.displayProfile(friendID);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // After restoration the framework has already re-attached the tagged child, so adding it
        // again would create a second copy in the container.
        if (savedInstanceState == null)
            ft.add(R.id.profile_container, profileFragment, profileFragment.getClass().getName());
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friend, container, false);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        addFriendBtn = (CustomTextView) view.findViewById(R.id.add_friend);
        addFriendBtn.setOnClickListener(addFriendListener);
    }

    /**
     * Merges new arguments into an existing bundle instead of replacing it, so keys from earlier
     * calls survive. Where a key appears in both bundles, the newer value wins.
     */
    @Override
    public void setArguments(Bundle args) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putAll(args);
        } else {
            super.setArguments(args);
        }
    }

    public static Fragment createFor(String friendProfileId) {
        Fragment fragment = new AddFriendFragment();
        // A null id fails here with NullPointerException, before any bundle is built.
        if (friendProfileId == null) {
            throw new NullPointerException("test == null");
        }
        Bundle bundle = new Bundle();
        bundle.putString(PROFILE_ID_KEY, friendProfileId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View.OnClickListener addFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddToFriendsLoaderCallBack cb = new AddToFriendsLoaderCallBack();
            // restartLoader sends a new request on each tap, so a tap after an error retries. The
            // button is disabled right away so repeated taps do not queue requests while one is
            // running.
            getLoaderManager().restartLoader(0, null, cb);

            addFriendBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.start_btn_disabled));
            addFriendBtn.setEnabled(false);
        }
    };

    /**
     * Each tap creates a new instance of this callback, and restartLoader is handed that instance.
     */
    class AddToFriendsLoaderCallBack implements LoaderManager.LoaderCallbacks<Object>{

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {

            return new AddToFriendsLoader(getActivity(), friendID);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // The button is enabled again before the result is checked, so both success and error
            // allow another tap.
            addFriendBtn.setEnabled(true);

            // The loader returns either an Exception or some other object. Anything that is not an
            // Exception counts as success.
            if(data instanceof Exception) {
                Lookup.getInstance().lookup(ExceptionHandler.class).handleUserAwareException( (Exception)data );
            } else {
                SmartFragmentManager.getInstance().getHistory().remove(SmartFragmentManager.getInstance().getHistory().size() - 1);
                SmartFragmentManager.getInstance().goBack(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {

        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the action_back menu item, and turns title padding back on after onCreate switched
        // it off.
        menu.findItem(R.id.action_back).setVisible(false).setEnabled(false);

        ((MainActivity)getActivity()).enableTitlePadding(true);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.profile);
    }
}
