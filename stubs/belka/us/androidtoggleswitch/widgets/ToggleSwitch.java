// Stand-in for belka.us.androidtoggleswitch.widgets.ToggleSwitch (androidtoggleswitch, not served): exactly one toggle of the row is checked.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Checks the toggle at position and unchecks the others; the listener hears of it only when notify is true. */
    public void setCheckedTogglePosition(int position, boolean notify) {
        for (int i = 0; i < mToggles.size(); i++)
            setChecked(i, i == position);
        if (notify && mListener != null)
            mListener.onToggleSwitchChangeListener(position, true);
    }

    /** A tap on the checked toggle changes nothing. */
    @Override
    protected void onToggleClicked(int position) {
        if (!isChecked(position))
            setCheckedTogglePosition(position, true);
    }
}
