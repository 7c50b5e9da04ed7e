/*
 * Dialog for entering a new whole-number rate on a bourse order. The constructor themes the views,
 * preloads the notification checkbox from Prefs and prefills the rounded suggestion m. The button
 * handler passes a positive integer to the caller's action and closes; otherwise it shows a toast
 * and stays open.
 */
package sedi.driverclient;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.async.IAction;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.configuration.PropertyTypes;

public class BourseCostForm extends ChoiceDialog {

    /**
     * Holds the last accepted text: "0" before any click, "0.0" after a rejected one;
     * getBourseCost exposes it.
     */
    private String bourseCost;

    public BourseCostForm(final IAction<Integer> action, double m) {
        super(SeDiDriverClient.Instance, R.style.TitleDialog);
        setDialogTitle(R.string.InputNewRate);
        setDialogView(R.layout.dialog_borsecostform);

        LinearLayout llBackgroud = (LinearLayout) findViewById(R.id.llBackground);
        llBackgroud.setBackgroundColor(ThemeSelector.getBackgroundColor());
        bourseCost = "0";
        final EditText text = (EditText) findViewById(R.id.bourseCostEdit);
        text.setTextColor(ThemeSelector.getTextColor());
        TextView orderNode = ((TextView) findViewById(R.id.OrderIDCaption));
        orderNode.setTextSize(ThemeSelector.getTextSize());
        orderNode.setTextColor(ThemeSelector.getTextColor());

        CheckBox auto = (CheckBox) findViewById(R.id.auction_notification);
        auto.setChecked(Prefs.getBool(PropertyTypes.AUCTION_NOTIFICATION));
        auto.setTextColor(ThemeSelector.getTextColor());

        // The suggestion is rounded to a whole number for display, so 12.6 shows as 13 and 12.4 as
        // 12.
        text.setText(Integer.toString((int) Math.round(m)));
        final CheckBox auction_notification = auto;
        Button nButton = (Button) findViewById(R.id.SetCostButton);
        if (nButton != null) {
            nButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText text = (EditText) findViewById(R.id.bourseCostEdit);
                    if (text != null) {
                        String cost = text.getEditableText().toString();
                        if (TextUtils.isEmpty(cost)) {
                            showErrorToast();
                            return;
                        }
                        try {
                            // The checkbox is saved before parsing, so its state is kept even when
                            // the rate is then rejected.
                            Prefs.setValue(PropertyTypes.AUCTION_NOTIFICATION, auction_notification.isChecked());
                            // Integer.parseInt accepts only whole numbers, so 12.5 or 12,5 lands
                            // in the catch below and the dialog stays open.
                            int costi = Integer.parseInt(cost);
                            // Zero and negative rates are rejected the same way as text that does
                            // not parse.
                            if (costi > 0) {
                                bourseCost = cost;
                                // The action runs before close, so the caller receives the value
                                // while the dialog is still showing.
                                action.action(costi);
                                close();
                            } else {
                                bourseCost = "0.0";
                                showErrorToast();
                            }
                        } catch (Exception e) {
                            bourseCost = "0.0";
                            showErrorToast();
                        }// if the cost is not a number don't close dialog
                    }
                }
            });
        }
    }

    public String getBourseCost() {
        return this.bourseCost;
    }

    public void showErrorToast() {
        ToastHelper.showShort(SeDiDriverClient.Instance.getString(R.string.msg_WrongBourseRate));
    }

    @Override
	public void Show() {
		super.Show();
		// The width is stretched to fill the screen only after the base Show has run.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
	}

}
