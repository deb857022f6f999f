/*
 * Shows a confirmation dialog with a title, message and OK label taken from its arguments. When
 * the edit flag is set, it also shows a text field that gets focus and the soft keyboard. OK
 * passes the field's text to the listener's onPositive and dismisses, while Cancel only dismisses.
 * Every dismissal then calls the listener's onDismiss. The listener and the prefill text are plain
 * fields set after newInstance, so they are not kept in the arguments.
 */
package com.torrirex.dual;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torrirex.MainActivity;

public class Dialog extends DialogFragment {
    private Listener listener;
    private EditText editText;
    /**
     * Prefill text set through setEditText. It is only applied in onViewCreated when edit is true
     * and the text is non-empty, so it must be set before the view is created.
     */
    private String mEditText;
    private Boolean contains;


    public interface Listener {
        void onPositive(String text);
        void onDismiss();
    }

    /**
     * Stores every display value in the arguments so that onViewCreated reads them from one place,
     * even after the fragment is recreated.
     */
    public static Dialog newInstance(String title, String message, String ok, boolean edit) {
        Dialog d = new Dialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok", ok);
        args.putBoolean("edit", edit);
        d.setArguments(args);
        return d;
    }

    public Dialog() {
        setStyle(STYLE_NO_TITLE, R.style.Visit_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getArguments().getBoolean("edit")) {
            editText = (EditText) view.findViewById(R.id.visit_name);
            if (mEditText != null && !mEditText.isEmpty()) {
                editText.setText(mEditText);
            }
            editText.requestFocus();
            // Forces the keyboard open so the focused field can be typed into at once.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.message)).setText(getArguments().getString("message"));
        ((TextView) view.findViewById(R.id.ok)).setText(getArguments().getString("ok"));
        // The same edit flag hides the field entirely when no input is wanted.
        view.findViewById(R.id.visit_name).setVisibility(getArguments().getBoolean("edit") ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the soft input for the dialog's window before closing.
                imm.toggleSoftInputFromWindow(getView().getWindowToken(), 0, 0);
                dismiss();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.toggleSoftInputFromWindow(getView().getWindowToken(), 0, 0);
                // OK reads the field's current text whether or not the field was shown. Without a
                // listener the click only dismisses.
                if (listener != null) {
                    listener.onPositive(((TextView) view.findViewById(R.id.visit_name)).getText().toString());
                }

                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Casts the host activity to MainActivity, so any other host makes the cast fail. editText is
     * only assigned when edit is true, so otherwise null is passed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).hideSoftKeyboardForSpecifiedView(editText);
    }

    public void setEditText(String text) {
        mEditText = text;
    }

    public void setContains(boolean value) {
        contains = value;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Removes any fragment already added under the same tag in the same transaction before
     * showing. Repeated calls with one tag therefore leave a single dialog, and the back stack
     * entry lets Back pop it.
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
