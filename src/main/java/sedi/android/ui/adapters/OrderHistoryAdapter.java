/*
 * Lists past orders, each row showing the order's text and, when contact numbers exist, a call
 * button. The row collects at most two call targets: the driver-dispatcher phone from the order's
 * own phones and the dispatcher phone from the order owner's phones. Tapping the button opens a
 * dialog titled with those targets, and picking one dials its number.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.OrderHistory;
import sedi.android.http_server_client.tansfer_objects.Phone;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.linq.QueryList;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistory> {


    private final QueryList<OrderHistory> orderHistories;

    public OrderHistoryAdapter(Context context, QueryList<OrderHistory> orders) {
        super(context, R.layout.item_order_history, orders);
        this.orderHistories = orders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; each call builds a new row and a new dialog.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_order_history, parent, false);

        OrderHistory history = orderHistories.get(position);
        TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
        tvDesc.setText(history.toString());

        final QueryList<Pair<String, Phone>> phones = new QueryList<>();

        if (history.getPhones() != null) {
            QueryList<Phone> historyPhones = new QueryList<>(Arrays.asList(history.getPhones()));
            // Only the first phone of each type is taken. Entries keep this order, so the
            // driver-operator choice, when present, is listed first.
            Phone phone = historyPhones.FirstOrDefault(p -> p.getType().equals(Phone.PhoneType.driverdispatcherphone));
            if (phone != null) {
                phones.add(new Pair<>(getContext().getString(R.string.CallToDriverOperator), phone));
            }
        }

        QueryList<Phone> ownerPhones = new QueryList<>(history.getOwner().getPhones());
        if (!ownerPhones.isEmpty()) {
            Phone mainPhone = ownerPhones.FirstOrDefault((Phone p) -> p.getType().equals(Phone.PhoneType.dispatcherphone));
            if (mainPhone != null) {
                phones.add(new Pair<>(getContext().getString(R.string.CallToOperator), mainPhone));
            }
        }

        ImageButton ibtnCall = (ImageButton) convertView.findViewById(R.id.ibtn_call);
        // The button is hidden when neither phone was found, and no listener is attached in that
        // case.
        ibtnCall.setVisibility(phones.isEmpty() ? View.GONE : View.VISIBLE);

        if (!phones.isEmpty()) {
            String[] phoneTitles = new String[phones.size()];
            for (int i = 0; i < phoneTitles.length; i++) {
                phoneTitles[i] = phones.get(i).first;
            }

            final AlertDialog phoneSelectorDialag = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.select)
                    .setItems(phoneTitles, (dialog, which) -> {
                        Phone selectedPhone = phones.get(which).second;
                        String number = selectedPhone.getNumber();
                        // A number holding several comma-separated entries is dialed by its first
                        // entry only, so "111,222" dials "111"; without a comma the number is used
                        // as is.
                        String[] additionalPhones = number.split(",");
                        if (additionalPhones.length > 1) {
                            number = additionalPhones[0];
                        }

                        PhoneDialer.GetInstance().callToNumber(getContext(), false, number);
                    }).create();

            ibtnCall.setOnClickListener(view -> {
                phoneSelectorDialag.show();
            });
        }
        return convertView;
    }
}
