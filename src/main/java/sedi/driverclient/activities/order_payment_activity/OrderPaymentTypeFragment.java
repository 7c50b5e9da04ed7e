/*
 * Shows the order's cost and a set of payment buttons, then hands the chosen payment manner to
 * OrderCostFragment. newInstance stores the cost and the card and terminal flags in the arguments
 * bundle. onCreate reads them back, and onCreateView uses them to fill the cost line and to hide
 * the card and terminal buttons that are not allowed. Each button click replaces the content of
 * the R.id.fragment container with an OrderCostFragment and adds that transaction to the back
 * stack, so Back returns to this choice.
 */
package sedi.driverclient.activities.order_payment_activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;

public class OrderPaymentTypeFragment extends Fragment {

  public static final String COST = "COST";
  public static final String IS_CARD = "IS_CARD";
  public static final String IS_TERMINAL = "IS_TERMINAL";

  private double mCost = 0;
  private boolean isCardPay;
  private boolean isTerminalPay;

  private Unbinder mUnbinder;


  /**
   * Keeping the values in the arguments bundle rather than only in fields lets them survive
   * re-creation of the fragment, because onCreate reads them again.
   */
  public static OrderPaymentTypeFragment newInstance(double cost, boolean isCard, boolean isTerminal) {
    OrderPaymentTypeFragment paymentTypeFragment = new OrderPaymentTypeFragment();
    Bundle args = new Bundle();
    args.putDouble(COST, cost);
    args.putBoolean(IS_CARD, isCard);
    args.putBoolean(IS_TERMINAL, isTerminal);
    paymentTypeFragment.setArguments(args);

    return paymentTypeFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments the defaults stay: cost 0, and both the card and the terminal buttons are
    // hidden.
    if (getArguments() != null) {
      mCost = getArguments().getDouble(COST, 0.0);
      isCardPay = getArguments().getBoolean(IS_CARD, false);
      isTerminalPay = getArguments().getBoolean(IS_TERMINAL, false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_order_payment_type, container, false);
    mUnbinder = ButterKnife.bind(this, view);
    ((TextView) view.findViewById(R.id.tvCostInfo)).setText(getCostInfo());
    // The cash button's visibility is not changed here; card and terminal appear only when their
    // flags are true.
    view.findViewById(R.id.btnCard).setVisibility(isCardPay ? View.VISIBLE : View.GONE);
    view.findViewById(R.id.btnTerminal).setVisibility(isTerminalPay ? View.VISIBLE : View.GONE);
    view.findViewById(R.id.btnCard).setOnClickListener(v -> onCardButtonClick());
    view.findViewById(R.id.btnCash).setOnClickListener(v -> onCashButtonClick());
    view.findViewById(R.id.btnTerminal).setOnClickListener(v -> onTerminalButtonClick());
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.OrderCost);
    }
  }

  @Override
  public void onDestroyView() {
    mUnbinder.unbind();
    super.onDestroyView();
  }

  /**
   * The card button maps to InternalCash, the cash button to Cash, and the terminal button to
   * Cashless.
   */
  @SuppressWarnings("unused")
  public void onCardButtonClick() {
    showCostFragment(PaymentManner.InternalCash);
  }

  @SuppressWarnings("unused")
  public void onCashButtonClick() {
    showCostFragment(PaymentManner.Cash);
  }

  @SuppressWarnings("unused")
  public void onTerminalButtonClick() {
    showCostFragment(PaymentManner.Cashless);
  }

  public String getCostInfo() {
    String costPrefix = getString(R.string.Payment_);
    String currency = Prefs.getString("CURRENCY");

    double cost = mCost;

    // For this one build type, the displayed amount comes from
    // TaximeterService2.getDifferenceLastSum(mCost) instead of mCost. Only the text changes;
    // showCostFragment still passes mCost on.
    if(Application.isBuildType(BuildTypes.LiveTaxi)){
      cost = TaximeterService2.getDifferenceLastSum(mCost);
    }

    final String stringCost = Utils.toStringWithFormat(cost);
    // Builds "<prefix> <formatted cost><currency>", with a space only after the prefix, so the
    // currency sits directly after the number.
    return costPrefix + " " + stringCost + currency;
  }

  private void showCostFragment(PaymentManner paymentManner){
    // The second argument to OrderCostFragment.newInstance is fixed at 0 for every payment manner.
    getFragmentManager().beginTransaction()
        .replace(R.id.fragment, OrderCostFragment.newInstance(mCost, 0, paymentManner))
        .addToBackStack(null).commit();
  }
}
