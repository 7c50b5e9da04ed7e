/*
 * Shows a list of bills, one row per bill, and lets the user open a bill's payment address in a
 * browser. `getView` reads the bill from the adapter's own copy of the array and fills a fresh row
 * with id, dates, system and status, payee purse, payer phone, sum with the stored currency,
 * expiry and comment. The pay button is shown only when a pay address exists and the expiry has
 * not passed.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.Bills;
import sedi.android.http_server_client.tansfer_objects.Payer;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

public class BillsHistoryAdapter extends ArrayAdapter<Bills> {
    private Context mContext;
    /**
     * Built in the constructor from the same array handed to the superclass; `getView` indexes
     * into this list, so positions must stay within that array's length.
     */
    private QueryList<Bills> mBills = new QueryList<>();

    private String mCurrency = "";

    public BillsHistoryAdapter(Context context, Bills[] bills) {
        super(context, R.layout.list_item_bills_history, bills);
        this.mContext = context;
        // The currency is read from preferences once here, so a later change is only picked up by
        // a new adapter.
        mCurrency = Prefs.getString("CURRENCY");

        mBills = new QueryList<Bills>(bills);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Bills bills = mBills.get(position);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and `convertView` is not reused; the holder is
            // filled but never set as a tag, so it lives only for this call.
            convertView = inflater.inflate(R.layout.list_item_bills_history, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.tvId = convertView.findViewById(R.id.tvId);
            holder.tvDateTime = convertView.findViewById(R.id.tvDateTime);
            holder.tvSystemAndStatus = convertView.findViewById(R.id.tvSystemAndStatus);
            holder.tvPayeePhone = convertView.findViewById(R.id.tvPayeePhone);
            holder.tvPayerPhone = convertView.findViewById(R.id.tvPayerPhone);
            holder.tvSum = convertView.findViewById(R.id.tvSum);
            holder.tvDateTimeLife = convertView.findViewById(R.id.tvDateTimeLife);
            holder.tvComment = convertView.findViewById(R.id.tvComment);
            holder.btnPay = convertView.findViewById(R.id.btnPay);

            holder.tvId.setText(bills.getId());
            holder.tvDateTime.setText(bills.getDate());
            holder.tvSystemAndStatus.setText(String.format(mContext.getString(R.string.double_string_account_format), bills.getFormattedName(mContext), bills.getStatus().getName()));
            String defaultPhone = Driver.me().getFirstPhone();
            Payer payer = bills.getPayer();
            // The payer's own phone is shown when there is a payer with a non-empty phone;
            // otherwise the row falls back to the driver's first phone, e.g. a bill with no payer
            // shows the driver's number.
            String payerPhoneNumber = payer != null && !TextUtils.isEmpty(payer.getPhone())
                    ? payer.getPhone()
                    : defaultPhone;
            holder.tvPayeePhone.setText(String.format(mContext.getString(R.string.receiver_format), bills.getPayeePurse()));
            holder.tvPayerPhone.setText(String.format(mContext.getString(R.string.payer_format), payerPhoneNumber));
            holder.tvSum.setText(String.format(mContext.getString(R.string.sum_format),
                    bills.getSum(), mCurrency));
            holder.tvDateTimeLife.setText(mContext.getString(R.string.valid_befor_format) + bills.getDateLife());
            holder.tvComment.setText(bills.getComment());

            // Payable only when a pay address is present and the expiry moment is not before now;
            // then the expiry line turns red and the button opens the browser. Otherwise the
            // button is removed from the layout and the expiry text is white.
            if (!TextUtils.isEmpty(bills.getPayUrl()) && !bills.getDateLifeDate().isBefore(System.currentTimeMillis())) {
                holder.tvDateTimeLife.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                holder.btnPay.setOnClickListener(v -> openBrowserForPay(bills.getPayUrl()));
                holder.btnPay.setVisibility(View.VISIBLE);
            } else {
                holder.btnPay.setVisibility(View.GONE);
                holder.tvDateTimeLife.setTextColor(Color.WHITE);
            }

            return convertView;
        } catch (Exception ex) {
            // Any failure while binding is logged and an empty placeholder View is returned below,
            // so the list still gets a row for this position.
            LogUtil.log(ex);
        }
        return new View(mContext);
    }

    /**
     * Opens the pay address with an `ACTION_VIEW` intent; if starting it throws, the error is
     * logged and its message shown in an alert instead of propagating to the click handler.
     */
    private void openBrowserForPay(String payUrl) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
            mContext.startActivity(browserIntent);
        } catch (Exception ex) {
            LogUtil.log(ex);
            AlertMessage.show(mContext, ex.getMessage());
        }
    }

    /**
     * Groups one row's views for a single binding; here it is a local of each `getView` call
     * rather than a cached tag.
     */
    private static class ViewHolder {
        public TextView tvId;
        public TextView tvDateTime;
        public TextView tvSystemAndStatus;
        public TextView tvPayerPhone;
        public TextView tvPayeePhone;
        public TextView tvSum;
        public TextView tvDateTimeLife;
        public TextView tvComment;
        public Button btnPay;
    }
}
