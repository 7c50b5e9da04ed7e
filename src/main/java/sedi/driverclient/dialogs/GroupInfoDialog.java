/*
 * Shows the driver's company details: a company info text, the company e-mail with a mail button,
 * the driver's rating, and dispatcher phone numbers with call buttons. The constructor builds the
 * UI with every section hidden. If the rating cached on Driver.me() is current, the constructor
 * fills the UI from it at once. It also always asks the server for fresh data. A successful reply
 * replaces the cache and fills the UI again, so updateDataInUi and both row builders can run twice
 * and have to clear what they added before. Text size and colour come from ThemeSelector.
 */
package sedi.driverclient.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import ru.dobrimir.driver.R;

import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.DriverRating;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.objects.Driver;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.LogUtil;
import sedi.android.utils.MailSender;
import sedi.android.utils.PhoneDialer;

public class GroupInfoDialog extends AppCompatDialog {

    private final Context mContext;
    private int mTextSize;
    private int mTextColor;
    /**
     * Holds the data behind every section. It starts as the cached value, may be null, and is
     * replaced by a successful server reply.
     */
    private MobileDriverRating mDriverGroupInfo;
    private TextView tvCompanyInfo;
    private TextView tvRating;
    private LinearLayout llDispPhonesLayout;
    private LinearLayout llEmailLayout;

    /**
     * Constructor for dialog.
     * @param context - Context
     */
    public GroupInfoDialog(Context context) {
        super(context);

        mContext = context;
        setContentView(R.layout.fragment_group_info);
        // The width fills the screen and the height follows the content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        mTextSize = ThemeSelector.getTextSize();
        mTextColor = ThemeSelector.getTextColor();

        // This value may be null or out of date. The UI is filled from it only when it is non-null
        // and actual; otherwise the sections stay hidden until the server replies.
        mDriverGroupInfo = Driver.me().getDriverRating();
        initUi();
        // The server is asked on every opening, even when the cached data is current.
        updateDriverRating();
        if (mDriverGroupInfo != null && mDriverGroupInfo.isActual()) {
            updateDataInUi();
        }
    }

    /**
     * Init UI controls.
     */
    private void initUi() {
        // Each section starts hidden and becomes visible only when updateDataInUi finds data for
        // it.
        findViewById(R.id.llBackground).setBackgroundColor(ThemeSelector.getBackgroundColor());
        tvCompanyInfo = (TextView) findViewById(R.id.tvCompanyInfo);
        tvCompanyInfo.setVisibility(View.GONE);
        tvRating = (TextView) findViewById(R.id.tvDriverRating);
        tvRating.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tvManagerPhoneCaption)).setTextSize(mTextSize);
        ((TextView) findViewById(R.id.tvManagerPhoneCaption)).setTextColor(mTextColor);

        ((TextView) findViewById(R.id.tvDispPhoneCaption)).setTextSize(mTextSize);
        ((TextView) findViewById(R.id.tvDispPhoneCaption)).setTextColor(mTextColor);

        llEmailLayout = (LinearLayout) findViewById(R.id.llLayout_1);
        llEmailLayout.setVisibility(View.GONE);

        llDispPhonesLayout = (LinearLayout) findViewById(R.id.llLayout_2);
        llDispPhonesLayout.setVisibility(View.GONE);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Method, which fill information about Group in UI.
     */
    private void updateDataInUi() {
        // Visibility follows whether the text is empty, so a refill with no company info hides a
        // line that was shown before.
        String companyInfo = mDriverGroupInfo.getCompanyInfo(getContext());
        if (!TextUtils.isEmpty(companyInfo)) {
            tvCompanyInfo.setText(companyInfo);
            tvCompanyInfo.setTextColor(mTextColor);
            tvCompanyInfo.setTextSize(mTextSize);
            tvCompanyInfo.setVisibility(View.VISIBLE);
        }
        tvCompanyInfo.setVisibility(TextUtils.isEmpty(companyInfo) ? View.GONE : View.VISIBLE);

        // The e-mail row is built and shown only when an e-mail address is present.
        if (!TextUtils.isEmpty(mDriverGroupInfo.getCompanyEmail())) {
            updateEmailView(mDriverGroupInfo.getCompanyEmail());
            llEmailLayout.setVisibility(View.VISIBLE);
        }

        DriverRating driverRating = mDriverGroupInfo.getDriverRating();
        if (driverRating != null) {
            double mark = driverRating.getMark();
            // A mark above 5 is treated as a sum of marks and divided by the mark count. For
            // example, a mark of 42 with 10 marks shows "4.2 (10 ...)", while a mark of 4.6 is
            // shown as it is.
            if (mark > 5) {
                mark = mark / driverRating.getMarkCount();
            }
            String msg = String.format("%s %.1f (%d %s)",
                    mContext.getString(R.string.YourRating_),
                    mark,
                    driverRating.getMarkCount(),
                    mContext.getString(R.string.Voices));
            tvRating.setText(msg);
            tvRating.setTextColor(mTextColor);
            tvRating.setTextSize(mTextSize);
        }
        // The rating line is visible only when a rating exists and its raw mark is not zero.
        tvRating.setVisibility(View.GONE);
        if (driverRating != null) {
            if (driverRating.getMark() == 0.d) {
                tvRating.setVisibility(View.GONE);
            } else {
                tvRating.setVisibility(View.VISIBLE);
            }
        }

        String[] dispatcherPhones = mDriverGroupInfo.getDispatcherPhones();
        // Rows are rebuilt only for a non-empty array, and the block is hidden when there are no
        // phones.
        if (dispatcherPhones.length > 0) {
            updateDispatcherPhonesView(dispatcherPhones);
        }
        llDispPhonesLayout.setVisibility(dispatcherPhones.length > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Update company email in UI.
     * @param email - company e-mail address
     */
    private void updateEmailView(String email) {
        // Old rows are removed first so that a refill after the server reply does not add a second
        // e-mail row.
        LinearLayout parent = ((LinearLayout) findViewById(R.id.llLayout_1_1));
        parent.removeAllViewsInLayout();

        View view = getLayoutInflater().inflate(R.layout.list_imgbutton_list_view_element, null);

        TextView tvListViewElement = (TextView) view.findViewById(R.id.tvListViewElement);
        tvListViewElement.setText(email);
        // The text is five units larger than the theme text size, blue, and right-aligned.
        tvListViewElement.setTextSize(mTextSize + 5);
        tvListViewElement.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
        tvListViewElement.setGravity(Gravity.RIGHT);

        ImageButton ibtnListView = (ImageButton) view.findViewById(R.id.ibtnListView);
        ibtnListView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_mail));
        ibtnListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the e-mail from the current data when clicked, not from the method
                // argument, so it follows the latest server reply.
                MailSender.send(mContext, mDriverGroupInfo.getCompanyEmail(), "");
            }
        });

        LinearLayout llLayout11 = (LinearLayout) findViewById(R.id.llLayout_1_1);
        llLayout11.addView(view);
    }

    /**
     * Update numbers of dispatchers in UI.
     * @param phones - phone numbers array
     */
    private void updateDispatcherPhonesView(String[] phones) {
        // Cleared for the same reason as the e-mail row: this can run once for the cached data and
        // again for the server reply.
        LinearLayout parent = ((LinearLayout) findViewById(R.id.llLayout_2_1));
        parent.removeAllViewsInLayout();

         for (final String phone : phones) {
            View view = getLayoutInflater().inflate(R.layout.list_imgbutton_list_view_element, null);
            TextView tvListViewElement = (TextView) view.findViewById(R.id.tvListViewElement);
            ImageButton ibtnListView = (ImageButton) view.findViewById(R.id.ibtnListView);
            tvListViewElement.setText(phone);
            tvListViewElement.setTextSize(mTextSize + 5);
            tvListViewElement.setTextColor(mTextColor);
            tvListViewElement.setGravity(Gravity.RIGHT);
            ibtnListView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_phone));
            // Each listener captures its own phone, so every button dials the number shown next to
            // it.
            ibtnListView.setOnClickListener(view1 ->
                    PhoneDialer.GetInstance().callToNumber(mContext, false, phone));
            LinearLayout llLayout21 = (LinearLayout) findViewById(R.id.llLayout_2_1);
             llLayout21.addView(view);
        }
    }

    /**
     * Get information about Driver rating from server (request).
     */
    private void updateDriverRating() {
        // Computed once, and used again by the catch block to decide whether to show an error.
        boolean localRatingIsInvalid = mDriverGroupInfo == null || !mDriverGroupInfo.isActual();
        if (localRatingIsInvalid) {
            ProgressDialogHelper.show(mContext, mContext.getString(R.string.WaitingServerResponce), true);
        }
        try {
            ServerProxy.GetInstance().GetDriverCompanyInfo(new IRemoteCallback<MobileDriverRating>() {

                @Override
                public void Callback(Exception exception, MobileDriverRating companyInfo) throws Exception {
                    // The progress dialog is hidden whether or not it was shown. Errors and null
                    // replies only show an alert and leave the current UI unchanged.
                    ProgressDialogHelper.hide();
                    if (exception != null) {
                        AlertMessage.show(getContext(), exception.getMessage());
                        return;
                    }
                    if (companyInfo == null) {
                        AlertMessage.show(getContext(), getContext().getString(R.string.ServerResponceError));
                        return;
                    }

                    // Stored on Driver.me() so the next opening can show the data without waiting
                    // for the server.
                    mDriverGroupInfo = companyInfo;
                    Driver.me().setDriverRating(mDriverGroupInfo);
                    updateDataInUi();
                }
            });
        } catch (Exception ex) {
            // Errors thrown while sending the request are logged, the progress dialog is hidden and,
            // without a current cached rating, the user is told. Server errors arrive through the
            // callback instead.
            LogUtil.log(ex);
            ProgressDialogHelper.hide();
            if (localRatingIsInvalid) {
                AlertMessage.show(getContext(), getContext().getString(R.string.ServerResponceError));
            }
        }
    }
}
