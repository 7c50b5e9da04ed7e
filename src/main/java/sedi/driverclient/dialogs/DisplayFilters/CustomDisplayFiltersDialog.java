/*
 * Lets the driver edit a custom order display filter (radius, order type, time window, holding
 * percent and an only-best flag), prefilling the form from the JSON stored under
 * DISPLAY_FILTER_INDIVIDUAL. The constructor must find the views before init fills them, because
 * init writes into those fields. On save, the form becomes a DisplayFilters that is written as
 * JSON to both the active and the individual preference keys, pushed into BourseManager and sent
 * to the server. A Rush radius larger than the driver's own maximum distance to order blocks the
 * save and shows a message instead.
 */
package sedi.driverclient.dialogs.DisplayFilters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.google.gson.Gson;

import java.util.Locale;

import ru.dobrimir.driver.R;

import sedi.android.bourse.SortOrderManager;
import sedi.android.error_journal.ErrorJournal;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.objects.Driver;
import sedi.android.objects.ObjectsConverter;
import sedi.android.ui.MainViewManager;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DisplayFilters;
import sedi.android.utils.LogUtil;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.driver_filter_activity.DriverFilterActivity;

public class CustomDisplayFiltersDialog extends AppCompatDialog {

    private EditText etRadius;
    private EditText etMinTime;
    private EditText etMaxTime;
    private EditText etMaxHoldingPercent;
    private CheckBox cbOnlyBest;
    private Spinner spnrOrderType;
    private Button mButtonSave;

    private Context mContext;

    /**
     * Spinner labels in the order Rush, Prelim, All. Indexes 0 and 1 are read back as OrderType
     * ordinals, and index 2 means no type.
     */
    private String[] mTypes;

    /**
     * Filter loaded from preferences in init. It is used only to prefill the form and to choose
     * the spinner entry.
     */
    private DisplayFilters mFilters;

    public CustomDisplayFiltersDialog(Context context) {
        super(context, R.style.MyAlertDialog);
        this.mContext = context;
        setTitle(R.string.display_filters);
        setContentView(R.layout.dialog_display_filters);
        initViews();
        init();
    }

    private void initViews() {
        etRadius = findViewById(R.id.etRadius);
        spnrOrderType = findViewById(R.id.spnrOrderType);
        etMinTime = findViewById(R.id.etMinTime);
        etMaxTime = findViewById(R.id.etMaxTime);
        etMaxHoldingPercent = findViewById(R.id.etMaxHoldingPercent);
        cbOnlyBest = findViewById(R.id.cbOnlyBest);
        mButtonSave = findViewById(R.id.btnSave);
        // Checking only-best disables every other input. This listener is attached before init
        // calls setChecked, so a stored only-best filter opens with those fields already disabled.
        cbOnlyBest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etRadius.setEnabled(!isChecked);
                etMinTime.setEnabled(!isChecked);
                etMaxTime.setEnabled(!isChecked);
                etMaxHoldingPercent.setEnabled(!isChecked);
                spnrOrderType.setEnabled(!isChecked);
            }
        });
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayFilters displayFilters = new DisplayFilters();

                int position = spnrOrderType.getSelectedItemPosition();
                // Positions 0 and 1 are taken as OrderType constants by ordinal, matching
                // getSpinnerPosition. The third entry (All) stores an empty type.
                String orderType = position < 2 ? OrderType.values()[position].toString() : "";
                displayFilters.setType(orderType);

                String sRadius = etRadius.getText().toString();
                // An empty radius field is treated as 0.0.
                if (TextUtils.isEmpty(sRadius)) {
                    sRadius = "0.0";
                }
                double radius = Double.parseDouble(sRadius);

                // Only a positive Rush radius is checked against the driver filter. If it crosses
                // that filter, the dialog stays open and nothing is saved or sent. For example, a
                // maximum distance of 3 blocks a radius of 5 but lets a radius of 2 pass.
                if (radius > 0 && orderType.equalsIgnoreCase(OrderType.Rush.toString())) {
                    if (isCrossedWithFilters(radius)) {
                        showFilterCrossMessage();
                        return;
                    }
                }

                displayFilters.setRadius(radius);

                String sMaxHoldingPercent = etMaxHoldingPercent.getText().toString().trim();
                int maxHoldingPercent = Integer.parseInt(TextUtils.isEmpty(sMaxHoldingPercent) ? "0" : sMaxHoldingPercent);
                // Values above 100 are capped, so 150 is stored as 100. An empty field becomes 0.
                displayFilters.setMaxHoldingPercent(maxHoldingPercent > 100 ? 100 : maxHoldingPercent);

                String sMinTime = etMinTime.getText().toString();
                // Empty time fields become 0, here and for the maximum time below.
                int minTimeToOrder = Integer.parseInt(TextUtils.isEmpty(sMinTime) ? "0" : sMinTime);
                displayFilters.setMinTimeToOrder(minTimeToOrder);

                String sMaxTime = etMaxTime.getText().toString();
                int maxTimeToOrder = Integer.parseInt(TextUtils.isEmpty(sMaxTime) ? "0" : sMaxTime);
                displayFilters.setMaxTimeToOrder(maxTimeToOrder);

                boolean onlyBest = cbOnlyBest.isChecked();
                displayFilters.setOnlyBest(onlyBest);

                // A filter saved from this dialog is always marked enabled.
                displayFilters.setEnabled(true);

                String displayFiltersJson = new Gson().toJson(displayFilters);
                // The same JSON goes to the active key and to the individual key, so the next
                // opening of this dialog shows these values.
                Prefs.setValue("DISPLAY_FILTER", displayFiltersJson);
                Prefs.setValue("DISPLAY_FILTER_INDIVIDUAL", displayFiltersJson);
                // BourseManager is told to update its filters only after the preferences are
                // written, and then the list adapter is refreshed.
                BourseManager.getInstance().getDisplayFilters().update();
                BourseManager.getInstance().notifyAdapter();
                SortOrderManager.restoreLastSortType();

                // A failed send is only recorded in the error journal. The local filter stays
                // saved and the dialog still closes.
                try {
                    ServerProxy.GetInstance().SendDriverFilter(ObjectsConverter.getInstance().DisplayFiltersToServer(displayFilters), Driver.me().getDriverId());
                } catch (Exception e) {
                    ErrorJournal.getInstance().addException("ServerProxy.GetInstance().SendDriverFilter", e);
                }
                dismiss();
            }
        });
    }

    private void init() {
        mTypes = new String[]{mContext.getString(R.string.Rush), mContext.getString(R.string.Prelim), mContext.getString(R.string.All)};

        mFilters = getIndividualFilter();
        // Locale.ENGLISH keeps a dot as the decimal separator, so the text parses back with
        // Double.parseDouble. For example, 5 is shown as 5.0.
        etRadius.setText(String.format(Locale.ENGLISH, "%.1f", mFilters.getRadius()));
        etMaxHoldingPercent.setText(String.valueOf(mFilters.getMaxHoldingPercent()));
        etMinTime.setText(String.valueOf(mFilters.getMinTimeToOrder()));
        etMaxTime.setText(String.valueOf(mFilters.getMaxTimeToOrder()));
        cbOnlyBest.setChecked(mFilters.isOnlyBest());
        spnrOrderType.setAdapter(getOrderTypeAdapter());
        spnrOrderType.setSelection(getSpinnerPosition());
    }

    private ArrayAdapter<String> getOrderTypeAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Inverse of the save mapping. An empty or missing type selects All (2), and a known type
     * selects its OrderType ordinal. An unknown name is logged and also falls back to 2.
     */
    private int getSpinnerPosition() {
        String type = mFilters != null ? mFilters.getType() : "";
        if (TextUtils.isEmpty(type)) return 2;
        int position = 2;

        try {
            position = OrderType.valueOf(type).ordinal();
        } catch (IllegalArgumentException e) {
            LogUtil.log(e);
        }

        return position;
    }

    /**
     * The message shows the driver filter's maximum distance. Filters opens DriverFilterActivity,
     * and Close returns focus to the radius field.
     */
    private void showFilterCrossMessage() {
        Integer maxDistance = MainViewManager.GetInstance().getDriverFilter().getMaxDistanceToOrder();
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.filter_cross_format, maxDistance))
                .setPositiveButton(R.string.Filters, (dialogInterface, which) -> mContext.startActivity(DriverFilterActivity.getIntent(mContext)))
                .setNegativeButton(R.string.Close, (dialogInterface, which) -> etRadius.requestFocus())
                .create();
        dialog.show();
    }

    /**
     * A null driver filter, or a maximum distance of zero or less, never blocks. Otherwise the
     * radius crosses the filter only when it is strictly greater.
     */
    private boolean isCrossedWithFilters(double radius) {
        MobileDriverFilter filters = MainViewManager.GetInstance().getDriverFilter();

        return filters != null && filters.getMaxDistanceToOrder() > 0 && filters.getMaxDistanceToOrder() < radius;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the stored custom filter. When nothing is stored, a default of zeros, an empty type
     * and false flags is saved first, so later reads find it.
     */
    public DisplayFilters getIndividualFilter() {
        String individualFilterJson = Prefs.getString("DISPLAY_FILTER_INDIVIDUAL");
        if (individualFilterJson.isEmpty()) {
            individualFilterJson = new DisplayFilters(0, "", 0, 0, 0, false, false).toJson();
            Prefs.setValue("DISPLAY_FILTER_INDIVIDUAL", individualFilterJson);
        }
        return new Gson().fromJson(individualFilterJson, DisplayFilters.class);
    }
}
