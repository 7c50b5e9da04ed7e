/*
 * Edits one car's properties fetched from the server. onCreateView inflates the layout and starts
 * init, which reads the car id and number from the arguments set by getInstance and loads the
 * properties in the background; on success they are kept in mCarProperties and turned into input
 * views. The save menu item sends mCarProperties back through getPropertiesForSave, so a save
 * relies on a load having finished. A load error ends the host activity once its dialog is
 * acknowledged.
 */
package sedi.driverclient.activities.car_editor;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.cachapa.expandablelayout.ExpandableLayout;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.net.transfer_object.CarProperties;
import sedi.android.net.transfer_object.Property;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.adapters.CarPropertyAdapter;
import sedi.android.utils.linq.QueryList;

public class CarEditorFragment extends Fragment {
  private final static int LAYOUT = R.layout.fragment_car_editor;

  private static final String ID = "ID";
  private static final String NUMBER = "NUMBER";

  private int mCarId;
  private String mCarNumber;
  private CarProperties mCarProperties;

  /**
   * The id and number travel in the arguments bundle, so they come back when the system recreates
   * the fragment.
   */
  public static CarEditorFragment getInstance(int carId, String carNumber) {
    CarEditorFragment fragment = new CarEditorFragment();

    Bundle args = new Bundle();
    args.putInt(ID, carId);
    args.putString(NUMBER, carNumber);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without this, the fragment's options menu and its save item would not be shown.
    setHasOptionsMenu(true);
    View root = inflater.inflate(LAYOUT, container, false);

    init(root);

    return root;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_driver_profile, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_item_save) {
      saveCarProperty();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void saveCarProperty() {
    new AsyncJob.Builder<Boolean>()
          .withProgress(getContext(), null)
          .doWork(() -> {
            return HttpServerManager.GetInstance().saveCarProfile(mCarId, mCarProperties.getPropertiesForSave());
          })
          .onSuccess(result -> {
            if (result){
              // Only a true reply is confirmed, and pressing OK then pops this fragment off the
              // back stack; a false reply shows nothing.
              showDialog(R.string.property_success_save_message, (dialog, which) -> getFragmentManager().popBackStack());
            }
          })
          .onFailure(e -> {
            AlertMessage.show(getContext(), e.getMessage());
          })
          .buildAndExecute();
  }

  private void showDialog(int message, DialogInterface.OnClickListener onClickListener) {
    showDialog(getString(message), onClickListener);
  }

  private void showDialog(String message, DialogInterface.OnClickListener onClickListener) {
    new AlertDialog.Builder(getActivity())
          .setMessage(message)
          .setPositiveButton(R.string.Ok, onClickListener)
          .create()
          .show();
  }

  private void init(View root) {
    // A missing id reads as -1 and a missing number as an empty string.
    mCarId = getArguments().getInt(ID, -1);
    mCarNumber = getArguments().getString(NUMBER, "");

    new AsyncJob.Builder<CarProperties>()
          .withProgress(getContext(), null)
          .doWork(() -> {
            return HttpServerManager.GetInstance().getCarProperties(mCarId);
          })
          .onSuccess(result -> {
            // Kept for the save action, which sends this same object back.
            mCarProperties = result;
            updateView(result, root);
          })
          .onFailure(e -> {
            // Any load failure shows its message, and OK finishes the whole host activity, not
            // just this fragment.
            showDialog(e.getMessage(), (dialog, which) -> getActivity().finish());
          })
          .buildAndExecute();
  }

  private void updateView(CarProperties carProperties, View root) {
    EditText etCarNumber = root.findViewById(R.id.etCarNumber);
    // A known number is shown and locked; with an empty one the field stays blank and editable.
    if (!TextUtils.isEmpty(mCarNumber)) {
      etCarNumber.setText(mCarNumber);
      etCarNumber.setEnabled(false);
    }

    ExpandableLayout explLayout = root.findViewById(R.id.explLayout);
    LinearLayout llPrimaryProperty = root.findViewById(R.id.llPrimaryProperty);
    LinearLayout llSecondaryProperty = root.findViewById(R.id.llSecondaryProperty);

    Button btnTogleSecondaryProperty = root.findViewById(R.id.btnTogleSecondaryProperty);
    // Adds underline to the existing paint flags instead of replacing them.
    btnTogleSecondaryProperty.setPaintFlags(btnTogleSecondaryProperty.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    btnTogleSecondaryProperty.setOnClickListener(v -> {
      explLayout.toggle();
      // The label is picked from the expansion read right after toggle(): 0 gives hide_all_option,
      // and any other value gives show_all_option.
      btnTogleSecondaryProperty.setText(explLayout.getExpansion() == 0 ? R.string.hide_all_option : R.string.show_all_option);
    });

    // Required properties go to the primary list and the rest to the secondary one, so each
    // property lands in exactly one of the two.
    QueryList<Property> primaryProperties = carProperties.getPropertyList().Where(it -> it.isPropertyRequired());
    CarPropertyAdapter carPropertyAdapter = new CarPropertyAdapter(getContext(), primaryProperties);
    for (int i = 0; i < carPropertyAdapter.getCount(); i++) {
      // The adapter only makes views: each row is built with no recycled view or parent and
      // appended, so running this twice on one root would duplicate the rows.
      llPrimaryProperty.addView(carPropertyAdapter.getView(i, null, null));
    }

    QueryList<Property> secondaryProperties = carProperties.getPropertyList().Where(it -> !it.isPropertyRequired());
    carPropertyAdapter = new CarPropertyAdapter(getContext(), secondaryProperties);
    for (int i = 0; i < carPropertyAdapter.getCount(); i++) {
      llSecondaryProperty.addView(carPropertyAdapter.getView(i, null, null));
    }
  }
}
