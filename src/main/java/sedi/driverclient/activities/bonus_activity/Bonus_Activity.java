/*
 * Screen that shows one text about the driver's bonus, built from the tv_bonus_info_main string
 * with Driver.me().getDriverBonus() as its format argument. The LANGUAGE preference sets the
 * wrapped context and also blanks the text when the language is Hebrew.
 */
package sedi.driverclient.activities.bonus_activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ru.dobrimir.driver.R;

import sedi.android.objects.Driver;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;

public class Bonus_Activity  extends AppCompatActivity {
    private static final int LAYOUT = R.layout.actvt_driver_bonus_information;
    private TextView mTextView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the screen can open with the
        // text not set.
        try {
            super.onCreate(savedInstanceState);
            setContentView(LAYOUT);
            mTextView = (TextView)findViewById(R.id.tv_bonus_information);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            // "he" and "iw" are the current and the older code for Hebrew. For either one the text
            // is left empty.
            if (Prefs.getString("LANGUAGE").equalsIgnoreCase("he") || Prefs.getString("LANGUAGE").equalsIgnoreCase("iw")) {
                mTextView.setText("");
            } else {
                // The string resource must contain one format placeholder that fits the type of
                // the bonus value.
                mTextView.setText(String.format(getResources().getString(R.string.tv_bonus_info_main),Driver.me().getDriverBonus()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

}
