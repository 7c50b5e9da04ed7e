// Stand-in for belka.us.androidtoggleswitch.widgets.BaseToggleSwitch (androidtoggleswitch, not served): a row of labelled toggle buttons.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Labels come from the framework attributes android:textOn (first toggle) and android:textOff (second). */
public abstract class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private static final int CHECKED_BACKGROUND = 0xFF2196F3;
    private static final int UNCHECKED_BACKGROUND = 0xFFE0E0E0;

    protected final List<TextView> mToggles = new ArrayList<>();
    protected OnToggleSwitchChangeListener mListener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textOn, android.R.attr.textOff});
        for (int i = 0; i < 2; i++) {
            CharSequence label = a.getText(i);
            addToggle(label == null ? "" : label);
        }
        a.recycle();
    }

    private void addToggle(CharSequence label) {
        TextView toggle = new TextView(getContext());
        int position = mToggles.size();
        toggle.setText(label);
        toggle.setGravity(Gravity.CENTER);
        toggle.setPadding(24, 12, 24, 12);
        toggle.setOnClickListener(v -> onToggleClicked(position));
        mToggles.add(toggle);
        addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setChecked(position, false);
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        mListener = listener;
    }

    protected abstract void onToggleClicked(int position);

    protected boolean isChecked(int position) {
        return mToggles.get(position).isSelected();
    }

    protected void setChecked(int position, boolean checked) {
        TextView toggle = mToggles.get(position);
        toggle.setSelected(checked);
        toggle.setBackgroundColor(checked ? CHECKED_BACKGROUND : UNCHECKED_BACKGROUND);
        toggle.setTextColor(checked ? Color.WHITE : Color.BLACK);
    }
}
