/*
 * Shows a plain screen with a title and a message supplied by the caller. getIntent packs the two
 * strings into extras. onCreate reads them back through getIntentExtras and writes them into the
 * two bound text views. onDestroy releases the view bindings made in onCreate.
 */
package sedi.driverclient.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

public class AlertActivity extends AppCompatActivity
{
    public static final int LAYOUT = R.layout.activity_alert;

    private final static String TITLE = "TITLE";
    private final static String MESSAGE = "MESSAGE";

    private String mTitle;
    private String mMessage;
    private Unbinder mUnbinder;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMessage)
    TextView tvMessage;

    /**
     * A null or empty title or message is left out of the extras, so that text view keeps whatever
     * text its layout gives it.
     */
    public static Intent getIntent(Context context, String title, String message)
    {
        Intent intent = new Intent(context, AlertActivity.class);
        if (!TextUtils.isEmpty(title))
        {
            intent.putExtra(TITLE, title);
        }
        if (!TextUtils.isEmpty(message))
        {
            intent.putExtra(MESSAGE, message);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LAYOUT);

        getIntentExtras();

        // The text views are assigned only by this bind call, so the setText calls below must come
        // after it; the extras may be read earlier because they touch no views.
        mUnbinder = ButterKnife.bind(this);
        if (!TextUtils.isEmpty(mTitle))
        {
            tvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mMessage))
        {
            tvMessage.setText(mMessage);
        }
    }

    private void getIntentExtras()
    {
        if (getIntent() == null)
        {
            return;
        }

        if (getIntent().hasExtra(TITLE))
        {
            mTitle = getIntent().getStringExtra(TITLE);
        }
        if (getIntent().hasExtra(MESSAGE))
        {
            mMessage = getIntent().getStringExtra(MESSAGE);
        }
    }

    @Override
    protected void onDestroy()
    {
        mUnbinder.unbind();
        super.onDestroy();
    }
}
