// Stand-in for the data-binding adapters' TextViewBindingAdapter (androidx.databinding:databinding-adapters is not served).
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /** Sets the text only when it differs, so that an unchanged text keeps its cursor and spans. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (TextUtils.equals(old == null ? "" : old.toString(), text == null ? "" : text.toString())) {
            return;
        }
        view.setText(text);
    }
}
