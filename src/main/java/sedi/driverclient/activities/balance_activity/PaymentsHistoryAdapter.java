/*
 * Lists payments as rows showing date, balance before, type, sum and comment. Type and sum are
 * coloured green for a positive sum and red otherwise. The constructor passes the array to
 * ArrayAdapter and also copies it into a QueryList, which getView reads by position.
 */
package sedi.driverclient.activities.balance_activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.Payment;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;

public class PaymentsHistoryAdapter extends ArrayAdapter<Payment> {

  private final Context mContext;
  /**
   * Own copy of the rows: getView reads from here rather than from the ArrayAdapter's list, so
   * both must hold the same items.
   */
  private final QueryList<Payment> mPayments = new QueryList<>();

  public PaymentsHistoryAdapter(Context context, Payment[] values) {
    super(context, R.layout.item_payment_history, values);
    mContext = context;
    mPayments.addAll(Arrays.asList(values));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    try {
      Payment payment = mPayments.get(position);
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated on every call, and convertView is not reused.
      View rowView = inflater.inflate(R.layout.item_payment_history, parent, false);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.tvDateTime = (TextView) rowView.findViewById(R.id.tvDateTime);
      viewHolder.tvBalance = (TextView) rowView.findViewById(R.id.tvBalance);
      viewHolder.tvType = (TextView) rowView.findViewById(R.id.tvType);
      viewHolder.tvSum = (TextView) rowView.findViewById(R.id.tvSum);
      viewHolder.tvComment = (TextView) rowView.findViewById(R.id.tvComment);
      // The tag holds the holder and the payment as a two-element array.
      rowView.setTag(new Object[] { viewHolder, payment });

      viewHolder.tvDateTime.setText(payment.getDate());
      viewHolder.tvBalance.setText(String.valueOf(payment.getBalanceBefore()));
      viewHolder.tvType.setText(payment.getType());
      viewHolder.tvSum.setText(String.valueOf(payment.getSum()));
      viewHolder.tvComment.setText(payment.getComment());

      // A zero sum counts as not positive: for example, 150 is shown green, while -40 and 0 are
      // shown red.
      Boolean isPositive = payment.getSum() > 0;

      viewHolder.tvType.setTextColor(isPositive ? Color.GREEN : Color.RED);
      viewHolder.tvSum.setTextColor(isPositive ? Color.GREEN : Color.RED);

      return rowView;
    } catch (Exception ex) {
      LogUtil.log(ex);
      return new View(mContext);
    }
  }

  static class ViewHolder {
    public TextView tvDateTime;
    public TextView tvBalance;
    public TextView tvType;
    public TextView tvSum;
    public TextView tvComment;
  }
}
