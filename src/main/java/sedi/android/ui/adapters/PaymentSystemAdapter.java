package sedi.android.ui.adapters;

import java.math.BigDecimal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.PaymentSystem;
import sedi.android.objects.Driver;
import sedi.android.utils.linq.QueryList;

/**
 * Lists payment systems with name, fee percent and an icon built from the API channel. The list is
 * held by reference, so callers that change it must notify the adapter themselves.
 */
public class PaymentSystemAdapter extends RecyclerView.Adapter<PaymentSystemAdapter.Holder> {

    private final String mApiChanel;
    private final Context mContext;
    private QueryList<PaymentSystem> mPaymentSystems;
    private int ITEM_LAYOUT_RES = R.layout.item_paymnet_system;
    private OnPaymentSystemClickListiner mClickListener;

    public interface OnPaymentSystemClickListiner {
        void onItemClick(PaymentSystem paymentSystem);
    }

    public PaymentSystemAdapter(Context context, QueryList<PaymentSystem> paymentSystems) {
        this.mContext = context;
        this.mPaymentSystems = paymentSystems;
        // The channel is read once, here, so every icon URL of this adapter uses the channel the
        // driver had at construction.
        this.mApiChanel = Driver.me().getApiChanel();
    }

    /**
     * Only holders bound after this call pick up the listener.
     */
    public void setClickListener(OnPaymentSystemClickListiner clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(ITEM_LAYOUT_RES, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PaymentSystem paymentSystem = mPaymentSystems.get(position);
        holder.attach(paymentSystem);
    }

    @Override
    public int getItemCount() {
        return mPaymentSystems.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_pay_icon)
        ImageView iv_pay_icon;
        @BindView(R.id.tv_pay_name)
        TextView tv_pay_name;
        @BindView(R.id.tv_pay_comission)
        TextView tv_pay_comission;

        private PaymentSystem mPaymentSystem;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife .bind(this, itemView);
        }

        public void attach(PaymentSystem paymentSystem) {
            this.mPaymentSystem = paymentSystem;
            updateInfo();
            setClickListener();
        }

        private void setClickListener() {
            if (mClickListener != null) {
                // The lambda reads mPaymentSystem when clicked, so it reports whichever item this
                // holder was last attached to.
                itemView.setOnClickListener(v -> mClickListener.onItemClick(mPaymentSystem));
            }
        }

        private void updateInfo() {
            tv_pay_name.setText(mPaymentSystem.getPaymentSystem().getName());
            // Employee is treated as a fraction. It is scaled by 100 and truncated toward zero,
            // e.g. 0.035 gives 3.5, shown as 3.
            double emp = mPaymentSystem.getEmployee();
            int perc = new BigDecimal(Double.toString(emp)).movePointRight(2).intValue();
            tv_pay_comission.setText(itemView.getContext().getString(R.string.PaymentPercentFormat, perc));
            setImage();
        }

        private void setImage() {
            // Both checks must pass; with no icon or no channel nothing is loaded.
            if (isHasSystemIcon() && isHasApiUrl()) {
                // Joined with exactly one slash, e.g. channel "c" and icon "p.png" give "c/p.png".
                String url = mApiChanel + "/" + mPaymentSystem.getIcon();
                Glide.with(itemView).load(url).into(iv_pay_icon);
            } else {
                Glide.with(itemView).clear(iv_pay_icon);
                iv_pay_icon.setImageDrawable(null);
            }
        }

        private boolean isHasApiUrl() {
            return !TextUtils.isEmpty(mApiChanel);
        }

        private boolean isHasSystemIcon() {
            return !TextUtils.isEmpty(mPaymentSystem.getIcon());
        }
    }
}
