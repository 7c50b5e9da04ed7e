/*
 * Base activity that keeps the screen on, wraps its context in the language stored under the
 * LANGUAGE preference, and tracks foreground state for the rest of the app. Creating or resuming
 * an instance stores it in the static Instance field and points MessageBox at it. onResume clears
 * Application.PAUSE_NOW and onPause sets it. On resume it also makes sure NotificationHelper
 * exists and passes it the current driver status text when that status differs from the last one
 * recorded. Helper methods adjust the support action bar, hide the keyboard, and start or finish
 * activities.
 */
package sedi.driverclient.activities.base_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import javax.annotation.Nullable;

import sedi.android.Application;
import sedi.android.consts.DriverStatus;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;

public class BaseActivity extends AppCompatActivity {
    /**
     * Most recently created or resumed BaseActivity. Nothing here clears it, so it can still point
     * to an activity that has paused or finished.
     */
    public static BaseActivity Instance;
    /**
     * Read after super.onCreate. It stays null when the theme provides no action bar, and every
     * action-bar helper then does nothing.
     */
    private ActionBar supportActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate, so the screen stays on for the whole life of
        // the activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initBaseUiComponents();
        Instance = this;
        supportActionBar = getSupportActionBar();
    }

    /**
     * Runs the same setup steps as onCreate(Bundle).
     */
    public void onCreate(Bundle savedInstanceState, boolean inBackMode) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initBaseUiComponents();
        Instance = this;
        supportActionBar = getSupportActionBar();
    }

    /**
     * Shows or hides the home icon and the up arrow together.
     */
    public void updateBackButton(Boolean enabled) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(enabled);
            supportActionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    private void initBaseUiComponents() {
        // Gives MessageBox this activity as its form context. onResume repeats the call so that
        // dialogs attach to whichever activity is in front.
        MessageBox.setFormContext(this);
    }

    public void updateTitleInfo(int logoResource, int titleResource) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setIcon(logoResource);
            supportActionBar.setTitle(titleResource);
        }
    }

    /**
     * A null logoResource keeps the icon that is already set. Unlike updateTitleInfo, this shows
     * the up arrow.
     */
    public void updateTitleInfoWithBack(@Nullable Integer logoResource, int titleResource) {
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            if (logoResource != null) {
                supportActionBar.setIcon(logoResource);
            }
            supportActionBar.setTitle(titleResource);
        }
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens. HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Instance = this;
        Application.PAUSE_NOW = false;
        initBaseUiComponents();
        if (NotificationHelper.getInstance() == null) {
            // Built from the application context, so the helper does not hold on to this activity.
            NotificationHelper.with(getApplicationContext());
        }
        // The status text is sent on the first resume, when no status has been recorded, or when
        // OrderManager's status has changed since then; an unchanged status is not sent again.
        // Both branches pass DriverStatus.toString the driver's evacuator flag along with the
        // status.
        if (NotificationHelper.getInstance().getLastClientStatus() == null) {
            NotificationHelper.getInstance().minimaiseApp(DriverStatus.toString(
                    OrderManager.getInstance().getCurrentStatus(),
                    Driver.me().isEvacuatorType()
            ));
        } else if (NotificationHelper.getInstance().getLastClientStatus() != OrderManager.getInstance().getCurrentStatus()) {
            NotificationHelper.getInstance().minimaiseApp(DriverStatus.toString(
                    OrderManager.getInstance().getCurrentStatus(),
                    Driver.me().isEvacuatorType()
            ));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // PAUSE_NOW stays true from here until some BaseActivity resumes.
        Application.PAUSE_NOW = true;
    }

    public void startNewActivity(Class activity) {
        Intent intent = new Intent(BaseActivity.this, activity);
        startActivity(intent);
    }

    /**
     * Applies the LANGUAGE preference to this activity's existing Resources in place. Any
     * exception is printed and ignored, which leaves the previous locale in effect.
     */
    public void updateLocale() {
        try {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            String currentLanguage = Prefs.getString("LANGUAGE");
            conf.locale = new Locale(currentLanguage);
            res.updateConfiguration(conf, dm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeActivity(Activity activity) {
        activity.finish();
    }

    public Context getMyContext() {
        // Wraps the application context, not this activity, in the preferred language.
        return MyContextWrapper.wrap(Application.getContext(), Prefs.getString("LANGUAGE"));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any resources are loaded, makes every string in the activity
        // resolve in the preferred language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

}
