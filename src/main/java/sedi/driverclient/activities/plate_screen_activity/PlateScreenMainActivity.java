/*
 * Lets the driver edit the plate text, choose its background and font colors, and open the
 * full-screen viewer. The two color buttons start PlateScreenColorPickerActivity with the
 * preference key to edit, and UpdateColors paints each button with its stored color. The buttons
 * are repainted in onResume, so a color saved in the picker appears when the user returns. Show
 * passes the typed text to PlateScreenViewerActivity, which stores it as "PLATE_TEXT"; that stored
 * text prefills the field the next time this screen opens.
 */
package sedi.driverclient.activities.plate_screen_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class PlateScreenMainActivity extends BaseActivity
{

    // Поле ввода
    EditText etText;

    // Кнопка выбора цвета фона
    Button btnSelectBgColor;

    // Кнопка выбора цвета шрифта
    Button btnSelectFontColor;

    // Кнопка Закрыть
    Button btnClose;

    // Кнопка Показать
    Button btnShow;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_main);

        updateTitleInfoWithBack(R.drawable.ic_white_meeting, R.string.Plate);

        // Must run in onCreate because UpdateColors, also called from onResume, uses the button
        // fields assigned here.
        initUiElements();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to this screen, including after the picker saved a new color.
        UpdateColors();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUiElements()
    {
        // All setup shares one try, so an exception skips every remaining step, leaving later
        // buttons without handlers, and is reported as error 333.
        try
        {
            // Надписи выставляем регламентный размер шрифта
            ((TextView) findViewById(R.id.spm_tvMessage)).setTextSize(ThemeSelector.getTextSize());

            etText = (EditText) findViewById(R.id.spm_etText);
            // Prefilled with the text the viewer saved the last time it opened.
            etText.setText(Prefs.getString("PLATE_TEXT"));

            // Выбор цвета заднего фона
            btnSelectBgColor = (Button) findViewById(R.id.spm_btnSelectBgColor);
            btnSelectBgColor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent activity = new Intent(
                            PlateScreenMainActivity.this,
                            PlateScreenColorPickerActivity.class);
                    // The same key is read by UpdateColors here and by the viewer when painting
                    // the plate background.
                    activity.putExtra("type", "PLATE_BGCOLOR");
                    startActivity(activity);
                }
            });

            // Выбор цвета шрифта
            btnSelectFontColor = (Button) findViewById(R.id.spm_btnSelectFontColor);
            btnSelectFontColor.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent activity = new Intent(
                            PlateScreenMainActivity.this,
                            PlateScreenColorPickerActivity.class);
                    // Key for the text color, read by UpdateColors here and by the viewer for the
                    // plate text.
                    activity.putExtra("type", "PLATE_FONTCOLOR");
                    startActivity(activity);
                }
            });

            // Закрыть
            btnClose = (Button) findViewById(R.id.spm_btnClose);
            btnClose.setTextSize(ThemeSelector.getButtonTextSize());
            btnClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            // Показать
            btnShow = (Button) findViewById(R.id.spm_btnShow);
            btnShow.setTextSize(ThemeSelector.getButtonTextSize());
            btnShow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent activity = new Intent(
                            PlateScreenMainActivity.this,
                            PlateScreenViewerActivity.class);

                    // Passed as typed; the viewer uses its own sample text instead when this
                    // string is empty.
                    activity.putExtra("userText", etText.getText().toString());

                    startActivity(activity);
                }
            });
            // Applies the stored colors during creation; onResume applies them again right after.
            UpdateColors();
        }
        catch (Exception ex)
        {
            ToastHelper.showError(333, ex);
        }
    }

    /**
     * Each button's background is set directly to the stored color int; if setup failed before the
     * buttons were assigned, the exception is caught here and shown as error 334.
     */
    private void UpdateColors()
    {
        try
        {
            btnSelectBgColor.setBackgroundColor(Prefs.getInt("PLATE_BGCOLOR"));
            btnSelectFontColor.setBackgroundColor(Prefs.getInt("PLATE_FONTCOLOR"));
        }
        catch (Exception ex)
        {
            ToastHelper.showError(334, ex);
        }
    }
}
