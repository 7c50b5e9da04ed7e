/*
 * Screen for topping up the balance: the user types a sum and taps a payment system in a list
 * whose adapter comes from PaymentManager. onItemClick checks the sum, then opens the phone-asking
 * dialog for the two Qiwi ids or a plain Yes/Cancel dialog for every other id. Both dialogs end in
 * pay(), which dispatches on the same id to the matching PaymentManager method. The currency read
 * from prefs in onCreate feeds both the label and the confirmation text, so onCreate must run
 * before any item click.
 */
package sedi.driverclient.activities.payment_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.adapters.PaymentSystemAdapter;
import sedi.android.utils.LogUtil;
import sedi.android.utils.PaymentManager;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class PaymentActivity extends BaseActivity implements PaymentSystemAdapter.OnPaymentSystemClickListiner {
    public static final int LAYOUT_RES_ID = R.layout.activity_payment;

    @BindView(R.id.rv_pay_systems)
    RecyclerView rv_pay_systems;
    @BindView(R.id.tv_currency)
    TextView tv_currency;
    @BindView(R.id.et_sum)
    EditText et_sum;


    /**
     * Obtained from the PaymentManager singleton in the constructor, before onCreate, so
     * getAdapter can be called as soon as the views are bound.
     */
    private PaymentManager mPaymentManager;
    private PaymentSystemAdapter mAdapter;
    /**
     * Read once from the CURRENCY preference in onCreate; shown beside the sum field and used in
     * the confirmation message.
     */
    private String mCurrency;


    public static Intent getIntent(Context parentCtx) {
        return new Intent(parentCtx, PaymentActivity.class);
    }

    public PaymentActivity() {
        mPaymentManager = PaymentManager.me();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateTitleInfoWithBack(null, R.string.replenish_balance);
        setContentView(LAYOUT_RES_ID);
        // Binding follows setContentView and precedes init(), which dereferences all three bound
        // fields.
        ButterKnife.bind(this);
        mCurrency = Prefs.getString("CURRENCY");
        mAdapter = mPaymentManager.getAdapter(this);
        // Registering this activity as the listener routes every list tap to onItemClick.
        mAdapter.setClickListener(this);
        init();
    }

    private void init() {
        tv_currency.setText(mCurrency);
        // Pressing Done only hides the keyboard and consumes the action; any other editor action
        // returns false so the framework handles it as usual.
        et_sum.setOnEditorActionListener((view, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utils.hideKeyboard(PaymentActivity.this, et_sum.getWindowToken());
                handled = true;
            }
            return handled;
        });
        rv_pay_systems.setAdapter(mAdapter);
        rv_pay_systems.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply finishes this screen instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(PaymentSystem paymentSystem) {
        Utils.hideKeyboard(PaymentActivity.this, et_sum.getWindowToken());
        String sum = et_sum.getText().toString();
        // An empty field shows an error and puts focus back on the field without opening any
        // dialog.
        if (TextUtils.isEmpty(sum)) {
            AlertMessage.show(PaymentActivity.this, R.string.input_payment_sum, R.string.Error);
            et_sum.requestFocus();
            return;
        }
        double paymentSum = 0;
        // Text that does not parse, for example "1,5" with a comma, is only logged and leaves
        // paymentSum at 0, so it falls into the below-one check and gets the incorrect-sum
        // message.
        try {
            paymentSum = Double.valueOf(sum);
        } catch (NumberFormatException ex) {
            LogUtil.log(ex);
        }
        // Sums under 1 are rejected: 0.5 fails here while 1.9 passes.
        if (paymentSum < 1) {
            AlertMessage.show(PaymentActivity.this, R.string.msg_IncorrectPaymentSum, R.string.Error);
            et_sum.requestFocus();
            return;
        }

        // Only the ids "qiwi" and "qiwiwallet" get the dialog that asks for a phone; these are the
        // same two ids pay() handles separately.
        String paymentSystemId = paymentSystem.getPaymentSystem().getID();
        if (paymentSystemId.contentEquals("qiwi") || paymentSystemId.contentEquals("qiwiwallet")) {
            showQiwiConfirmMessage(paymentSum, paymentSystem);
        } else {
            showConfirmMessage(paymentSum, paymentSystem);
        }
    }

    /**
     * The dialog calls back only after its phone has matched its pattern and been saved; pay()
     * then runs with that phone.
     */
    private void showQiwiConfirmMessage(double paymentSum, PaymentSystem paymentSystem) {
        QiwiPaymentConfirmDialog dialog = new QiwiPaymentConfirmDialog(this, paymentSum, paymentSystem);
        dialog.setClickListener(phone -> pay(paymentSystem, paymentSum, phone));
        dialog.show();
    }

    private void showConfirmMessage(double paymentSum, PaymentSystem paymentSystem) {
        // The arguments are the sum as a double without its fraction (as pay() passes it), the
        // currency from prefs and the system name, in the order the format string expects.
        String message = getString(R.string.pay_confirm_message, (double) (int) paymentSum, mCurrency, paymentSystem.getPaymentSystem().getName());
        // Only the Yes button calls pay(), with a null phone; Cancel just closes the dialog.
        new AlertDialog.Builder(PaymentActivity.this)
                .setMessage(message)
                .setTitle(R.string.confirmation)
                .setPositiveButton(R.string.Yes, (dialog, whichButton) -> pay(paymentSystem, paymentSum, null))
                .setNegativeButton(R.string.Cancel, null)
                .create()
                .show();
    }

    /**
     * Both Qiwi ids pass the phone and the sum with its fraction, while any other id goes to
     * paymentWithOtherSystem with the sum cast to int, so 25.75 is sent as 25. Those other ids
     * arrive only from showConfirmMessage, so qiwiPhone is null there.
     */
    private void pay(PaymentSystem paymentSystem, double paymentSum, String qiwiPhone) {
        String paymentSystemId = paymentSystem.getPaymentSystem().getID();
        switch (paymentSystemId) {
            case "qiwi":
                mPaymentManager.paymentWithQiwiMarket(PaymentActivity.this, qiwiPhone, paymentSum);
                break;
            case "qiwiwallet":
                mPaymentManager.paymentWithQiwiWallet(PaymentActivity.this, qiwiPhone, paymentSum);
                break;
            default:
                mPaymentManager.paymentWithOtherSystem(PaymentActivity.this, (int) paymentSum, paymentSystem.getPaymentSystem().getID(), qiwiPhone);
                break;
        }
    }

}
