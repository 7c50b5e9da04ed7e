/*
 * Shows a list of balance-history payments in a RecyclerView. onCreateViewHolder inflates one row
 * layout per holder, onBindViewHolder passes the payment at that position to the holder's setView,
 * and getItemCount reports the list size. Each holder binds its views through ButterKnife when it
 * is built. setView then fills them with the date, the balance, the comment, two amounts and two
 * captions, all chosen by the payment's direction. The adapter keeps the caller's list itself
 * rather than a copy, so both share it.
 */
package sedi.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.PaymentTaxiLive;
import sedi.android.net.transfer_object.PaymentsTaxiLive;

public class TaxiLiveBalanceHistoryAdapter extends RecyclerView.Adapter<TaxiLiveBalanceHistoryAdapter.ViewHolder> {
    /**
     * Same list object the caller passed in; the item count and the bound rows read it live.
     */
    private final List<PaymentTaxiLive> mPaymentSystems;

    public TaxiLiveBalanceHistoryAdapter(@NonNull final List<PaymentTaxiLive> paymentSystems) {
        mPaymentSystems = paymentSystems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_taxilive_balance_history, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.setView(mPaymentSystems.get(position));
    }

    @Override
    public int getItemCount() {
        return mPaymentSystems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvDateTime)
        TextView tvDateTime;
        @BindView(R.id.tvSaldo)
        TextView tvSaldo;
        @BindView(R.id.tvComment)
        TextView tvComment;
        @BindView(R.id.tvValue_1)
        TextView tvValue_1;
        @BindView(R.id.tvValue_2)
        TextView tvValue_2;
        @BindView(R.id.tvInfo_1)
        TextView tvInfo_1;
        @BindView(R.id.tvInfo_2)
        TextView tvInfo_2;

        private final Unbinder mUnbinder;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding; the returned Unbinder is
            // kept so finalize can clear them.
            mUnbinder = ButterKnife.bind(this, itemView);
        }

        public void setView(@NonNull final PaymentTaxiLive paymentSystem) {
            tvDateTime.setText(paymentSystem.getDate());
            // A saldo of "12.50" is shown as "Saldo: 12.50".
            tvSaldo.setText("Saldo: ".concat(paymentSystem.getSaldo()));
            tvComment.setText(paymentSystem.getComment());

            // For a positive payment the first value is the sum and the second the balance.
            // Otherwise they swap, and every minus sign is stripped from the sum, so "-3.20" shows
            // as "3.20".
            if (paymentSystem.IsPositive) {
                tvValue_1.setText(paymentSystem.getPaymentSum());
                tvValue_2.setText(paymentSystem.getPaymentSumSaldo());
            } else {
                tvValue_1.setText(paymentSystem.getPaymentSumSaldo());
                tvValue_2.setText(paymentSystem.getPaymentSum().replace("-", ""));
            }

            // The captions come from isPositive(), which returns a Type, while the value branch
            // above reads the boolean IsPositive field.
            tvInfo_1.setText(getCaption1(paymentSystem.isPositive()));
            tvInfo_2.setText(getCaption2(paymentSystem.isPositive()));
        }

        /**
         * Every Type other than Positive gets the order-turnover caption, and getCaption2 follows
         * the same split.
         */
        private String getCaption1(PaymentsTaxiLive.Type type) {
            return type.equals(PaymentsTaxiLive.Type.Positive)
                    ? "Guthaben aufgeladen um:"
                    : "Auftragsumsatz:";
        }

        private String getCaption2(PaymentsTaxiLive.Type type) {
            return type.equals(PaymentsTaxiLive.Type.Positive)
                    ? "verfügbares Umsatzguthaben:"
                    : "enthaltene TAXILIVE-Gebühr:";
        }

        @Override
        protected void finalize() throws Throwable {
            // Clears the bound view fields when the holder is garbage-collected.
            mUnbinder.unbind();
            super.finalize();
        }
    }
}
