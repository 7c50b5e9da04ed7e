/*
 * Hosts either the user-center screen or the help screen in one container, choosing the fragment
 * from a string extra that getIntent(context, action) stores. The caller passes HELP or
 * USER_CENTER. onCreate reads that value back, matches it ignoring case and swaps the chosen
 * fragment into R.id.fragment. The home button finishes the activity. The base context is wrapped
 * with the language stored in preferences before any resource is loaded.
 */
package sedi.driverclient.activities.GroupingActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import ru.dobrimir.driver.R;

import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class GroupingActivity extends BaseActivity {

    public static final String HELP = "HELP";
    public static final String USER_CENTER = "USER_CENTER";
    /**
     * Kept private, so callers set the action only through getIntent.
     */
    private static final String START_FRAGMENT = "START_FRAGMENT";

    public static final int LAYOUT = R.layout.activity_grouping;

    /**
     * Any action other than HELP or USER_CENTER, null included, leaves the container with no
     * fragment.
     */
    public static Intent getIntent(Context context, String action) {
        Intent intent = new Intent(context, GroupingActivity.class);
        intent.putExtra(START_FRAGMENT, action);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        updateBackButton(true);

        Intent intent = this.getIntent();
        Fragment fragment = null;
        // Both checks run, but the two constants differ, so at most one of them matches; for
        // example "help" matches HELP because case is ignored.
        if (intent != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(START_FRAGMENT)) { //проверяем интент на содержание экстра стринга
            String actionString = this.getIntent().getStringExtra(START_FRAGMENT);
            if (actionString!=null && actionString.equalsIgnoreCase(USER_CENTER)) {
                fragment = new UserCenterFragment();
            }
            if (actionString!=null && actionString.equalsIgnoreCase(HELP)) {
                fragment = new HelpFragment();
            }
        }
        // If the action is not recognised, nothing is committed and only the layout's own content
        // shows.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens here, before onCreate, so every resource in this activity resolves with
        // the "LANGUAGE" preference.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }

}
