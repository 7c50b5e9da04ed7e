/*
 * Builds a single-choice list of preset order display filters whose entries depend on the build
 * type, and remembers the chosen index under ITEM_POSITION. Choosing a preset turns it into a
 * DisplayFilters, sends it to the server on a background thread and stores it as the active
 * filter. It then switches the order sort: by position while the filter is enabled, back to the
 * last sort otherwise. The custom entry instead opens CustomDisplayFiltersDialog, which saves and
 * sends its own filter.
 */
package sedi.driverclient.dialogs.DisplayFilters;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.bourse.BourseOrderSortType;
import sedi.android.bourse.SortOrderManager;
import sedi.android.error_journal.ErrorJournal;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.objects.Driver;
import sedi.android.objects.ObjectsConverter;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DisplayFilters;
import sedi.configuration.Prefs;

public class DisplayFiltersListDialog extends AlertDialog.Builder {

    public static final String ITEM_POSITION = "ITEM_POSITION";

    public DisplayFiltersListDialog(Context context) {
        super(context);
        // Unless Prefs.contains reports ITEM_POSITION with 3, the preset of zeros, an empty type
        // and false flags is applied first.
        if (!Prefs.contains(ITEM_POSITION, 3)) {
            updateDisplayFilters(new DisplayFilters(0, "", 0, 0, 0, false, false));
        }
        setTitle(R.string.display_filters);
        // The stored index marks the checked entry. The index passed to the listener is the one
        // createDisplayFilters switches on.
        setSingleChoiceItems(getItems(), Prefs.getInt(ITEM_POSITION), (dialogInterface, i) -> this.onItemSelected(dialogInterface, i));
        setPositiveButton(R.string.Cancel, null);
        create();
    }

    private void onItemSelected(DialogInterface dialog, int which) {
        DisplayFilters displayFilters = createDisplayFilters(which);
        // The index is stored even for the custom entry, before that dialog has been saved.
        Prefs.setValue(ITEM_POSITION, which);

        // The send runs on its own thread, so the local update and dismissal below do not wait for
        // the network. The custom item sends its own filter.
        if (displayFilters != null)
            new Thread(() -> {
                try {
                    ServerProxy.GetInstance().SendDriverFilter(ObjectsConverter.getInstance().DisplayFiltersToServer(displayFilters), Driver.me().getDriverId());
                } catch (Exception e) {
                    ErrorJournal.getInstance().addException("ServerProxy.GetInstance().SendDriverFilter", e.getCause() != null ? e.getCause() : e);
                }
            }).start();
        // For the custom entry displayFilters is null, so this call returns at once and only the
        // dismissal takes effect.
        updateDisplayFilters(displayFilters);
        dialog.dismiss();
    }

    /**
     * Positions must match the string array from getItems. LiveTaxi builds have three presets, and
     * other builds have four presets plus the custom entry at 4. Any other index returns null.
     */
    private DisplayFilters createDisplayFilters(int which) {
        DisplayFilters displayFilters = null;

        if (Application.isBuildType(BuildTypes.LiveTaxi)) {
            switch (which) {
                case 0:
                    displayFilters = new DisplayFilters(0, "", 0, 0, 0, false, false);
                    break;
                case 1:
                    displayFilters = new DisplayFilters(0, OrderType.Rush.toString(), 0, 0, 0, false, true);
                    break;
                case 2:
                    displayFilters = new DisplayFilters(0, OrderType.Preliminary.toString(), 0, 0, 0, false, true);
                    break;
            }
        } else {
            switch (which) {
                case 0:
                    displayFilters = new DisplayFilters(0, OrderType.Rush.toString(), 0, 0, 20, false, true);
                    break;
                case 1:
                    displayFilters = new DisplayFilters(5, OrderType.Rush.toString(), 0, 0, 0, false, true);
                    break;
                case 2:
                    displayFilters = new DisplayFilters(0, OrderType.Preliminary.toString(), 0, 0, 0, false, true);
                    break;
                case 3:
                    displayFilters = new DisplayFilters(0, "", 0, 0, 0, false, false);
                    break;
                case 4:
                    CustomDisplayFiltersDialog customFilterDialog = new CustomDisplayFiltersDialog(getContext());
                    customFilterDialog.show();
                    break;
            }
        }
        return displayFilters;
    }

    /**
     * Writes only DISPLAY_FILTER, so the custom values under DISPLAY_FILTER_INDIVIDUAL are kept.
     */
    private void updateDisplayFilters(DisplayFilters mDisplayFilters) {
        if(mDisplayFilters==null) return;
        String activeDisplayFilter = new Gson().toJson(mDisplayFilters);
        Prefs.setValue("DISPLAY_FILTER", activeDisplayFilter);
        BourseManager.getInstance().getDisplayFilters().update();
        BourseManager.getInstance().notifyAdapter();

        if (mDisplayFilters.isEnabled()) {
            // The current sort type is saved as the last one before switching to ByPosition, so
            // restoreLastSortType can bring it back when a disabled filter is chosen.
            Prefs.setValue("ORDER_SORT_TYPE_LAST", Prefs.getInt("ORDER_SORT_TYPE"));
            SortOrderManager.setSortType(BourseOrderSortType.ByPosition, false);
            BourseManager.getInstance().notifyAdapter();
        } else {
            SortOrderManager.restoreLastSortType();
            BourseManager.getInstance().notifyAdapter();
        }

    }

    /**
     * Returns the array resource ID chosen by build type. The order of its entries defines the
     * indexes handled in createDisplayFilters.
     */
    public int getItems() {
        return Application.isBuildType(BuildTypes.LiveTaxi) ? R.array.display_filter_taxilive : R.array.display_filter_items;
    }
}
