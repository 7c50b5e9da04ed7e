/*
 * Singleton that holds the bourse orders and auctions shown by RVBourseAdapter and keeps them in
 * step with server pushes. Incoming OfferOrder and MobileAuction objects are turned into
 * BourseOrderInfo and sent through addOrder. addOrder either replaces a matching entry or, after
 * an asynchronous distance lookup through SediOsrmManager, puts a new one at the head of the list.
 * Removals broadcast REMOVE_ORDER_ACTION or REMOVE_AUCTION_ACTION before the entries leave the
 * list, and every change ends in notifyAdapter. initialize must run first, because adding and
 * removing use the OSRM and broadcast managers it creates.
 */
package sedi.android.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.ArrayUtils;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.geo_location.SediOsrmManager;
import sedi.android.media.MediaHelper;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.AuctionType;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.objects.Driver;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.save_data_helpers.MobileOrderSaveHelper;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PageType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.RVBourseAdapter;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.SeDiDriverClient;

/**
 * Keeps the bourse order list that RVBourseAdapter is built over. mSyncObject guards reads and the
 * queued changes. Most list edits run later on the main thread, under the lock.
 */
public class BourseManager {

    /**
     * Actions of the local broadcasts. The two remove actions carry the affected id in the "ID"
     * extra.
     */
    public static final String ORDER_CHANGE_ACTION = "ORDER_CHANGE_ACTION";
    public static final String REMOVE_ORDER_ACTION = "REMOVE_ORDER_ACTION";
    public static final String REMOVE_AUCTION_ACTION = "REMOVE_AUCTION_ACTION";

    private static BourseManager mInstance = new BourseManager();
    /**
     * Incremented inside the lock in the private addOrder, so each inserted entry gets the next
     * number starting from 0. It is never reset.
     */
    private static int mInternalIdCounter;

    // Список заказов на бирже
    private QueryList<BourseOrderInfo> mBourseOrders;
    /**
     * The adapter wraps this same list instance, which is why setOrders refills the list instead
     * of replacing it.
     */
    private RVBourseAdapter mBourseAdapter;

    private LocalBroadcastManager mBroadcastManager;
    private SediOsrmManager mOsmrManager;
    private DisplayFilters mDisplayFilters;

    /**
     * Starts false and is cleared by setReadOrderFlag. hasNewOrder only acts while it is true.
     */
    private boolean mHasNonReadOrderFlag;
    private final Object mSyncObject;

    public BourseManager() {
        mBourseOrders = new QueryList<>();
        mBourseAdapter = new RVBourseAdapter(mBourseOrders);
        mHasNonReadOrderFlag = false;
        mSyncObject = new Object();
    }

    public static BourseManager getInstance() {
        return mInstance;
    }

    /**
     * Must run before addOrder, removeOrder or notifyAdapter, which use both managers created
     * here.
     */
    public void initialize(Context context) {
        mOsmrManager = new SediOsrmManager(context, true);
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void addOrder(BourseOrderInfo order, Callback callback) {
        if (order == null)
            return;

        // An entry matches only when the auction id, the order id and the external flag are all
        // equal. The lookup reads the list without taking mSyncObject.
        BourseOrderInfo localBourseOrder = mBourseOrders.FirstOrDefault(localOrder -> (localOrder.GetAuctionID() == order.GetAuctionID() &&
                localOrder.getOrderId() == order.getOrderId() && localOrder.isExternalOrder() == order.isExternalOrder()));

        if (localBourseOrder == null) {
            // This callback runs once the distance is known, possibly after other orders have
            // arrived. That is why the id is checked again before inserting.
            order.updateDistance(mOsmrManager, distance -> {
                MobileDriverFilter filter = MainViewManager.GetInstance().getDriverFilter();
                // Rush orders farther than the driver filter's limit are dropped. For example, a
                // limit of 5 and a distance of 7 gives 5 < 7, so the order is skipped. A distance
                // of 0 or less, or a limit of 0, means no check is made.
                if (order.getOrderType().equals(OrderType.Rush)
                        && distance > 0
                        && filter != null && filter.getMaxDistanceToOrder() > 0
                        && filter.getMaxDistanceToOrder() < distance)
                    return;

                // Проверяем еще раз для верности, если за время рассчета расстояни пришел нужный заказ
                if (containsOrderById(order.getOrderId()))
                    return;

                addOrder(order, callback, distance);
            });
        } else {
            setOrder(order, localBourseOrder);
        }
    }

    /**
     * Copies the fields kept only locally from the old entry to the incoming one, so a server
     * refresh does not lose them: visibility, the staked flag, the distance, and the fixed-cost
     * flag. The fixed-cost flag is forced true for GeneralOrder.
     */
    private void setOrder(BourseOrderInfo order, BourseOrderInfo localBourseOrder) {
        // Сохраняем данные о зарезервированых заказах
        order.VisibleOnBourseList = localBourseOrder.VisibleOnBourseList;
        order.setTakeFixedCost(localBourseOrder.GetTakeFixedCost() || order.GetBourseOrderType() == BourseOrderType.GeneralOrder);
        order.SetStakedGreenOrder(localBourseOrder.IsStakedGreenOrder());
        order.setDistanceToOrder(localBourseOrder.getDistanceToOrder());

        AsyncAction.runInMainThread(() -> {
            try {
                synchronized (mSyncObject) {
                    // The index is looked up again on the main thread because the list may have
                    // changed since. If the old entry was removed in the meantime, the update is
                    // dropped.
                    int index = mBourseOrders.indexOf(localBourseOrder);
                    if (index < 0)
                        return;

                    // Удаляем старый заказ (заказы могут различаться)
                    // и добавляем новый
                    mBourseOrders.set(index, order);

                    notifyAdapter();
                }
            } catch (Exception error) {
                LogUtil.log(error);
            }
        });
    }

    /**
     * The callback runs inside the lock before the insert. containsOrderById and
     * containsAuctionById can lock again because Java monitors are reentrant, and they still see
     * the list without the new entry.
     */
    private void addOrder(BourseOrderInfo order, Callback callback, Double distance) {
        try {
            synchronized (mSyncObject) {
                if (callback != null)
                    callback.action();

                order.setInternalId(mInternalIdCounter++);
                // Добавляем
                mBourseOrders.add(0, order);

                notifyAdapter();
            }
        } catch (Exception error) {
            LogUtil.log(error);
        }
    }

    /**
     * The callback sends a notification only for an order that is not yet listed, has an
     * OrderTime, and has WasNotise false.
     */
    public void addOrder(OfferOrder order) {

        try {
            BourseOrderInfo bourseOrder = order.toBourserOrder();

            addOrder(bourseOrder, () -> {
                // Если уже такой заказ присутствует на бирже, ничего не делаем
                if (!containsOrderById(order.OrderId)
                        && order.OrderTime != null
                        && !order.WasNotise) {

                    boolean isPreliminaryOrder = order.Type == OrderType.Preliminary;
                    // The text under key 4 of the offer message is passed to DateHelper.isToday to
                    // pick the notification variant.
                    boolean isTodayOrder = (DateHelper.isToday(Utils.getTextByKey(order.OfferOrderMessage, 4)));

                    NotificationHelper.getInstance().orderNotification(order.OfferOrderMessage, isPreliminaryOrder, isTodayOrder,
                            bourseOrder.getProviderType());
                }
            });

            // Boolean.valueOf gives true only for "true" in any case; null or any other text gives
            // false. The page switch does not wait for the asynchronous insert.
            if (Boolean.valueOf(Prefs.getString("AUTO_MOVE_BOURSE_PAGE"))) {
                MainViewManager.GetInstance().ShowPage(PageType.BoursePage);
            }
        } catch (Exception error) {
            ToastHelper.ShowError(177, error.getMessage());
        }
    }

    /**
     * Ids below 1 are ignored. Non-external orders are also dropped from OrdersOfferManager. The
     * matching entries are captured now and removed as those exact objects later on the main
     * thread.
     */
    public void removeOrder(final int orderId, final boolean isExternalOrder) {
        if (orderId < 1)
            return;

        synchronized (mSyncObject) {
            try {
                // The broadcast is sent off the calling thread, and it goes out whether or not the
                // order is listed.
                AsyncAction.run(() -> mBroadcastManager.sendBroadcast(new Intent(REMOVE_ORDER_ACTION).putExtra("ID", orderId)));

                if (!isExternalOrder)
                    OrdersOfferManager.Remove(orderId);

                QueryList<BourseOrderInfo> localOrders = mBourseOrders.Where(localOrder -> localOrder.getOrderId() == orderId && localOrder.isExternalOrder() == isExternalOrder);

                if (localOrders.size() > 0) {
                    AsyncAction.runInMainThread(() -> {
                        synchronized (mSyncObject) {
                            mBourseOrders.removeAll(localOrders);
                            notifyAdapter();
                        }
                    });
                }
            } catch (Exception error) {
                ToastHelper.showError(138, error);
            }
        }
    }

    public void removeAuction(final int auctionId) {
        // Ids of 0 or below are ignored. Every entry carrying this auction id is captured, then
        // removed one by one on the main thread.
        if (auctionId <= 0)
            return;

        synchronized (mSyncObject) {
            try {
                AsyncAction.run(() -> mBroadcastManager.sendBroadcast(new Intent(REMOVE_AUCTION_ACTION).putExtra("ID", auctionId)));

                QueryList<BourseOrderInfo> localAuctions = mBourseOrders.Where(localOrder -> localOrder.GetAuctionID() == auctionId);

                if (localAuctions != null) {
                    AsyncAction.runInMainThread(() -> {
                        synchronized (mSyncObject) {
                            for (BourseOrderInfo auction : localAuctions)
                                mBourseOrders.remove(auction);

                            notifyAdapter();
                        }
                    });
                }
            } catch (Exception error) {
                ToastHelper.showError(136, error);
            }
        }
    }

    public BourseOrderInfo getOrderById(int orderId) {
        synchronized (mSyncObject) {
            // Returns the first entry with this order id, or null.
            return mBourseOrders.FirstOrDefault(localOrder -> localOrder.getOrderId() == orderId);
        }
    }

    private boolean containsAuctionById(final int auctionId) {
        synchronized (mSyncObject) {
            return mBourseOrders.Contains(order -> order.GetAuctionID() == auctionId);
        }
    }

    public boolean containsOrderById(final int orderId) {
        synchronized (mSyncObject) {
            return mBourseOrders.Contains(order -> order.getOrderId() == orderId);
        }
    }

    // Удаление всех заказов (кроме электронных, т.е. бывших заказов)
    public void removeAllOrders() {
        synchronized (mSyncObject) {
            // Keeps external orders and every type other than BourseOrder and GeneralOrder. Each
            // match goes through removeOrder, so each one sends its own broadcast and queues its
            // own removal.
            QueryList<BourseOrderInfo> localOrders = mBourseOrders.Where(order -> {
                return (order.GetBourseOrderType() == BourseOrderType.BourseOrder
                        || order.GetBourseOrderType() == BourseOrderType.GeneralOrder)
                        && !order.isExternalOrder();
            });

            for (BourseOrderInfo order : localOrders)
                removeOrder(order.getOrderId(), false);
        }
    }

    public void removeAllExternalOrders() {
        synchronized (mSyncObject) {
            // Removed with the external flag set, so removeOrder leaves OrdersOfferManager alone.
            QueryList<BourseOrderInfo> localOrders = mBourseOrders.Where(order -> order.isExternalOrder());

            for (BourseOrderInfo order : localOrders)
                removeOrder(order.getOrderId(), true);
        }
    }

    /**
     * Example: with exceptions [5, 7] and non-external bourse orders 3, 5 and 9, orders 3 and 9
     * are removed. The same type and external filters as removeAllOrders apply.
     */
    public void removeAllExceptOrderIds(int[] exceptOrderIds) {
        QueryList<Integer> exceptOrderIdsQuery = new QueryList<Integer>(ArrayUtils.toObject(exceptOrderIds));

        synchronized (mSyncObject) {
            QueryList<BourseOrderInfo> localOrdres = mBourseOrders.Where(order -> {
                return (order.GetBourseOrderType() == BourseOrderType.BourseOrder ||
                        order.GetBourseOrderType() == BourseOrderType.GeneralOrder) &&
                        !order.isExternalOrder() && !exceptOrderIdsQuery.Contains(orderId -> order.getOrderId() == orderId);
            });

            for (BourseOrderInfo order : localOrdres)
                removeOrder(order.getOrderId(), false);
        }
    }

    public void removeAllExternalOrdersExceptOrderIds(int[] exceptOrderIds) {
        QueryList<Integer> exceptOrderIdsQuery = new QueryList<Integer>();
        for (int id : exceptOrderIds)
            exceptOrderIdsQuery.add(id);

        synchronized (mSyncObject) {
            // Only external orders are considered; ids in exceptOrderIds are kept.
            QueryList<BourseOrderInfo> externalOrders = mBourseOrders.Where(order -> order.isExternalOrder() &&
                    !exceptOrderIdsQuery.Contains(orderId -> order.getOrderId() == orderId));

            for (BourseOrderInfo externalOrder : externalOrders)
                removeOrder(externalOrder.getOrderId(), true);
        }
    }

    public void removeExternalOrders(int[] orderIds) {
        try {

            for (int orderId : orderIds) {
                // The offer is removed here explicitly because removeOrder skips
                // OrdersOfferManager for external orders. An exception stops the loop, and later
                // ids are left untouched.
                OrdersOfferManager.Remove(orderId);

                removeOrder(orderId, true);
            }
        } catch (Exception ex) {
            ToastHelper.ShowError(182, ex.getMessage());
        }
    }

    // Перерисовка списка
    public void notifyAdapter() {
        synchronized (mSyncObject) {
            if (mBourseAdapter == null)
                return;

            // Filtering with an empty string reapplies the adapter's current filter. The callback
            // refreshes the dynamic views when filtering ends.
            mBourseAdapter.getFilter().filter("", count -> MainViewManager.GetInstance().updateDinamicalViews());

            mBroadcastManager.sendBroadcast(new Intent(ORDER_CHANGE_ACTION));
        }
    }

    public BourseOrderInfo[] getAllOrders() {
        synchronized (mSyncObject) {
            // Returns a new array sorted by order id, highest first. The elements are the same
            // objects as in the list.
            return mBourseOrders.OrderByDescending(BourseOrderInfo::getOrderId).toArray(new BourseOrderInfo[mBourseOrders.size()]);
        }
    }

    public BourseOrderInfo[] getAllOrders(boolean visible) {
        synchronized (mSyncObject) {
            // Only entries whose VisibleOnBourseList equals the argument are returned, in the same
            // descending order.
            QueryList<BourseOrderInfo> localBourseOrders = mBourseOrders.Where(order -> order.VisibleOnBourseList == visible);

            return localBourseOrders.OrderByDescending(BourseOrderInfo::getOrderId)
                    .toArray(new BourseOrderInfo[localBourseOrders.size()]);
        }
    }

    // Сохраняем заказы в файл
    private void saveOrdersInFile() {
        // Persistence is handed to MobileOrderSaveHelper, keyed by the current driver's id.
        MobileOrderSaveHelper.Save(Driver.me().getDriverId());
    }

    // Уведомление о новом заказе
    public void hasNewOrder() {
        // Если новый заказ не был прочтен
        if (mHasNonReadOrderFlag) {
            // Looks the button up in the main activity and does nothing if the current layout
            // lacks it.
            RelativeLayout btnBourse = SeDiDriverClient.Instance.findViewById(R.id.rlBourseButton);

            if (btnBourse == null)
                return;

            ThemeSelector.FlashingButton(btnBourse);
        }
    }

    // Устанавливаем флаг прочтения
    public void setReadOrderFlag() {
        mHasNonReadOrderFlag = false;
    }

    public void setVisibilityOrderById(final int orderId, final boolean isVissible) {
        synchronized (mSyncObject) {
            // Matches either the order id or the auction id, so an auction can be hidden by its
            // own id. The flag change and refresh both run on the main thread.
            BourseOrderInfo order = mBourseOrders.FirstOrDefault(localOrder -> (localOrder.getOrderId() == orderId || localOrder.GetAuctionID() == orderId));

            if (order == null)
                return;

            AsyncAction.runInMainThread(() -> {
                order.VisibleOnBourseList = isVissible;
                notifyAdapter();
            });
        }
    }

    public void setVisibilityAllOrder(boolean isVissible) {
        synchronized (mSyncObject) {
            if (mBourseOrders == null || mBourseOrders.size() < 1)
                return;

            // The flags change immediately under the lock; only the refresh is deferred to the
            // main thread.
            for (BourseOrderInfo order : mBourseOrders)
                order.VisibleOnBourseList = isVissible;

            AsyncAction.runInMainThread(() -> notifyAdapter());
        }
    }

    public Integer[] getBourseOrderIds() {
        synchronized (mSyncObject) {
            // External orders are left out.
            QueryList<Integer> orderIds = mBourseOrders.Where(order -> !order.isExternalOrder()).Select(order -> order.getOrderId());
            return orderIds.toArray(new Integer[orderIds.size()]);
        }
    }

    public void removeGreenOrder(int orderId) {
        // Removal is queued first, then the message naming the order id is shown on the main
        // thread.
        removeOrder(orderId, false);

        AsyncAction.runInMainThread(() -> {
            MessageBox.show(String.format(Application.getInstance().getString(R.string.mag_GreenOrderSendOtherDriver), orderId), null);
        });
    }

    // Загрузка пропущенных заказов
    public void requestMissingOrders(int[] orderIds) {
        synchronized (mSyncObject) {
            if (orderIds == null || orderIds.length < 1)
                return;

            QueryList<Integer> query = new QueryList<>();
            for (int orderId : orderIds)
                query.add(orderId);

            // Example: for ids [1, 2, 3], if 1 is listed and 2 is already an offer, only [3] is
            // fetched.
            QueryList<Integer> missingOrderIds = query
                    .Where(orderId -> !mBourseOrders.Contains(o -> o.getOrderId() == orderId))
                    .Where(orderId -> !OrdersOfferManager.GetAllOffers().Contains(o -> o.OrderId == orderId));

            if (missingOrderIds.isEmpty())
                return;

            fillBourseOrders(missingOrderIds.toArray(new Integer[missingOrderIds.size()]));
        }
    }

    public void fillBourseOrders(Integer[] loadOrderIds) {
        // Загружаем следующую порцию заказов (до 20 заказов)
        try {

            // Requests a batch of at most 20. Each returned offer goes through
            // addOrder(OfferOrder), and one failed offer is reported without stopping the rest.
            ServerProxy.GetInstance().LoadBourseOrderOffers(20, loadOrderIds, (error, offerOrders) -> {
                if (error != null) {
                    ToastHelper.showError(187, error);
                    return;
                }

                if (offerOrders == null || offerOrders.length < 1)
                    return;

                for (OfferOrder offerOrder : offerOrders) {
                    try {
                        BourseManager.getInstance().addOrder(offerOrder);
                    } catch (Exception error1) {
                        ToastHelper.showError(188, error1);
                    }
                }
            });
        } catch (Exception error) {
            ToastHelper.ShowError(189, error.getMessage());
        }
    }

    public void fillAuctions() {
        try {
            // Asks for up to 10 auctions and feeds each one through addAuction.
            ServerProxy.GetInstance().LoadAuctions(10, (error, auctions) -> {
                if (error != null) {
                    ToastHelper.showError(184, error);
                    return;
                }

                if (auctions == null || auctions.length < 1)
                    return;

                for (MobileAuction auction : auctions)
                    BourseManager.getInstance().addAuction(auction);
            });
        } catch (Exception error) {
            ToastHelper.ShowError(186, error.getMessage());
        }
    }

    public void onOrderReceived(OfferOrder offerOrder) {

        try {
            boolean containsOrder = BourseManager.getInstance().containsOrderById(offerOrder.OrderId);

            // Adds the order to the list if auto-add is on, the order is already listed, or the
            // server flags it as a bourse order. Independently, it becomes an offer unless
            // HideOffer is set, so both can happen.
            if (Prefs.getBool("AUTOADD_ON_LIST") || containsOrder || offerOrder.IsBourseOrder) {
                BourseManager.getInstance().addOrder(offerOrder);
            }

            if (!offerOrder.HideOffer)
                OrdersOfferManager.AddOffer(offerOrder);
        } catch (Exception e) {
            ToastHelper.showError(215, e);
        }
    }

    public void addAuction(MobileAuction mobileAuction) {
        try {
            BourseOrderInfo auction = mobileAuction.toBourseOrder();

            // BiddingDown auctions never enter the list. They become offers only if the driver has
            // not yet made one.
            if (mobileAuction.AuctionType_2 == AuctionType.BiddingDown) {
                if (!mobileAuction.WasOfferFromDriver)
                    OrdersOfferManager.AddAuctionOffer(mobileAuction);

                return;
            }

            // The callback runs before the insert, so the notification is skipped when another
            // entry with this auction id is already listed.
            addOrder(auction, () -> {
                // Если уже есть такой аукцион, ничего не делаем
                if (containsAuctionById(mobileAuction.AuctionId))
                    return;

                NotificationHelper.getInstance().auctionNotification(mobileAuction.Description);
            });

            // The sound plays only when the driver takes part, the preference is on, and the
            // driver has made no offer.
            if (mobileAuction.TakingPart && Prefs.getBool("AUCTION_NOTIFICATION") && !mobileAuction.WasOfferFromDriver)
                MediaHelper.GetInstance().playMedia(R.raw.notbestprice);

            // Если разрешено изменять вкладку
            if (Prefs.getBool("AUTO_MOVE_BOURSE_PAGE")) {
                MainViewManager.GetInstance().ShowPage(PageType.BoursePage);
            }
        } catch (Exception error) {
            ToastHelper.ShowError(176, error.getMessage());
        }
    }

    public RVBourseAdapter getAdapter() {
        return mBourseAdapter;
    }

    public DisplayFilters getDisplayFilters() {
        // Created and loaded on the first call, then reused.
        if (mDisplayFilters == null) {
            mDisplayFilters = new DisplayFilters();
            mDisplayFilters.update();
        }

        return mDisplayFilters;
    }

    public SediOsrmManager getOsmr() {
        return mOsmrManager;
    }

    public void updateOsmrUri(String uri) {
        if (mOsmrManager != null)
            mOsmrManager.updateUri(uri);
    }

    public void setOrders(QueryList<BourseOrderInfo> orders) {
        synchronized (mSyncObject) {
            // The contents are replaced in place so the adapter keeps the list it was built with.
            mBourseOrders.clear();
            mBourseOrders.addAll(orders);
            notifyAdapter();
        }
    }

    public int getAdapterItemCount() {
        // Returns 0 when there is no adapter.
        return (mBourseAdapter == null ? 0 : mBourseAdapter.getItemCount());
    }
}
