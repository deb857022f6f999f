/*
 * Shows a dialog with a title and positive and negative buttons, whose texts come from the
 * arguments newInstance sets. Either button calls the optional NotificationListener and then
 * dismisses, and any dismissal then calls onDismiss on the listener. The show overload replaces an
 * earlier dialog with the same tag.
 */
package com.torrirex.locsharing;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrirex.dual.R;
import com.torrirex.views.CustomTextView;

public class NotificationDialog extends DialogFragment {
    private CustomTextView title;
    private CustomTextView positiveBtn;
    private CustomTextView negativeBtn;
    /**
     * Set through setListener and not stored in the arguments, so after recreation it is null and
     * the callbacks are skipped.
     */
    private NotificationListener listener; 

    public static NotificationDialog newInstance(String title, String positiveButtonTitle, String negativeButtonTitle) {
        NotificationDialog dialog = new NotificationDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("positiveMessage", positiveButtonTitle);
        args.putString("negativeMessage", negativeButtonTitle);
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * The style is set in the constructor so it is in place before the dialog is created.
     */
    public NotificationDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Visit_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        title = (CustomTextView)view.findViewById(R.id.notification_title);
        title.setText(getArguments().getString("title"));
        positiveBtn = (CustomTextView)view.findViewById(R.id.notification_positive_btn);
        String positiveBtnTitle = getArguments().getString("positiveMessage");
        // An empty positive title hides that button, giving a one-button dialog; the negative
        // button is always shown.
        if(!positiveBtnTitle.isEmpty()) {
            positiveBtn.setText(positiveBtnTitle);
            positiveBtn.setOnClickListener(positiveBtnListener);
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
        negativeBtn = (CustomTextView)view.findViewById(R.id.notification_negative_btn);
        String negativeBtnTitle = getArguments().getString("negativeMessage");
        negativeBtn.setText(negativeBtnTitle);
        negativeBtn.setOnClickListener(negativeBtnListener);
    }

    private View.OnClickListener positiveBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null)
                listener.onPositive();
            dismiss();
        }
    };
    private View.OnClickListener negativeBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null)
                listener.onNegative();
            dismiss();
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onDismiss();
    }

    public void setListener(NotificationListener mListener) {
        this.listener = mListener;
    }

    /**
     * Removes any fragment already shown under the same tag and adds the transaction to the back
     * stack before showing, so a second show with one tag replaces the first rather than stacking
     * on it.
     */
    public void show(FragmentManager manager, String tag){
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        show(ft, tag);
    }

    /**
     * A button press calls onPositive or onNegative, and onDismiss follows once the dialog closes.
     */
    public interface NotificationListener {
        void onPositive();
        void onNegative();
        void onDismiss();
    }
}
