package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Stand-in for the data-binding runtime's TextViewBindingAdapter: sets a bound text only when it
 * differs from the shown one (null counts as empty).
 */
public class TextViewBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(text == null ? "" : text, view.getText())) {
            view.setText(text);
        }
    }
}
