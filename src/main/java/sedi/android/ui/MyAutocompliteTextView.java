package sedi.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The text field of a car property with many values.
 */
public class MyAutocompliteTextView extends AutoCompleteTextView {
    public MyAutocompliteTextView(Context context) {
        super(context);
    }

    public MyAutocompliteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
