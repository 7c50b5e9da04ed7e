/*
 * Hosts the order completion flow in a single fragment container. The cost and the card flag come
 * from the launching intent, and getFragment picks the first screen from them. With card payment
 * enabled it opens OrderPaymentTypeFragment; otherwise it opens OrderCostFragment with the payment
 * manner taken from the current order. The Up button walks back through the fragment back stack
 * before closing the activity.
 */
package sedi.driverclient.activities.order_payment_activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.orders.OrderManager;
import sedi.android.utils.MyContextWrapper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

/**
 * Активити для оплаты заказа.
 * Стоимость заказа вводится во фрагменте OrderCostFragment.
 */
public class OrderCompleteActivity extends BaseActivity {
    /**
     * Intent extra keys a caller uses to pass the order cost and whether card payment is allowed.
     */
    public static final String COST = "COST";
    public static final String WITH_CARD = "WITH_CARD";
    public static final int LAYOUT = R.layout.activity_order_payment;
    private double mCost;
    /**
     * Never changed in the shown code, so the cost fragment always receives 0 as the client's
     * bonus.
     */
    private double mBonus = 0;
    private boolean mEnabledCardPay;
    private FragmentManager mFragmentManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        try {

            // If the extras are missing, the cost stays at 0 and card payment stays off.
            if (getIntent().hasExtra(COST)) mCost = getIntent().getDoubleExtra(COST, 0);
            if (getIntent().hasExtra(WITH_CARD))
                mEnabledCardPay = getIntent().getBooleanExtra(WITH_CARD, false);

            mFragmentManager = getSupportFragmentManager();
            Fragment f = mFragmentManager.findFragmentById(R.id.fragment);

            // After recreation the container may already hold a fragment. That fragment is kept
            // instead of a new one being built from the extras.
            if (f == null) {
                f = getFragment();
            }

            mFragmentManager.beginTransaction().replace(R.id.fragment, f).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Fragment getFragment() {
        Application.isBuildType(BuildTypes.LiveTaxi);

        // With card payment allowed the driver first picks how the order is paid.
        if (mEnabledCardPay) return OrderPaymentTypeFragment.newInstance(mCost, true, false);
        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
        // The order is cashless only when a current order exists and is marked cashless; without
        // an order the cost screen falls back to cash.
        return OrderCostFragment.newInstance(mCost, mBonus,
                order != null && order.isCashlessOrder() ? PaymentManner.Cashless : PaymentManner.Cash);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Pops one fragment step when there is one, and finishes only once the stack is empty.
            if (mFragmentManager.getBackStackEntryCount() > 0) mFragmentManager.popBackStack();
            else finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Prefs.getString("LANGUAGE")));
    }
}
