/*
 * Shows a message with two labelled action buttons and a cancel button, with all texts taken from
 * the arguments. Each button first calls its matching listener method, if a listener is set, and
 * then dismisses. The listener's onDismiss runs after that as well. The listener is a plain field
 * set through setListener and is not kept in the arguments.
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

public class NavigationDialog extends DialogFragment {

    private CustomTextView message;
    private CustomTextView firstBtnText;
    private CustomTextView secondBtnText;
    private CustomTextView cancel;

    private Listener listener;

    public interface Listener {
        void onDismiss();
        void cancelButtonClick();
        void firstButtonClick();
        void secondButtonClick();
    }

    /**
     * The keys written here must match those read in onViewCreated: message, firstButtonTxt and
     * secondButtonTxt.
     */
    public static NavigationDialog newInstance(String message, String firstButtonText, String secondButtonText) {
        NavigationDialog d = new NavigationDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("firstButtonTxt", firstButtonText);
        args.putString("secondButtonTxt", secondButtonText);

        d.setArguments(args);
        return d;
    }

    public NavigationDialog() {
        setStyle(STYLE_NO_TITLE, R.style.Visit_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        message = (CustomTextView) view.findViewById(R.id.nav_d_message);
        firstBtnText = (CustomTextView) view.findViewById(R.id.nav_d_first_button_text);
        secondBtnText = (CustomTextView) view.findViewById(R.id.nav_d_second_button_text);
        cancel = (CustomTextView) view.findViewById(R.id.nav_d_cancel);

        // A key missing from the arguments gives null, which the text view shows as empty.
        message.setText(getArguments().getString("message"));
        firstBtnText.setText(getArguments().getString("firstButtonTxt"));
        secondBtnText.setText(getArguments().getString("secondButtonTxt"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelButtonClick();
                }
                dismiss();
            }
        });

        // The text views themselves act as the buttons. Each click reports its choice before
        // dismissing.
        firstBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.firstButtonClick();
                }
                dismiss();
            }
        });

        secondBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.secondButtonClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Runs for every dismissal, including those from the three buttons, so a listener sees a
     * button callback and then onDismiss.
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
     * Removes any fragment already under the same tag in the same transaction. It then adds the
     * transaction to the back stack and commits it through show, so a repeated tag replaces the
     * earlier dialog.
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
