/*
 * Runs the driver app's main screen as one shared instance: it puts a layout into the
 * SeDiDriverClient activity, wires the bottom-bar buttons and switches a single RecyclerView
 * between the adapters of the orders, bourse, contacts and messages pages. Most navigation goes
 * through ShowPage, which stores the page, redraws it through refreshView and showCurrentPage, and
 * clears that page's notifications; showCurrentPage refreshes balance, rating and status and then
 * hands off to the per-page method. Initialize must run before anything else, because nearly every
 * method uses mMainView. Looked-up views, the current layout id and the current page are kept as
 * fields and reused across redraws, and the instance also reacts to taximeter cost changes.
 */
package sedi.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import java.util.ArrayList;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.bourse.BourseOrderSortType;
import sedi.android.bourse.SortOrderManager;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;
import sedi.android.fabrics.BuildTypes;
import sedi.android.fabrics.ContactMenuFabric;
import sedi.android.fabrics.OrderMenuFabric;
import sedi.android.geo_location.LocationService;
import sedi.android.media.SpeechRecognitionHelper;
import sedi.android.messaging.Contact;
import sedi.android.messaging.ContactManager;
import sedi.android.messaging.MessageReceiver;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.DriverOptimalTariffSettings;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.DriverRating;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.taximeter.TaximeterChangesListener;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.adapters.PartnerProgramHelper;
import sedi.android.ui.adapters.RVActiveOrderAdapter;
import sedi.android.ui.adapters.RVMessageAdapter;
import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.CrutchForMenu;
import sedi.android.utils.DisplayFilters;
import sedi.android.utils.LogUtil;
import sedi.android.utils.MenuCommandItem;
import sedi.android.utils.Utils;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;
import sedi.driverclient.CreateMessageForm;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.TaximeterForm;
import sedi.driverclient.activities.balance_activity.BalanceMainActivity;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.activities.driver_filter_activity.DriverFilterActivity;
import sedi.driverclient.activities.map_screen_activity.MainMapActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionRushActivity;
import sedi.driverclient.dialogs.ContactSearchDialog;
import sedi.driverclient.dialogs.DisplayFilters.DisplayFiltersListDialog;

//Логика интерфейса
public class MainViewManager implements TaximeterChangesListener {
    /**
     * Sets mMainView first, because SetCurrentLayout calls setContentView on it. The balance views
     * are looked up before any layout is set, so they may be null here; showCurrentPage looks them
     * up again in that case. ShowPage runs after the layout exists, so the orders page finds its
     * views.
     */
    public void Initialize(SeDiDriverClient mainView, int activityMainId) {
        mMainView = mainView;
        tvBalanceInfo = mMainView.findViewById(R.id.tvBalance);
        iv_balance = mMainView.findViewById(R.id.iv_balance);
        taximeterForm = new TaximeterForm();
        // For activity_main this already draws once synchronously, with mCurrentPage still unset;
        // ShowPage below then draws again with OrdersPage.
        SetCurrentLayout(activityMainId);

        ShowPage(PageType.OrdersPage);
        // Registered last, so cost callbacks only arrive once mMainView, the form and the layout
        // exist.
        TaximeterService2.addListener(this);
    }

    /**
     * Runs as a TaximeterChangesListener callback and also from SetCurrentLayout. The currency is
     * read from Prefs the first time it is needed and kept in mCurrency afterwards.
     */
    public void OnTaximeterCostChanged() {
        if (TextUtils.isEmpty(mCurrency)) {
            mCurrency = Prefs.getString("CURRENCY");
        }

        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();

        // A running taximeter, or no current order, shows the taximeter's own cost; otherwise the
        // current order's cost is shown. Example: taximeter stopped and a current order costing
        // 350, so the button shows 350 followed by the currency.
        updateTaximeterButton(TaximeterService2.IsWorked() || order == null ? TaximeterService2.GetCost() : order.getCost());
        // Keeps an open taximeter form in step with the button.
        if (taximeterForm != null) {
            taximeterForm.OnTaximeterCostChanged();
        }
    }

    /**
     * Each page check also needs the main layout, so while the splash layout is shown all of them
     * return false, whatever mCurrentPage holds.
     */
    public boolean isOrdersPage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.OrdersPage;
    }

    public boolean isBoursePage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.BoursePage;
    }

    public boolean isContactPage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.ContactPage;
    }

    public boolean isMessagePage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.MessagesPage;
    }

    public boolean isSubscriptionPage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.SubscriptionPage;
    }

    public int getCurrentLayout() {
        return mCurrentLayoutId;
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    //Отображение текущей страницы
    public void refreshView() {
        try {
            SeDiDriverClient.Instance.runOnUiThread(this::showCurrentPage);
        } catch (Exception ignored) {
        }
    }

    // инициализация меню левого
    private void initMenu() {

        left_drawer = mMainView.findViewById(R.id.left_drawer_splash);
        if (left_drawer == null) {
            left_drawer = mMainView.findViewById(R.id.left_drawer_main);
        }
        mDrawerLayout = mMainView.findViewById(R.id.drawer_layout_splash);
        if (mDrawerLayout == null) {
            mDrawerLayout = mMainView.findViewById(R.id.drawer_layout_main);

        }
        slidingMenu = new SlidingMenu(mMainView, left_drawer, mDrawerLayout);
        left_drawer.addView(slidingMenu);
        // The listener only logs the tap.
        left_drawer.setOnClickListener(view -> LogUtil.log(1, "LeftDrawer onClicked()"));
    }

    /**
     * Looks the id view up on every call instead of using the cached tvDriverId field, so the text
     * lands in whichever layout is currently set.
     */
    public void refreshDriverId() {
        try {
            SeDiDriverClient.Instance.runOnUiThread(() -> {
                TextView tvDriverId = mMainView.findViewById(R.id.tvDriverId);
                if (tvDriverId != null) {
                    tvDriverId.setText("ID: " + Driver.me().getDriverId());
                }
            });
        } catch (Exception ignored) {
        }
    }

    //Отображение текущей страницы
    private void showCurrentPage() {
        LinearLayout ll_custom_toolbar = mMainView.findViewById(R.id.custom_toolbar);
        // The custom toolbar is hidden before every page is drawn; only the contact list (when
        // there are unread ads) and a conversation show it again.
        ll_custom_toolbar.setVisibility(View.GONE);
        try {

            // A layout id of 0 means SetCurrentLayout has not run yet; it is treated as the splash
            // layout, so the main-only wiring below is skipped.
            if (mCurrentLayoutId == 0) {
                mCurrentLayoutId = R.layout.activity_splash;
            }

            if (getCurrentLayout() == R.layout.activity_main) {
                // Each button is looked up and given a listener only while its field is null, so a
                // found view gets its listener once and later redraws reuse it.
                if (bourseButton == null) {
                    bourseButton = mMainView.findViewById(R.id.rlBourseButton);
                    if (bourseButton != null) {
                        bourseButton.setOnClickListener(view -> {
                            // A tap while the bourse page is already showing opens a menu of
                            // bourse actions; a tap from any other page just switches to the
                            // bourse page.
                            if (isBoursePage()) {
                                List<MenuCommandItem> items = new ArrayList<>();
                                items.add(new MenuCommandItem(Application.getInstance().getString(R.string.orders_on_map), () -> {
                                    mMainView.startActivity(MainMapActivity.getIntentByAllBourseOrder(mMainView, true));
                                }));

                                items.add(new MenuCommandItem(Application.getInstance().getString(R.string.Sort), this::ShowSortDialog));

                                // The Filters entry appears only when a driver filter has been set
                                // and its MakeDriverEditFilter flag is true.
                                if (mDriverFilter != null && mDriverFilter.MakeDriverEditFilter) {
                                    items.add(new MenuCommandItem(Application.getInstance().getString(R.string.Filters), () -> {
                                        mMainView.startNewActivity(DriverFilterActivity.class);
                                    }));
                                }

                                items.add(new MenuCommandItem(mMainView.getString(R.string.display_filters), () -> {
                                    new DisplayFiltersListDialog(mMainView).show();
                                }));

                                // Whether these two entries appear depends on whether
                                // getAllOrders(false) and getAllOrders(true) return any orders;
                                // when both are non-empty, the menu offers both.
                                if (BourseManager.getInstance().getAllOrders(false).length > 0) {
                                    items.add(new MenuCommandItem(Application.getInstance().getString(R.string.ShowHidden), () -> {
                                        BourseManager.getInstance().setVisibilityAllOrder(true);
                                    }));
                                }

                                if (BourseManager.getInstance().getAllOrders(true).length > 0) {
                                    items.add(new MenuCommandItem(Application.getInstance().getString(R.string.HideList), () -> {
                                        BourseManager.getInstance().setVisibilityAllOrder(false);
                                    }));
                                }

                                // ShowSubMenu takes an array, so the list is converted here.
                                MenuCommandItem[] items1 = items.toArray(new MenuCommandItem[items.size()]);

                                ShowSubMenu(items1, Application.getInstance().getString(R.string.WorkWithOrder));
                            } else {
                                ShowPage(PageType.BoursePage);
                            }

                            // Runs after either branch; in the switch branch the ShowPage redraw
                            // also sets the same button active.
                            setActiveButton(bourseButton);
                        });
                    }
                }

                if (orderButton == null) {
                    orderButton = mMainView.findViewById(R.id.rlOrderButton);
                    if (orderButton != null) {
                        orderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tap while already on the orders page opens the order menu from
                                // OrderMenuFabric; the orders page is shown again in every case.
                                if (isOrdersPage()) {
                                    ShowSubMenu(OrderMenuFabric.getItems(mMainView), Application.getInstance().getString(R.string.MyOrder));
                                }

                                setActiveButton(orderButton);
                                ShowPage(PageType.OrdersPage);
                            }
                        });
                    }
                }

                if (messageButton == null) {
                    messageButton = mMainView.findViewById(R.id.rlMessageButton);
                    if (messageButton != null) {
                        messageButton.setOnClickListener(view -> {
                            setActiveButton(messageButton);

                            // While the flashing-message flag is set, a tap goes straight to the
                            // contact list, clears the flag and skips both menus.
                            if (ThemeSelector.isFlashingMessage) {
                                ShowPage(PageType.ContactPage);
                                ThemeSelector.isFlashingMessage = false;
                                return;
                            }


                            // On the contact list the tap opens the contact menu; in a
                            // conversation it opens a two-item menu; from any other page it opens
                            // the contact list.
                            if (isContactPage()) {
                                ShowSubMenu(ContactMenuFabric.getItems(mMainView), mMainView.getString(R.string.Messages));
                            } else if (isMessagePage()) {
                                MenuCommandItem[] items = new MenuCommandItem[]{
                                        new MenuCommandItem(SeDiDriverClient.Instance.getString(R.string.ShowContacts), new Runnable() {
                                            @Override
                                            public void run() {
                                                // The selection has to be cleared first, because
                                                // showContactPage reopens the selected contact's
                                                // conversation whenever one is set.
                                                ContactManager.GetInstance().ClearSelectedContact();
                                                ShowPage(PageType.ContactPage);
                                            }
                                        }),
                                        new MenuCommandItem(SeDiDriverClient.Instance.getString(R.string.SearchContacts), () -> {
                                            new ContactSearchDialog(mMainView).show();
                                        })
                                };

                                ShowSubMenu(items, SeDiDriverClient.Instance.getString(R.string.Messages));
                            } else {
                                ShowPage(PageType.ContactPage);
                            }

                            // Clears the flag on the menu paths too, so every tap on this button
                            // ends with the flag cleared.
                            ThemeSelector.isFlashingMessage = false;

                        });
                    }
                }
                if (subscriptionButton == null) {

                    subscriptionButton = mMainView.findViewById(R.id.rlSubscriptionButton);
                    if (subscriptionButton != null) {
                        // The LiveTaxi build hides the subscription button, but it still gets its
                        // listener.
                        if (Application.isBuildType(BuildTypes.LiveTaxi)) {
                            subscriptionButton.setVisibility(View.GONE);
                        }
                        subscriptionButton.setOnClickListener(view -> {
                            CrutchForMenu.getInstance().setState(false);
                            setActiveButton(subscriptionButton);
                            ShowPage(PageType.SubscriptionPage);
                        });
                    }
                }

                if (statusButton == null) {
                    statusButton = mMainView.findViewById(R.id.formButton);
                    if (statusButton != null) {
                        statusButton.setOnClickListener(view -> mMainView.showStatusForm());
                    }
                }

                if (btnMenu == null) {
                    btnMenu = mMainView.findViewById(R.id.btnMenu);
                    if (btnMenu != null) {
                        btnMenu.setOnClickListener(view -> mMainView.showMenu());
                    }
                }

                // The text is blanked when the view is first found; updateBalance, called later in
                // this pass, fills it in.
                if (tvBalanceInfo == null) {
                    tvBalanceInfo = mMainView.findViewById(R.id.tvBalance);
                    if (tvBalanceInfo != null) {
                        tvBalanceInfo.setText("");
                    }
                }

                if (iv_balance == null) {
                    iv_balance = mMainView.findViewById(R.id.iv_balance);
                }

                // The id text is written only when the view is first found; refreshDriverId
                // updates it later.
                if (tvDriverId == null) {
                    tvDriverId = mMainView.findViewById(R.id.tvDriverId);
                    if (tvDriverId != null) {
                        tvDriverId.setText("ID: " + Driver.me().getDriverId());
                    }
                }

                if (taximeterButton == null) {
                    taximeterButton = mMainView.findViewById(R.id.txbtn_view);
                    if (taximeterButton != null) {
                        // Evacuator drivers who are not mobile dispatchers do not get the button
                        // at all. Mobile dispatchers get an add icon, and a tap opens order
                        // registration; everyone else gets the taximeter icon, and a tap opens the
                        // taximeter form.
                        if ((Driver.me().isEvacuatorType() && !Driver.me().isMobileDispatcher())) {
                            taximeterButton.setVisibility(View.GONE);
                        } else {

                            // Below API 22 a separate pair of drawables is used for the same two
                            // cases.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Drawable image = ContextCompat.getDrawable(mMainView, Driver.me().isMobileDispatcher() ? R.drawable.ic_add_green : R.drawable.taximeter);
                                taximeterButton.updateButtonImage(image);
                            } else {
                                Drawable image = ContextCompat.getDrawable(mMainView, Driver.me().isMobileDispatcher() ? R.drawable.ic_add_circle_green : R.drawable.ic_taximeter);
                                taximeterButton.updateButtonImage(image);
                            }
                            taximeterButton.setOnClickListener(view -> {
                                try {
                                    if (Driver.me().isMobileDispatcher()) {
                                        showRegisterOrderActivity();
                                    } else {
                                        showTaximeterForm();
                                    }
                                } catch (Exception e) {
                                    // An exception from opening the target is reported through
                                    // ToastHelper, so it does not escape the click handler.
                                    ToastHelper.showError(117, e);
                                }
                            });
                        }
                    }
                }
                // The order, bourse and subscription counters exist only in the main layout, so
                // they are refreshed only here.
                updateDinamicalViews();
            }
            // Balance, rating and status are refreshed for both layouts; each of these methods
            // checks for its own missing views.
            updateBalance();
            updateRatingView();
            updateDriverStatusButton();

            // The orders-page theme is applied for every page; the bourse case applies the bourse
            // theme after it, which overrides it.
            ThemeSelector.OrdersPage(mMainView, mMainView.NightMode());
            // If no page has been chosen yet, switching on a null enum throws; the catch below
            // logs it, and Pulse and hasNewOrder are skipped for that pass.
            switch (mCurrentPage) {
                case OrdersPage: {
                    setActiveButton(orderButton);
                    hideOptimalLayout();
                    showOrdersPage();
                }
                break;
                case BoursePage: {
                    setActiveButton(bourseButton);
                    hideOptimalLayout();
                    showBoursePage();
                    ThemeSelector.BoursePage(mMainView, mMainView.NightMode());
                    BourseManager.getInstance().setReadOrderFlag();
                }
                break;
                // Only the button highlight and the tariff block are handled here; the
                // conversation itself is drawn by showMessagesPage, which ShowMessagePage calls
                // after ShowPage.
                case MessagesPage: {
                    setActiveButton(messageButton);
                    hideOptimalLayout();
                }
                break;
                case ContactPage: {
                    setActiveButton(messageButton);
                    hideOptimalLayout();
                    showContactPage();
                }
                break;
                // The subscription page has no adapter of its own; showOptimalLayout hides the
                // list and shows the optimal tariff block in its place.
                case SubscriptionPage: {
                    setActiveButton(subscriptionButton);
                    showOptimalLayout();
                }
                break;
            }

            // Both calls run after every redraw that reaches this point without an exception.
            OrdersOfferManager.Pulse();

            BourseManager.getInstance().hasNewOrder();

        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * Hides the shared list (INVISIBLE keeps its space) and fills the optimal tariff block from
     * the driver's initialization data. Toggle position 0 stands for On and 1 for Off. Without
     * initialization data the method returns after hiding the list, so the page stays empty.
     */
    private void showOptimalLayout() {
        if (mMainView == null) {
            return;
        }

        RecyclerView list = getMainRecyclerView();
        if (list != null) {
            list.setVisibility(View.INVISIBLE);
        }

        DriverClientInitializationData initData = Driver.me().getInitializationData();
        if (initData == null) {
            return;
        }

        RelativeLayout mainLayout = mMainView.findViewById(R.id.rlOptimalTariff);
        if (mainLayout != null) {
            mainLayout.setVisibility(View.VISIBLE);

            int textColor = ThemeSelector.getTextColor();
            int textSize = ThemeSelector.getTextSize();

            TextView tvDesc = mMainView.findViewById(R.id.tvOptimalTariffDesc);
            if (tvDesc != null) {
                tvDesc.setText(initData.OptimalTariffInfo);
                tvDesc.setTextColor(textColor);
                tvDesc.setTextSize(textSize);
            }

            TextView tvTitle = mMainView.findViewById(R.id.tvOptimalTariffTitle);
            if (tvTitle != null) {
                tvTitle.setTextColor(textColor);
                tvTitle.setTextSize(textSize);
            }

            TextView tvLockChangeInfo = mMainView.findViewById(R.id.tvLockChangeInfo);
            ToggleSwitch tsOptimalTariff = mMainView.findViewById(R.id.tsOptimalTariffState);

            DriverOptimalTariffSettings settings = initData.OptimalTariffSettings;

            // With Disabled, the toggle is held at position 0, the lock notice is shown, and any
            // change is undone at once with a toast; nothing is sent to the server.
            if (settings.equals(DriverOptimalTariffSettings.Disabled)) {
                mOptimalTariffSettingsPosition = 0;

                if (tvLockChangeInfo != null) {
                    tvLockChangeInfo.setVisibility(View.VISIBLE);
                    tvLockChangeInfo.setTextSize(textSize);
                }

                if (tsOptimalTariff != null) {
                    tsOptimalTariff.setCheckedTogglePosition(0, false);
                    tsOptimalTariff.setOnToggleSwitchChangeListener((position, isChecked) -> {
                        tsOptimalTariff.setCheckedTogglePosition(0, false);
                        ToastHelper.showShort(mMainView.getString(R.string.lock_change_optimal_tariff_message));
                    });
                }
            } else {
                // On gives 0, and any other value that is not Disabled gives 1. The result is kept
                // as the last confirmed position, and the change listener reverts to it on
                // failure.
                mOptimalTariffSettingsPosition = settings.equals(DriverOptimalTariffSettings.On) ? 0 : 1;

                if (tvLockChangeInfo != null) {
                    tvLockChangeInfo.setVisibility(View.GONE);
                }

                if (tsOptimalTariff != null) {
                    tsOptimalTariff.setCheckedTogglePosition(mOptimalTariffSettingsPosition, false);
                    tsOptimalTariff.setOnToggleSwitchChangeListener(getOptimalTariffCheckedListener(tsOptimalTariff));
                }
            }
        }
    }

    /**
     * Builds the listener for a changeable toggle. A move to position 0 means enable, and the call
     * sends the negation, so position 1 sends true and position 0 sends false. The request runs as
     * an AsyncJob with progress shown on mMainView.
     */
    private BaseToggleSwitch.OnToggleSwitchChangeListener getOptimalTariffCheckedListener(ToggleSwitch tsOptimalTariff) {
        return (position, isChecked) -> {
            boolean enable = position == 0;

            new AsyncJob.Builder<Boolean>()
                    .withProgress(mMainView, null)
                    .doWork(() -> {
                        ServerProxy.GetInstance().ChangeOptimalTariffSettings(!enable);
                        return true;
                    })
                    .onFailure(error -> {
                        // On failure the toggle goes back to the last confirmed position and the
                        // error text is shown.
                        tsOptimalTariff.setCheckedTogglePosition(mOptimalTariffSettingsPosition, false);
                        ToastHelper.showShort(error.getMessage());
                    })
                    .onSuccess(result -> {
                        // On success both the stored position and the cached initialization data
                        // are updated, so the next showOptimalLayout draws the same state without
                        // asking the server.
                        mOptimalTariffSettingsPosition = position;
                        if (position == 0) {
                            Driver.me().getInitializationData().OptimalTariffSettings = DriverOptimalTariffSettings.On;
                        }
                        if (position == 1) {
                            Driver.me().getInitializationData().OptimalTariffSettings = DriverOptimalTariffSettings.Off;
                        }
                    })
                    .buildAndExecute();
        };
    }

    /**
     * Used for every page except the subscription page. The list is not made visible here; each
     * page method does that itself.
     */
    private void hideOptimalLayout() {
        if (mMainView == null) {
            return;
        }

        RelativeLayout mainLayout = mMainView.findViewById(R.id.rlOptimalTariff);
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The group API key is cached in Prefs under API_KEY. When it is empty, it is fetched for the
     * driver's group, stored, and only then is the browser opened from the callback; otherwise the
     * browser opens at once with the cached key.
     */
    private void showRegisterOrderActivity() {
        String apiKey = Prefs.getString("API_KEY");
        // Captured before the request so the callback builds the URL for the same driver object.
        Driver driver = Driver.me();

        if (TextUtils.isEmpty(apiKey)) {
            ServerProxy.GetInstance().GetGroupApiKey(mMainView, Driver.me().getGroupId(), apiKey1 -> {
                Prefs.setValue("API_KEY", apiKey1);
                mMainView.startActivity(BrowserActivity.getIntent(mMainView, BrowserActivity.getOrderRegisterUrl(apiKey1, driver)));
            });
        } else {
            mMainView.startActivity(BrowserActivity.getIntent(mMainView, BrowserActivity.getOrderRegisterUrl(apiKey, driver)));
        }

    }

    /**
     * SubscriptionRushActivity returns null instead of an intent in the case the HaveOnlyOneRush
     * message covers, and the message box is shown then.
     */
    private void startRushSubscriptionActivity() {
        Intent intent = SubscriptionRushActivity.getIntent(mMainView);
        if (intent == null) {
            MessageBox.show(Application.getInstance().getString(R.string.HaveOnlyOneRush), null);
        } else {
            mMainView.startActivity(intent);
        }
    }

    /**
     * Returns the form created in Initialize. Before that, each call returns a new form that is
     * not stored, so two calls get different instances.
     */
    public TaximeterForm GetTaximeterForm() {
        return taximeterForm == null ? new TaximeterForm() : taximeterForm;
    }

    /**
     * Builds the bourse sort menu and marks the current sort type with a " > " prefix; for
     * example, with ByPosition active the distance entry reads " > " plus its label. The LiveTaxi
     * build leaves out the cost and time entries, so it gets three choices instead of five.
     */
    private void ShowSortDialog() {
        BourseOrderSortType sortType = SortOrderManager.getSortType();
        ArrayList<MenuCommandItem> items = new ArrayList<>();

        if (!Application.isBuildType(BuildTypes.LiveTaxi)) {
            String byCostName = (sortType == BourseOrderSortType.ByCost ? " > " : "") + Application.getInstance().getString(R.string.AtCost);
            items.add(new MenuCommandItem(byCostName, new Runnable() {
                @Override
                public void run() {
                    // Every entry sets its sort type and then tells the bourse adapter to redraw,
                    // so the list reorders as soon as the choice is made.
                    SortOrderManager.setSortType(BourseOrderSortType.ByCost, true);
                    BourseManager.getInstance().notifyAdapter();
                }
            }));

            String byNotBidTimeName = (sortType == BourseOrderSortType.ByOrderTime ? " > " : "") + Application.getInstance().getString(R.string.AtTime);
            items.add(new MenuCommandItem(byNotBidTimeName, new Runnable() {
                @Override
                public void run() {
                    SortOrderManager.setSortType(BourseOrderSortType.ByOrderTime, true);
                    BourseManager.getInstance().notifyAdapter();
                }
            }));
        }

        String byPositionName = (sortType == BourseOrderSortType.ByPosition ? " > " : "") + Application.getInstance().getString(R.string.AtDistance);
        items.add(new MenuCommandItem(byPositionName, new Runnable() {
            @Override
            public void run() {
                SortOrderManager.setSortType(BourseOrderSortType.ByPosition, true);
                BourseManager.getInstance().notifyAdapter();
            }
        }));

        String defaultName = (sortType == BourseOrderSortType.Default ? " > " : "") + Application.getInstance().getString(R.string.AtTurn);
        items.add(new MenuCommandItem(defaultName, new Runnable() {
            @Override
            public void run() {
                SortOrderManager.setSortType(BourseOrderSortType.Default, true);
                BourseManager.getInstance().notifyAdapter();
            }
        }));

        String typeAndDistance = (sortType == BourseOrderSortType.TypeAndDistance ? " > " : "") + Application.getInstance().getString(R.string.distance_and_time);
        items.add(new MenuCommandItem(typeAndDistance, new Runnable() {
            @Override
            public void run() {
                SortOrderManager.setSortType(BourseOrderSortType.TypeAndDistance, true);
                BourseManager.getInstance().notifyAdapter();
            }
        }));

        MenuCommandItem[] commandItems = items.toArray(new MenuCommandItem[items.size()]);
        ShowSubMenu(commandItems, Application.getInstance().getString(R.string.OrderSorting));
    }



    /**
     * Shows the commands as an upper-cased list dialog with the given title. A tapped item runs
     * its command if it has one; otherwise the dialog is dismissed.
     */
    private void ShowSubMenu(final MenuCommandItem[] items, String Title) {
        String[] itemsString = new String[items.length];
        for (int ii = 0; ii < items.length; ii++)
            itemsString[ii] = items[ii].GetCommandName().toUpperCase();

        new AlertDialog.Builder(mMainView).setTitle(Title).setItems(itemsString, (dialogInterface, i) -> {
            if (items[i].isRunnable()) {
                items[i].Run();
            } else {
                dialogInterface.dismiss();
            }
        }).setIcon(R.drawable.down).create().show();
    }

    /**
     * Called on the UI thread, ShowPage's redraw runs first, and showMessagesPage then sets the
     * conversation adapter and toolbar on top of it.
     */
    public void ShowMessagePage(Contact contact) {
        mCurrentPage = PageType.MessagesPage;
        ShowPage(PageType.MessagesPage);
        showMessagesPage(contact);
    }

    /**
     * Does nothing unless both the balance text and its icon exist, which is the case only after
     * the main layout is set. The text is rendered as HTML, and a tap on either view opens
     * BalanceMainActivity.
     */
    private void updateBalanceView(final String text) {
        if (tvBalanceInfo == null || iv_balance == null) {
            return;
        }
        mMainView.runOnUiThread(() -> {
            View.OnClickListener listener = view -> mMainView.startActivity(BalanceMainActivity.getIntent(mMainView));

            tvBalanceInfo.setOnClickListener(listener);
            iv_balance.setOnClickListener(listener);

            tvBalanceInfo.setText(Utils.fromHtml(text));
        });
    }

    /**
     * The page is stored before the redraw because showCurrentPage reads mCurrentPage.
     */
    public void ShowPage(PageType page) {
        mCurrentPage = page;
        refreshView();

        clearNotification(page);
    }

    /**
     * The bourse and orders pages share the same two notifications, the contact and message pages
     * share one, and the subscription page clears none.
     */
    private void clearNotification(PageType page) {
        switch (page) {
            case BoursePage:
            case OrdersPage:
                NotificationHelper.getInstance().cancelNotification(4);
                NotificationHelper.getInstance().cancelNotification(3);
                break;
            case ContactPage:
            case MessagesPage:
                NotificationHelper.getInstance().cancelNotification(2);
                break;
        }
    }

    /**
     * Order matters: the content view must be set before initMenu can find the drawer, and
     * mCurrentLayoutId must be set before showCurrentPage, whose main-layout checks read it. Only
     * the main layout triggers the immediate redraw, the taximeter button refresh and the overlay
     * permission request.
     */
    public void SetCurrentLayout(int id) {
        mMainView.setContentView(id);
        initMenu();
        mCurrentLayoutId = id;
        if (id == R.layout.activity_main) {
            showCurrentPage();
            OnTaximeterCostChanged();

            // Devices that AppPermissionHelper excludes are not asked for the system alert window
            // permission.
            if (!AppPermissionHelper.isExcludeAlertWindowDevice()) {
                AppPermissionHelper.requestSystemAlertPermission(mMainView);
            }
        }
    }

    /**
     * Right-swipe cycle: Orders, Contact, Subscription, Bourse and back to Orders; the LiveTaxi
     * build skips Subscription. The message page and a null page leave the screen where it is.
     */
    public void MoveRightPage() {
        if (mCurrentPage == null) {
            return;
        }
        switch (mCurrentPage) {
            case OrdersPage:
                ShowPage(PageType.ContactPage);
                break;
            case BoursePage:
                ShowPage(PageType.OrdersPage);
                break;
            case ContactPage:
                if (Application.isBuildType(BuildTypes.LiveTaxi)) {
                    ShowPage(PageType.BoursePage);
                } else {
                    ShowPage(PageType.SubscriptionPage);
                }
                break;
            case SubscriptionPage:
                ShowPage(PageType.BoursePage);
                break;
        }
    }

    /**
     * Left-swipe cycle, the reverse of MoveRightPage: Orders, Bourse, Subscription, Contact and
     * back to Orders; the LiveTaxi build skips Subscription.
     */
    public void MoveLeftPage() {
        if (mCurrentPage == null) {
            return;
        }
        switch (mCurrentPage) {
            case OrdersPage:
                ShowPage(PageType.BoursePage);
                break;
            case BoursePage:
                if (Application.isBuildType(BuildTypes.LiveTaxi)) {
                    ShowPage(PageType.ContactPage);
                } else {
                    ShowPage(PageType.SubscriptionPage);
                }
                break;
            case ContactPage:
                ShowPage(PageType.OrdersPage);
                break;
            case SubscriptionPage:
                ShowPage(PageType.ContactPage);
                break;
        }
    }

    /**
     * Picks the button by its view id, gives it the active background and leaves the other three
     * with the normal one, and shows only its triangle marker. Any match uses all four button
     * fields, so all of them must already be found. A null button is ignored.
     */
    private void setActiveButton(RelativeLayout button) {
        if (button == null) {
            return;
        }
        switch (button.getId()) {
            case R.id.rlBourseButton: {
                bourseButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));
                orderButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                messageButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                subscriptionButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));

                mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.INVISIBLE);

                // The partner program view is hidden for every button except the orders button;
                // showOrdersPage decides about it on that page.
                PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
            }
            break;
            case R.id.rlOrderButton: {
                bourseButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                orderButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));
                messageButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                subscriptionButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));

                mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.INVISIBLE);
            }
            break;
            case R.id.rlMessageButton: {
                bourseButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                orderButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                messageButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));
                messageButton.requestLayout();
                subscriptionButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));

                mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.VISIBLE);
                mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.INVISIBLE);

                PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
            }
            break;
            case R.id.rlSubscriptionButton: {
                bourseButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                orderButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                messageButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                subscriptionButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));

                mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.INVISIBLE);
                mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.VISIBLE);

                PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
            }
            break;
        }
    }

    /**
     * Sets the status text, which depends on the evacuator type, and swaps in the status icon at
     * the same size as the current left drawable by copying its bounds. If there is no left
     * drawable, the icon is not changed and the taximeter form is not updated either. Exceptions
     * are only printed.
     */
    public void updateDriverStatusButton() {
        try {
            if (statusButton != null) {

                ClientStatus status = OrderManager.getInstance().getCurrentStatus();
                statusButton.setText(DriverStatus.toString(status, Driver.me().isEvacuatorType()));

                Drawable statusIcon = DriverStatus.getStatusImage(mMainView, status);
                if (statusIcon != null) {
                    Drawable[] drawables = statusButton.getCompoundDrawables();
                    if (drawables.length < 3 || drawables[0] == null) {
                        return;
                    }
                    statusIcon.setBounds(drawables[0].copyBounds());

                    statusButton.setCompoundDrawables(statusIcon, null, null, null);

                    if (taximeterForm != null) {
                        taximeterForm.UpdateStatusButton(statusIcon);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from onConfigurationChanged. Hides the message input, shows the list with the
     * bourse adapter, and hides the partner program view.
     */
    private void showBoursePage() {
        try {
            LinearLayout writeBlock = mMainView.findViewById(R.id.messageWriteLayout);
            if (writeBlock != null) {
                writeBlock.setVisibility(View.GONE);
            }
            RecyclerView recyclerView = getMainRecyclerView();
            if (recyclerView == null) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(BourseManager.getInstance().getAdapter());

            PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
        } catch (Exception e) {
            ToastHelper.showError(115, e);
        }
    }

    /**
     * The partner program view is shown only when its text is non-empty, the driver is Free and
     * the program is available; in every other case it is hidden.
     */
    private void showOrdersPage() {
        try {

            LinearLayout writeBlock = mMainView.findViewById(R.id.messageWriteLayout);
            if (writeBlock != null) {
                writeBlock.setVisibility(View.GONE);
            }
            RecyclerView recyclerView = getMainRecyclerView();
            if (recyclerView == null) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            RVActiveOrderAdapter adapter = OrderManager.getInstance().getAdapter();

            if (!PartnerProgramHelper.Companion.getInstance().getMPartnerProgramText().isEmpty() &&
                    SeDiDriverClient.Instance.getDriverStatus() == ClientStatus.Free && PartnerProgramHelper.Companion.getInstance().getProgramAvailable()) {
                PartnerProgramHelper.Companion.getInstance().showPartnerProgramView(mMainView, SeDiDriverClient.Instance);
            } else {
                PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
            }

            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            ToastHelper.showError(120, e);
        }
    }

    /**
     * With a selected contact this opens that contact's conversation instead of the list.
     * Otherwise the list shows contacts, and when there are unread ads the custom toolbar appears
     * as well.
     */
    private void showContactPage() {
        try {
            if (ContactManager.GetInstance().GetSelectedContact() != null) {
                showMessagesPage(ContactManager.GetInstance().GetSelectedContact());
            } else {
                LinearLayout writeBlock = mMainView.findViewById(R.id.messageWriteLayout);
                if (writeBlock != null) {
                    writeBlock.setVisibility(View.GONE);
                }

                RecyclerView recyclerView = getMainRecyclerView();
                if (recyclerView == null) {
                    return;
                }

                if (ContactManager.GetInstance().hasNotReadAds()) {

                    LinearLayout ll_custom_toolbar = mMainView.findViewById(R.id.custom_toolbar);

                    // The toolbar's child 0 acts as the back control and child 1 as the title
                    // text; the title and the toolbar itself get empty listeners.
                    ll_custom_toolbar.setVisibility(View.VISIBLE);
                    ((TextView) ll_custom_toolbar.getChildAt(1)).setText("Контакты");

                    recyclerView.setVisibility(View.VISIBLE);
                    ll_custom_toolbar.getChildAt(0).setOnClickListener(v -> {
                        ll_custom_toolbar.setVisibility(View.GONE);
                        // Tapping back hides the toolbar and calls setAdapterContact on the list.
                        ContactManager.GetInstance().setAdapterContact(recyclerView);
                    });
                    ll_custom_toolbar.getChildAt(1).setOnClickListener(v -> {
                    });
                    ll_custom_toolbar.setOnClickListener(v -> {
                    });
                }

                // The ads branch does not return, so setAdapter runs in both cases.
                recyclerView.setVisibility(View.VISIBLE);
                ContactManager.GetInstance().setAdapter(recyclerView);

                PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
            }
        } catch (Exception e) {
            ToastHelper.showError(116, e);
        }
    }

    /**
     * Selects the contact and marks the page as messages. Contacts with an id above 0 get the
     * input block; those with 0 or less have no input block, and their messages are sorted before
     * display. A back tap in the toolbar clears the selection and redraws the contact list.
     */
    public void showMessagesPage(Contact contact) {
        try {
            ContactManager.GetInstance().SetSelectedContact(contact);
            mCurrentPage = PageType.MessagesPage;

            LinearLayout writeBlock = mMainView.findViewById(R.id.messageWriteLayout);
            if (writeBlock != null && contact.GetId() > 0) {
                writeBlock.setVisibility(View.VISIBLE);
                writeBlock.setBackgroundColor(ThemeSelector.getBackgroundColor());
                listViewMessageFooter(writeBlock);
            }

            RecyclerView recyclerView = getMainRecyclerView();
            if (recyclerView == null) {
                return;
            }
            RVMessageAdapter adapter = (contact.GetMessageAdapter());
            if (contact.GetId() <= 0) {
                adapter.sortMessages();
            }
            recyclerView.setAdapter(adapter);
            LinearLayout ll_custom_toolbar = mMainView.findViewById(R.id.custom_toolbar);

            ll_custom_toolbar.setVisibility(View.VISIBLE);
            ((TextView) ll_custom_toolbar.getChildAt(1)).setText(contact.GetName());

            recyclerView.setVisibility(View.VISIBLE);
            ll_custom_toolbar.getChildAt(0).setOnClickListener(v -> {
                ll_custom_toolbar.setVisibility(View.GONE);
                ContactManager.GetInstance().SetSelectedContact(null);
                showContactPage();
            });
            ll_custom_toolbar.getChildAt(1).setOnClickListener(v -> {
            });
            ll_custom_toolbar.setOnClickListener(v -> {
            });

            // Runs after the adapter is set, so the conversation just shown is the one marked as
            // read.
            contact.MarkMessagesAsRead();
            setActiveButton(messageButton);

            PartnerProgramHelper.Companion.getInstance().hidePartnerProgramView();
        } catch (Exception e) {
            ToastHelper.showError(119, e);
        }
    }

    /**
     * Always shows the toolbar titled with the contacts label above the contact list. Its back tap
     * also resets mCurrentPage to ContactPage before calling setAdapterContact.
     */
    private void showContactPageNew() {
        try {
            LinearLayout writeBlock = mMainView.findViewById(R.id.messageWriteLayout);
            if (writeBlock != null) {
                writeBlock.setVisibility(View.GONE);
            }

            RecyclerView recyclerView = getMainRecyclerView();
            if (recyclerView == null) {
                return;
            }

            LinearLayout ll_custom_toolbar = mMainView.findViewById(R.id.custom_toolbar);
            ll_custom_toolbar.setVisibility(View.VISIBLE);
            ((TextView) ll_custom_toolbar.getChildAt(1)).setText("Контакты");

            recyclerView.setVisibility(View.VISIBLE);
            ll_custom_toolbar.getChildAt(0).setOnClickListener(v -> {
                ll_custom_toolbar.setVisibility(View.GONE);
                mCurrentPage = PageType.ContactPage;
                ContactManager.GetInstance().setAdapterContact(recyclerView);
            });
            ll_custom_toolbar.getChildAt(1).setOnClickListener(v -> {
            });
            ll_custom_toolbar.setOnClickListener(v -> {
            });

            recyclerView.setVisibility(View.VISIBLE);
            ContactManager.GetInstance().setAdapter(recyclerView);


        } catch (Exception e) {
            ToastHelper.showError(116, e);
        }
    }

    /**
     * Attached to the shared list once, so it sees scrolling on every page; the isMessagePage
     * check limits loading to conversations.
     */
    private RecyclerView.OnScrollListener getMessageListScrollListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // More messages are requested when scrolling a conversation stops at its top.
                if (isMessagePage() && scrollState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(-1)) {
                    ContactManager.GetInstance().downloadLastMessages(mMainView, view);
                }
            }
        };
    }

    /**
     * Sets up the message input, the microphone, the send button and a layout listener that hides
     * the navigation table while the keyboard takes up the screen. The previous layout listener is
     * removed first, so opening several conversations does not stack listeners.
     */
    public void listViewMessageFooter(LinearLayout writeBlock) {
        TableLayout tableLayout = mMainView.findViewById(R.id.navigationTableLayout);
        EditText eText = writeBlock.findViewById(R.id.messageInput);
        eText.setTextColor(ThemeSelector.getTextColor());
        eText.requestFocus();

        //Получаем размер корневого View
        View rootView = mMainView.findViewById(R.id.ordersLayout);
        final View activityRootView = rootView;
        if (mKeyboardLayoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        }
        mKeyboardLayoutListener = () -> {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            activityRootView.getWindowVisibleDisplayFrame(r);

            // Example: a root height of 2000 with the visible frame ending at 1200 gives a
            // difference of 800, which is above 300 (15%), so the table is hidden; a frame ending
            // at 1950 gives 50, so the table stays.
            int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
            if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                tableLayout.setVisibility(View.GONE);
            } else {
                tableLayout.setVisibility(View.VISIBLE);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);

        mMainView.findViewById(R.id.ibtnMic).setOnClickListener(v -> {
            // The input field is stored in a static field of SeDiDriverClient before speech
            // recognition starts.
            SeDiDriverClient.etTempRecognition = mMainView.findViewById(R.id.messageInput);
            SpeechRecognitionHelper.run(mMainView);
        });
        writeBlock.findViewById(R.id.ibtnSend).setOnClickListener(v -> {
            String text = eText.getText().toString().trim();
            // Whitespace-only input is trimmed to nothing and not sent.
            if (text.length() == 0) {
                return;
            }

            Contact contact = ContactManager.GetInstance().GetSelectedContact();
            if (contact != null) {
                // The receiver is built from the selected contact's id as a string. The input is
                // cleared even when no contact is selected and nothing was sent.
                CreateMessageForm.sendMessage(new MessageReceiver(String.valueOf(contact.GetId()), null, false, null), text);
            }
            eText.setText("");
        });
    }

    /**
     * Finds the taximeter button lazily on the UI thread. The button counts as working when the
     * sum is positive or the taximeter is running, and its text is the formatted sum, a space and
     * mCurrency.
     */
    public void updateTaximeterButton(final double summ) {
        mMainView.runOnUiThread(() -> {
            if (taximeterButton == null) {
                taximeterButton = mMainView.findViewById(R.id.txbtn_view);
            }

            if (taximeterButton != null) {
                boolean workNow = summ > 0 || TaximeterService2.isWorkingNow();
                String text = Utils.toStringWithFormat(summ) + ' ' + mCurrency;
                taximeterButton.updateState(text, workNow);
            }
        });
    }

    /**
     * Does nothing before full authorization. Refreshes the display filter label and the three
     * counter badges on the UI thread; a missing counter view is skipped, and any exception is
     * only logged.
     */
    public void updateDinamicalViews() {
        if (mMainView == null || !SeDiDriverClient.IsFullAuthorized) {
            return;
        }

        mMainView.runOnUiThread(() -> {
            try {
                TextView tvDisplayFilters = mMainView.findViewById(R.id.tvDisplayFilterEnabled);

                DisplayFilters filters = BourseManager.getInstance().getDisplayFilters();
                if (tvDisplayFilters != null) {
                    tvDisplayFilters.setText(filters.toString(mMainView));
                    tvDisplayFilters.setVisibility(filters.isEnabled() ? View.VISIBLE : View.GONE);
                }

                int bourseOrderCount = BourseManager.getInstance().getAdapterItemCount();

                // The flag is set once there are more than 20 bourse orders, display filters are
                // off, GPS is on and the build is not LiveTaxi; 25 orders set it, and exactly 20
                // does not. After that the check is skipped.
                if (!filterAutoEnabledShowOnce) {
                    if (Application.isBuildType(BuildTypes.LiveTaxi) == false) {
                        if (bourseOrderCount > BOURSE_ORDER_COUNT_TO_ENABLE_FILTER && filters.isEnabled() == false) {
                            if (LocationService.me().isGpsEnabled()) {
                                filterAutoEnabledShowOnce = true;
                            }
                        }
                    }
                }

                if (mMainView.findViewById(R.id.llBourseOrderCount) != null) {
                    // A count of 0 or less hides the badge (INVISIBLE keeps its space); a positive
                    // count shows the badge with that number.
                    if (bourseOrderCount <= 0) {
                        mMainView.findViewById(R.id.llBourseOrderCount).setVisibility(View.INVISIBLE);
                    } else {
                        mMainView.findViewById(R.id.llBourseOrderCount).setVisibility(View.VISIBLE);
                        ((TextView) mMainView.findViewById(R.id.tvBourseOrderCount)).setText(String.valueOf(bourseOrderCount));
                        ((TextView) mMainView.findViewById(R.id.tvBourseOrderCount)).setTextSize(ThemeSelector.getButtonTextSize());
                    }
                }

                int myOrderCount = OrderManager.getInstance().getAllOrders().length;
                if (mMainView.findViewById(R.id.llMyOrderCount) != null) {
                    if (myOrderCount <= 0) {
                        mMainView.findViewById(R.id.llMyOrderCount).setVisibility(View.INVISIBLE);
                    } else {
                        mMainView.findViewById(R.id.llMyOrderCount).setVisibility(View.VISIBLE);
                        ((TextView) mMainView.findViewById(R.id.tvMyOrderCount)).setText(String.valueOf(myOrderCount));
                        ((TextView) mMainView.findViewById(R.id.tvMyOrderCount)).setTextSize(ThemeSelector.getButtonTextSize());
                    }
                }


                int subscriptionOrderCount = SubscriptionManager.GetInstance().GetActiveSubscription().size();
                if (mMainView.findViewById(R.id.llSubscriptionCount) != null) {
                    if (subscriptionOrderCount <= 0) {
                        mMainView.findViewById(R.id.llSubscriptionCount).setVisibility(View.INVISIBLE);
                    } else {
                        mMainView.findViewById(R.id.llSubscriptionCount).setVisibility(View.VISIBLE);
                        ((TextView) mMainView.findViewById(R.id.tvSubscriptionCount)).setText(String.valueOf(subscriptionOrderCount));
                        ((TextView) mMainView.findViewById(R.id.tvSubscriptionCount)).setTextSize(ThemeSelector.getButtonTextSize());
                    }
                }
            } catch (Exception ex) {
                LogUtil.log(2, ex.getMessage());
            }
        });
    }

    /**
     * On confirmation, turns on the only-best display filter, saves it under both preference keys,
     * stores 4 under ITEM_POSITION and redraws the bourse list.
     */
    private void showBestOrdersEnabledMessage() {
        new AlertDialog.Builder(mMainView)
                .setMessage(R.string.fifteen_best_message)
                .setCancelable(true)
                .setPositiveButton(R.string.On, (dialogInterface, i) -> {

                    //УСТАНОВКА ФИЛЬТРА
                    DisplayFilters filters = BourseManager.getInstance().getDisplayFilters();
                    filters.setOnlyBest(true);
                    filters.setEnabled(true);
                    filters.save("DISPLAY_FILTER");
                    filters.save("DISPLAY_FILTER_INDIVIDUAL");
                    filters.update();
                    Prefs.setValue("ITEM_POSITION", 4);
                    BourseManager.getInstance().notifyAdapter();
                })
                .setNegativeButton(R.string.Cancel, null)
                .create()
                .show();
    }

    /**
     * Finds the shared list once. Its layout manager and scroll listener are added only on that
     * first successful lookup, so later calls do not add them again.
     */
    public RecyclerView getMainRecyclerView() {
        if (recyclerView == null) {
            if (mMainView != null) {
                recyclerView = mMainView.findViewById(R.id.rvMainLfist);
            }
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(mMainView));
                recyclerView.addOnScrollListener(getMessageListScrollListener());
            }
        }
        return recyclerView;
    }

    public void setDriverFilter(MobileDriverFilter filter) {
        mDriverFilter = filter;
    }

    public void flashOrderButton() {
        // Looks the button up through SeDiDriverClient.Instance instead of using the cached field;
        // this local variable hides that field.
        RelativeLayout orderButton = SeDiDriverClient.Instance.findViewById(R.id.rlOrderButton);

        if (orderButton == null) {
            return;
        }
        ThemeSelector.FlashingButton(orderButton);
    }

    public void showTaximeterForm() {
        // The form is shown on the main thread, so callers on other threads can use this method.
        AsyncAction.runInMainThread(() -> GetTaximeterForm().showForm());
    }

    public void updateBalance() {
        if (mMainView == null) {
            return;
        }
        // Uses the driver's available balance and the currency from Prefs. GetInstance returns
        // this same object, because the private constructor only builds mInstance.
        String balance = mMainView.getString(R.string.balance_format_1, Utils.toStringWithFormat(Driver.me().getAvailableBalance()), Prefs.getString("CURRENCY"));
        GetInstance().updateBalanceView(balance);
    }

    /**
     * Views are found lazily. The order information line is shown only when both rating colors are
     * present; each color comes without a leading #, so "FF0000" is parsed as "#FF0000".
     */
    public void updateRatingView() {
        if (mMainView == null) {
            return;
        }

        if (tvRating == null) {
            tvRating = mMainView.findViewById(R.id.tvRating);
        }

        if (llRatingLayout == null) {
            llRatingLayout = mMainView.findViewById(R.id.ll_rating_layout);
        }

        DriverRating rating = Driver.me().getRating();

        double value = rating.getMark();
        if (mLinearLayoutOrderInformationLine == null) {
            mLinearLayoutOrderInformationLine = mMainView.findViewById(R.id.llOrderInformationLine);
        }
        String orderTakingRatingColor = rating.getOrderTakingRatingColor();
        String executionOrdersStringColor = rating.getExecutionOrdersRatingColor();
        if (orderTakingRatingColor == null || executionOrdersStringColor == null) {
            if (mLinearLayoutOrderInformationLine != null) {
                mLinearLayoutOrderInformationLine.setVisibility(View.GONE);
            }
        } else {
            if (mLinearLayoutOrderInformationLine != null) {
                mLinearLayoutOrderInformationLine.setVisibility(View.VISIBLE);
            }
            if (mViewExecutionOrderRating == null) {
                mViewExecutionOrderRating = mMainView.findViewById(R.id.v_execution_status);
            }
            if (mViewtakedOrderRating == null) {
                mViewtakedOrderRating = mMainView.findViewById(R.id.v_order_taking_status);
            }
            if (mViewExecutionOrderRating != null) {
                mViewExecutionOrderRating.setBackgroundColor(Color.parseColor("#" + executionOrdersStringColor));
            }

            if (mViewtakedOrderRating != null) {
                mViewtakedOrderRating.setBackgroundColor(Color.parseColor("#" + orderTakingRatingColor));
            }
        }


        if (tvRating != null) {
            // An empty rating format resource clears the rating text instead of formatting the
            // mark.
            if (Application.getContext().getResources().getString(R.string.rating_format).equalsIgnoreCase("")) {
                tvRating.setText("");
            } else {
                tvRating.setText(Utils.fromHtml(mMainView.getString(R.string.rating_format, Utils.toStringWithFormat(value))));
            }

            tvRating.setOnClickListener(v -> showRatingDescriptionDialog(rating));
        }

        if (llRatingLayout != null) {
            // A mark of 0 or less hides the whole rating block while keeping its space.
            llRatingLayout.setVisibility(value <= 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Shows the mark together with the number of marks behind it.
     */
    private void showRatingDescriptionDialog(DriverRating rating) {
        String format1 = mMainView.getString(R.string.rating_desc_format, Utils.toStringWithFormat(rating.getMark()), rating.getMarkCount());

        AlertMessage.show(mMainView, format1);
    }

    public MobileDriverFilter getDriverFilter() {
        return mDriverFilter;
    }

    /**
     * Only the bourse page is redrawn here, and mCurrentPage must already be set.
     */
    public void onConfigurationChanged() {
        if (mCurrentPage.equals(PageType.BoursePage)) {
            showBoursePage();
        }
    }

    /**
     * Static, so the filter set through setDriverFilter is what the bourse menu checks.
     */
    private static MobileDriverFilter mDriverFilter;
    /**
     * Threshold for the auto-filter check in updateDinamicalViews; the count has to be strictly
     * greater.
     */
    private static final int BOURSE_ORDER_COUNT_TO_ENABLE_FILTER = 20;
    /**
     * Created eagerly; the private constructor means this is the only instance.
     */
    private static MainViewManager mInstance = new MainViewManager();
    private DrawerLayout             mDrawerLayout;
    private TextView                 tvRating;
    private LinearLayout             llRatingLayout;
    private LinearLayout             mLinearLayoutOrderInformationLine;
    private View                     mViewExecutionOrderRating;
    private View                     mViewtakedOrderRating;
    /**
     * 0 until SetCurrentLayout runs; showCurrentPage treats 0 as the splash layout.
     */
    private int                      mCurrentLayoutId;
    private Button       btnMenu;
    private RelativeLayout orderButton;
    private RelativeLayout bourseButton;
    private RelativeLayout messageButton;
    private RelativeLayout subscriptionButton;
    private RecyclerView recyclerView;
    private TextView      tvBalanceInfo;
    private ImageView     iv_balance;
    private TextView      tvDriverId;
    private Button        statusButton;
    private TaximeterForm taximeterForm;
    /**
     * Null until the first ShowPage or ShowMessagePage.
     */
    private PageType mCurrentPage;
    private SeDiDriverClient         mMainView;
    private RelativeLayout left_drawer;
    private SlidingMenu              slidingMenu;
    /**
     * Empty until OnTaximeterCostChanged loads it from Prefs.
     */
    private String                   mCurrency = "";
    private TaximeterButtonView taximeterButton;
    /**
     * Kept so the listener can be removed before a new one is added in listViewMessageFooter.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;
    private boolean            filterAutoEnabledShowOnce;
    /**
     * Last toggle position confirmed by the server or by the initialization data, with 0 for On
     * and 1 for Off; failed changes revert to it.
     */
    private int                mOptimalTariffSettingsPosition;

    private MainViewManager() {

    }

    /**
     * Returns the single eagerly created instance; Initialize must be called on it before the
     * screen methods are used.
     */
    public static MainViewManager GetInstance() {
        return mInstance;
    }

}
