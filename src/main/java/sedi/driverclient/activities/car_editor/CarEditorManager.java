/*
 * Keeps the list of the driver's cars shown by a CarEditorAdapter and makes the server calls that
 * change it. The adapter is built with this manager, and getCars hands out the list itself, so
 * each change here is followed by notifyDataSetChanged. Loading, deleting and adding run as jobs
 * with a progress dialog, and they touch the list only in their success callbacks.
 */
package sedi.driverclient.activities.car_editor;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

import ru.dobrimir.driver.R;

import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.net.transfer_object.ShortCarProfileInfo;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.adapters.CarEditorAdapter;
import sedi.android.utils.linq.QueryList;

public class CarEditorManager {

  private QueryList<ShortCarProfileInfo> mCars;
  private CarEditorAdapter mAdapter;

  public CarEditorManager() {
    mCars = new QueryList<>();
    mAdapter = new CarEditorAdapter(this);
  }

  public CarEditorAdapter getAdapter() {
    return mAdapter;
  }

  public void removeCar(Context context, int id) {
    // The car in the driver's current car info cannot be deleted; an error message is shown and no
    // request is sent.
    if (id == Driver.me().getCarInfo().realmGet$CarID()){
      AlertMessage.show(context, R.string.car_delete_error);
      return;
    }

    new AsyncJob.Builder<Boolean>()
          .withProgress(context, null)
          .doWork(() -> HttpServerManager.GetInstance().deleteCar(id))
          .onSuccess(result -> {
            // A false reply leaves the list as it is; otherwise only the first entry with this id
            // is removed, and nothing changes if none is found.
            if (!result) return;

            ShortCarProfileInfo carProfileInfo = mCars.FirstOrDefault(car -> car.getId() == id);
            if (carProfileInfo != null){
              mCars.remove(carProfileInfo);
              if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
              }
            }
          })
          .onFailure(e -> {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
          }).buildAndExecute();
  }

  public void receiveCarList(Context context) {
    AsyncJob.Builder<ShortCarProfileInfo[]> builder = new AsyncJob.Builder<>();
    builder.withProgress(context, null)
          .doWork(() -> HttpServerManager.GetInstance().getCars())
          .onSuccess(result -> {
            // The reply replaces the whole list instead of merging into it, so repeated loads do
            // not duplicate entries.
            mCars.clear();
            mCars.addAll(Arrays.asList(result));
            if (mAdapter != null) {
              mAdapter.notifyDataSetChanged();
            }
          })
          .onFailure(e -> {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
          })
          .buildAndExecute();
  }

  public QueryList<ShortCarProfileInfo> getCars() {
    return mCars;
  }

  public void addNewCar(Context context) {
    getCarNumberInputDialog(context).show();
  }

  private AlertDialog getCarNumberInputDialog(Context context) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

    // Margins are in pixels: 50 on the left and right, 20 on the top and bottom.
    layoutParams.setMargins(50, 20, 50, 20);

    AppCompatEditText etCarNumber = new AppCompatEditText(context);

    etCarNumber.setHint(context.getString(R.string.car_number));
    etCarNumber.setLayoutParams(layoutParams);
    etCarNumber.setGravity(Gravity.CENTER);

    final AlertDialog alertDialog = new AlertDialog.Builder(context)
          .setPositiveButton(context.getString(R.string.Ok), (dialog, which) -> {
            // The input is trimmed and upper-cased, so " ab123 " becomes "AB123"; input of only
            // spaces counts as empty and sends nothing.
            String value = etCarNumber.getText().toString().trim().toUpperCase();
            if (TextUtils.isEmpty(value)) {
              AlertMessage.show(context, context.getString(R.string.empty_field_format, etCarNumber.getHint()));
              return;
            }

            addCarOnServer(dialog, context, value);
          })
          .setNegativeButton(context.getString(R.string.Cancel), null)
          .setTitle(context.getString(R.string.create_new_car))
          .setView(etCarNumber)
          .create();

    // The keyboard is requested once the dialog is shown, because the edit field is not on screen
    // before then.
    alertDialog.setOnShowListener(dialog -> {
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(etCarNumber, 0);
    });

    return alertDialog;
  }

  private void addCarOnServer(DialogInterface dialog, Context context, String carNumber) {
    new AsyncJob.Builder<ShortCarProfileInfo>()
          .withProgress(context, null)
          .doWork(() -> HttpServerManager.GetInstance().addCar(carNumber))
          .onSuccess(result -> {
            // An id already in the list is not added again, so a reply for an existing car just
            // opens its editor.
            if (!mCars.Contains(it -> it.getId() == result.getId())) {
              mCars.add(result);
              if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
              }
            }

            // The editor opens for the returned car whether it was new or already listed.
            context.startActivity(CarEditorActivity.getIntent(context, result));

            dialog.dismiss();
          })
          .onFailure(e -> AlertMessage.show(context, e.getMessage()))
          .buildAndExecute();
  }
}
