/*
 * Shows a fixed notice whose only button dismisses it. Through the optional listener, the dialog
 * reports every dismissal, whether by the button or otherwise.
 */
package com.torrirex.dual;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrirex.views.CustomTextView;

public class OffCampusDialog extends DialogFragment {

    private Listener listener;

    private CustomTextView okay;

    public interface Listener {
        void onDismiss();
    }

    /**
     * Sets no arguments, as the dialog reads none and all its content comes from the layout.
     */
    public static OffCampusDialog newInstance() {
        OffCampusDialog d = new OffCampusDialog();
        return d;
    }

    public OffCampusDialog() {
        setStyle(STYLE_NO_TITLE, R.style.Visit_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.off_campus_dialog, container, false);
    }

    /**
     * okay only dismisses. The listener learns of that through onDismiss, the same as for any
     * other dismissal.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        okay = (CustomTextView) view.findViewById(R.id.off_d_okay);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Calls the listener after the superclass has handled the dismissal. Without a listener
     * nothing else happens.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Any fragment added under the same tag is removed in this transaction before the new one is
     * shown, and the transaction goes on the back stack.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag(tag);
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment);
        }
        fragmentTransaction.addToBackStack(null);
        show(fragmentTransaction, tag);
    }

}
