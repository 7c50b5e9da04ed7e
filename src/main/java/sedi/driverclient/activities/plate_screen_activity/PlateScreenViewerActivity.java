/*
 * Shows the plate text full screen with the action bar hidden, using the stored background color,
 * font color and text size. onCreate chooses the text from the caller's extra, falling back to a
 * resource string, and stores it as "PLATE_TEXT" before building the views. Tapping the plate area
 * toggles the Close button and zoom controls together. The zoom controls change the size in steps
 * of 10 and store each new size, so the next viewer opens at that size.
 */
package sedi.driverclient.activities.plate_screen_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.appcompat.app.ActionBar;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.consts.DriverStatus;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class PlateScreenViewerActivity extends BaseActivity
{

    // Текст надписи на вывесках
    String userMsg = Application.getInstance()
            .getString(R.string.TextExemple);

    // Главный контейнер
    RelativeLayout rlBackground;

    // Надпись
    TextView tvUserText;

    // Контролер для управления размерами шрифтов
    ZoomControls zoomCtrl;

    // Кнопка выхода
    Button btnClose;

    // Размер текущего шрифта
    int m_textSize = 50;

    // Состояние видимости элементов управления
    boolean vsblBtn = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_viewer);
        hideActionBar();
        // Если прилетел текст с другой формы
        if (getIntent().hasExtra("userText")
                && getIntent().getStringExtra("userText").length() > 0)
        {
            userMsg = getIntent().getStringExtra("userText");
        }
        // Stored even when it is the default, so the main screen's field is prefilled with
        // whatever was last shown.
        Prefs.setValue("PLATE_TEXT", userMsg);

        m_textSize = Prefs.getInt("PLATE_TEXTSIZE");

        // Кнопка Закрыть
        btnClose = (Button) findViewById(R.id.spv_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        LinearLayout llOnlyPlate = (LinearLayout) findViewById(R.id.spv_llOnlyPlate);
        llOnlyPlate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // XOR with true flips the flag: true becomes false, hiding both controls; the next
                // tap shows them again.
                vsblBtn ^= true;
                // INVISIBLE keeps the controls' space in the layout, so the plate text does not
                // shift when they hide.
                btnClose.setVisibility(vsblBtn ? View.VISIBLE
                        : View.INVISIBLE);
                // Written with a negation but maps the flag the same way as the Close button, so
                // both always share one visibility.
                zoomCtrl.setVisibility(!vsblBtn ? View.INVISIBLE
                        : View.VISIBLE);
            }
        });

        // The tap handler above reads zoomCtrl only when tapped, after this call has assigned it.
        InitUiElements();
    }

    private void hideActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }

    private void initBaseUiComponents()
    {
        MessageBox.setFormContext(this);
    }

    @Override
    protected void onResume()
    {
        initBaseUiComponents();
        NotificationHelper.getInstance()
                .minimaiseApp(
                        DriverStatus.toString(OrderManager.getInstance()
                                        .getCurrentStatus(),
                                Driver.me().isEvacuatorType()));
        super.onResume();
    }

    private void InitUiElements()
    {
        try
        {
            rlBackground = (RelativeLayout) findViewById(R.id.spv_llBackground);
            rlBackground.setBackgroundColor(Prefs.getInt("PLATE_BGCOLOR"));

            // Надпись

            tvUserText = (TextView) findViewById(R.id.spv_tvUserText);
            tvUserText.setText(userMsg);
            tvUserText.setTextColor(Prefs.getInt("PLATE_FONTCOLOR"));
            tvUserText.setTextSize(m_textSize);

            // Кнопки изменения размеры шрифта

            zoomCtrl = (ZoomControls) findViewById(R.id.spv_zoomCtrl);
            zoomCtrl.setOnZoomInClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // No upper limit: 50 becomes 60, then 70, and each new size is stored as a
                    // string.
                    m_textSize += 10;
                    tvUserText.setTextSize(m_textSize);
                    Prefs.setValue("PLATE_TEXTSIZE", String.valueOf(m_textSize));
                }
            });

            zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Lower limit: from 50, sizes go 40, 30, 20, 10 and then stop; a stored size
                    // such as 15 goes to 5 and then stops.
                    if (m_textSize <= 10) return;
                    m_textSize -= 10;
                    tvUserText.setTextSize(m_textSize);
                    Prefs.setValue("PLATE_TEXTSIZE", String.valueOf(m_textSize));
                }
            });

        }
        catch (Exception ex)
        {
            // A failure anywhere in this setup is reported as error 335, and the steps after it
            // are skipped.
            ToastHelper.showError(335, ex);
        }
    }
}
