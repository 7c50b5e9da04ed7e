/*
 * Shows the editor manager's car list in a RecyclerView, one row per car with its number, an edit
 * button and a remove button. The adapter reads the manager's list directly, so rows show whatever
 * the manager holds when they are bound. A data observer recomputes a duplicate flag on each full
 * data change. Every holder reads that flag while binding to decide whether to put the id in front
 * of the number. Edit opens the car editor activity; remove asks for confirmation and then hands
 * the removal to the manager.
 */
package sedi.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.ShortCarProfileInfo;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.activities.car_editor.CarEditorActivity;
import sedi.driverclient.activities.car_editor.CarEditorManager;

public class CarEditorAdapter extends RecyclerView.Adapter<CarEditorAdapter.Holder> {

    public static final int LAYOUT = R.layout.item_car_editor;
    private final QueryList<ShortCarProfileInfo> mCars;
    private final CarEditorManager mEditorManager;
    /**
     * Defaults to false, so rows show plain numbers until the first notifyDataSetChanged triggers
     * the observer.
     */
    private boolean mHasDublicate;

    public CarEditorAdapter(CarEditorManager editorManager) {
        super();
        // Only onChanged is overridden, so range notifications such as notifyItemInserted leave
        // the flag as it was.
        this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mHasDublicate = hasDublicate();
            }
        });
        this.mCars = editorManager.getCars();
        this.mEditorManager = editorManager;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LAYOUT, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.update(mCars.get(position), mEditorManager);
    }

    @Override
    public int getItemCount() {
        return mCars.size();
    }

    /**
     * Compares each car against all others by number, ignoring case, and skips the car itself by
     * comparing ids. For example, numbers "A123" with id 5 and "a123" with id 7 match, so the
     * result is true.
     */
    public boolean hasDublicate() {

        if (mCars == null) {
            return false;
        }

        for (ShortCarProfileInfo car : mCars) {
            if (mCars.Where(c -> c.getCarNumber().equalsIgnoreCase(car.getCarNumber())
                    && c.getId() != car.getId()).size() > 0) {
                return true;
            }
        }
        return false;
    }

    protected class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvCarNumber)
        TextView tvCarNumber;
        @BindView(R.id.btnRemove)
        Button btnRemove;
        @BindView(R.id.btnEdit)
        Button btnEdit;

        private final Context mContext;

        private final Unbinder mUnbinder;

        public Holder(View itemView) {
            super(itemView);
            this.mContext = itemView.getContext();
            mUnbinder = ButterKnife.bind(this, itemView);
        }

        public void update(ShortCarProfileInfo item, CarEditorManager editorManager) {

            String numberText = item.getCarNumber();
            // When duplicates exist, the id tells the rows apart: id 5 and number A123 display as
            // "5 - A123".
            if (mHasDublicate) {
                numberText = item.getId() + " - " + item.getCarNumber();
            }

            tvCarNumber.setText(numberText);
            // Listeners are replaced on every bind, so a recycled row always acts on the item it
            // currently shows.
            btnEdit.setOnClickListener(view -> startEditorFragment(item));
            btnRemove.setOnClickListener(view -> showRemoveConfirmationDialog(editorManager, item));
        }

        private void startEditorFragment(ShortCarProfileInfo item) {
            mContext.startActivity(CarEditorActivity.getIntent(mContext, item));
        }

        @Override
        protected void finalize() throws Throwable {
            mUnbinder.unbind();
            super.finalize();
        }

        private void showRemoveConfirmationDialog(CarEditorManager manager, ShortCarProfileInfo item) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.remove_car_question_message)
                    .setPositiveButton(R.string.Yes, (dialog, which) -> manager.removeCar(mContext, item.getId()))
                    .setNegativeButton(R.string.No, null);
            builder.create().show();
        }
    }

}
