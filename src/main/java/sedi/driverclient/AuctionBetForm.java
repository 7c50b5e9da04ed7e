/*
 * Dialog for placing an auction bid on a bourse order. init fills the best-bet text and the
 * notification checkbox, prefills the recommended value, and on click validates the entry against
 * the order's best bet. setBet then picks the bid unit, sends the offer through
 * SeDiDriverClient.Instance and closes, after which the checkbox state is saved to Prefs.
 */
package sedi.driverclient;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.dobrimir.driver.R;

import sedi.android.bourse.BourseOrderInfo;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.ui.AlertMessage;
import sedi.configuration.Prefs;
import sedi.configuration.PropertyTypes;

public class AuctionBetForm extends Dialog {

    Context mContext;
    BourseOrderInfo mOrder;
    TextView tvBestBet;
    CheckBox cbNotify;
    EditText etBet;

    public AuctionBetForm(Context context, final BourseOrderInfo order) {
        super(context);
        this.mContext = context;
        this.mOrder = order;

        setTitle(mContext.getString(R.string.Order_) + " " + order.GetAuctionID());
        setContentView(R.layout.dialog_auction);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        init();
    }

    private void init() {
        tvBestBet = (TextView) findViewById(R.id.tvBestBet);
        tvBestBet.setText(mOrder.GetOrderProperties());

        cbNotify = findViewById(R.id.cbUseNotify);
        cbNotify.setChecked(Prefs.getBool(PropertyTypes.AUCTION_NOTIFICATION));

        etBet = findViewById(R.id.etBet);
        final double recommendedValue = mOrder.getRecommendedOfferedValue();
        // String.format uses the default locale, so the prefill may show a decimal comma such as
        // 12,5; the click handler turns commas back into dots before parsing.
        etBet.setText(String.format("%.1f", recommendedValue));

        View btnSet = findViewById(R.id.btnSetBet);
        btnSet.setOnClickListener(v -> {
            String strBet = etBet.getText().toString();

            if (TextUtils.isEmpty(strBet)) {
                AlertMessage.show(mContext, R.string.incorrect_value_message);
                return;
            }

            Double newBet;
            try {
                newBet = Double.valueOf(strBet.replace(",", "."));
            } catch (NumberFormatException e) {
                AlertMessage.show(mContext, R.string.incorrect_value_message);
                return;
            }

            // The required direction depends on the order. When isShowDriverCostPart is true the
            // new bet must be below the best bet; otherwise it must be above it. With a best bet
            // of 50, 49 passes only in the first case, 51 only in the second, and 50 in neither.
            // The message quotes the recommended value, not the best bet.
            if (mOrder.isShowDriverCostPart() && newBet >= mOrder.getBestAuctionBet()) {
                AlertMessage.show(mContext, (String.format(mContext.getString(R.string.specify_value_less_format), recommendedValue)));
                return;
            } else if( !mOrder.isShowDriverCostPart() && newBet <= mOrder.getBestAuctionBet()) {
                AlertMessage.show(mContext, (String.format(mContext.getString(R.string.specify_value_more_format), recommendedValue)));
                return;
            }


            setBet(newBet);
            // This runs even when setBet refuses the value and leaves the dialog open.
            updateNotifyParam();
        });
    }

    private void setBet(Double bet) {
        // Percent bets above 100 are refused with the dialog left open; fixed sums have no upper
        // cap in this method.
        AuctionUnit auctionUnit = mOrder.isShowDriverCostPart() ? AuctionUnit.FixedSum : AuctionUnit.Percents;
        if(auctionUnit.equals(AuctionUnit.Percents) && bet > 100d) {
            AlertMessage.show(mContext, R.string.invalid_bet);
            return;
        }
        SeDiDriverClient.Instance.makeAuctionOffer(mOrder, bet, auctionUnit);
        dismiss();
    }

    private void updateNotifyParam() {
        Prefs.setValue(PropertyTypes.AUCTION_NOTIFICATION, cbNotify.isChecked());
    }
}
