package sedi.android.orders;

import android.content.Context;
import android.widget.RelativeLayout;

import ru.dobrimir.driver.R;

import sedi.android.async.AsyncAction;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.utils.AppPermissionHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DateHelper;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.MobileDriverFilter;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationHelper;
import sedi.driverclient.OrderForm;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.TimeFilingCarDialog;
import sedi.driverclient.dialogs.TenderDialog;

/**
 * Static queues of incoming order offers and auctions. At most one offer form and one auction
 * dialog are shown at a time.
 */
public class OrdersOfferManager
{
    /**
     * Must be set through create before any pulse shows a dialog.
     */
    private static Context mContext;
    private static final QueryList<OfferOrder> m_offerQueue = new QueryList<>();
    private static final QueryList<MobileAuction> m_auctionOfferQueue = new QueryList<>();
    /**
     * True while an offer form is being prepared or shown. It blocks further offers.
     */
    public static boolean inProcess = false;
    /**
     * Ids added here are never queued again and are never cleared in this class.
     */
    private static final QueryList<Integer> mIgnoredAuction = new QueryList<>();
    /**
     * Only ever set to false in this class. While true, offers are held back.
     */
    private static boolean m_hideToCompletionOrder = false;
    private static TenderDialog mCustomerAuctionDialog;
    /**
     * True while the distance for the head auction is being computed.
     */
    private static boolean mAuctionInProcess = false;
    private static final Object lock = new Object();

    public static void create(Context context){
        mContext = context;
    }

    /**
     * Duplicates by OrderId are ignored. PulseOffer runs under the lock, and Java monitors are
     * reentrant.
     */
    public static void AddOffer(OfferOrder offerOrder){
        synchronized (lock) {
            if (m_offerQueue.Contains(order -> order.OrderId == offerOrder.OrderId))
                return;

            m_offerQueue.add(offerOrder);
            PulseOffer();
        }
    }

    public static void AddAuctionOffer(MobileAuction auction) {

        synchronized (lock) {

            if (!(m_auctionOfferQueue.Contains(auction1 -> auction1.AuctionId == auction.AuctionId)
                    || mIgnoredAuction.Contains(id -> id == auction.AuctionId))) {
                m_auctionOfferQueue.add(auction);
                PulseAuction();
            }
        }
    }

    public static void AddIgnoredAuctionId(int id){
        synchronized (lock) {
            mIgnoredAuction.add(id);
        }
    }

    /**
     * With SHOW_OFFER_WINDOW outside the bourse page, only the button flashes and the auction
     * stays queued. An auction already known to BourseManager is dropped without a re-pulse.
     */
    private static void PulseAuction() {
        if(MainViewManager.GetInstance().GetTaximeterForm().isShowing()) return;
        if(mCustomerAuctionDialog != null && mCustomerAuctionDialog.isShowing()) return;
        if(mAuctionInProcess) return;
        if(m_auctionOfferQueue.isEmpty()) {
            return;
        }

        if (Prefs.getBool("SHOW_OFFER_WINDOW") && !MainViewManager.GetInstance().isBoursePage()) {
            RelativeLayout rlBourseButton = (RelativeLayout) SeDiDriverClient.Instance.findViewById(R.id.rlBourseButton);
            ThemeSelector.FlashingButton(rlBourseButton);
        }
        else {
            MobileAuction auction = m_auctionOfferQueue.FirstOrDefault();
            if(auction == null) return;
            if(!BourseManager.getInstance().containsOrderById(auction.AuctionId)) {
                BourseOrderInfo orderInfo =  auction.toBourseOrder();
                mAuctionInProcess = true;
                orderInfo.updateDistance(BourseManager.getInstance().getOsmr(), result -> AsyncAction.runInMainThread(() -> {
                    mAuctionInProcess = false;
                    NotificationHelper.getInstance().auctionNotification(auction.Description);
                    mCustomerAuctionDialog = new TenderDialog(mContext, orderInfo);
                    mCustomerAuctionDialog.show();
                    // Dequeued only after the dialog is shown.
                    Remove(auction.AuctionId);
                }));
            } else {
                m_auctionOfferQueue.remove(auction);
            }
        }
    }

    /**
     * Shows the head offer. Offers already known to BourseManager are dropped, and the next one is
     * tried right away.
     */
    private static void PulseOffer ()
    {
        if(MainViewManager.GetInstance().GetTaximeterForm().isShowing()) return;
        if(m_hideToCompletionOrder) return;
        if(inProcess || TimeFilingCarDialog.isShowing) return;
        if(m_offerQueue.size() == 0) return;
        if (Prefs.getBool("SHOW_OFFER_WINDOW") && !MainViewManager.GetInstance().isBoursePage()) {
            RelativeLayout rlBourseButton = (RelativeLayout) SeDiDriverClient.Instance.findViewById(R.id.rlBourseButton);
            ThemeSelector.FlashingButton(rlBourseButton);
        } else {
            OfferOrder offer = m_offerQueue.FirstOrDefault();
            if(offer == null) return;


            if(!BourseManager.getInstance().containsOrderById(offer.OrderId)) {
                inProcess = true;
                offer.WasNotise = true;
                BourseOrderInfo orderInfo = offer.toBourserOrder();
                Context context = mContext;
                // With overlay permission, the form is built on the application context.
                if (isAlertWindowEnabled(context)) {
                    context = context.getApplicationContext();
                }

                final Context finalContext = context;

                orderInfo.updateDistance(BourseManager.getInstance().getOsmr(), result -> {
                    MobileDriverFilter filter = MainViewManager.GetInstance().getDriverFilter();
                    // With a max distance of 5 and a result of 7, a Rush offer is dropped. A
                    // result of 0 always shows it. No re-pulse follows, so the next offer waits
                    // for the next Pulse.
                    if (orderInfo.getOrderType().equals(OrderType.Rush) && result > 0 && filter != null && filter.getMaxDistanceToOrder() > 0 && filter.getMaxDistanceToOrder() < result) {
                        Remove(offer.OrderId);
                        inProcess = false;
                    }else {
                        try {
                            OrderForm dlg = new OrderForm(finalContext, orderInfo, offer.HideOffer);
                            // Dismiss and cancel both release inProcess and show the next offer.
                            dlg.setOnDismissListener(dialog -> {
                                inProcess = false;
                                synchronized (lock) {
                                    PulseOffer();
                                }
                            });
                            dlg.setOnCancelListener(dialog -> {
                                inProcess = false;
                                synchronized (lock) {
                                    PulseOffer();
                                }
                            });
                            dlg.show();
                            Remove(offer.OrderId);
                            boolean absoluty = offer.Type == OrderType.Preliminary;
                            boolean isToday = DateHelper.isToday(Utils.getTextByKey(offer.OfferOrderMessage, 4));
                            NotificationHelper.getInstance().orderNotification(offer.OfferOrderMessage, absoluty, isToday, offer.getProviderType());
                        } catch (Exception ex) {
                            LogUtil.log(ex);
                            Remove(offer.OrderId);
                            inProcess = false;
                            synchronized (lock) {
                                PulseOffer();
                            }
                        }
                    }
                });
            } else {
                m_offerQueue.remove(offer);
                PulseOffer();
            }
        }
    }

    public  static void Pulse() {
        synchronized (lock) {
            PulseAuction();
            PulseOffer();
        }
    }

    /**
     * An id is removed from both queues.
     */
    public static void Remove (int id)  {
        synchronized (lock) {
            QueryList<OfferOrder> remove_list = m_offerQueue.Where(order -> order.OrderId == id);
            if (!remove_list.isEmpty())
                m_offerQueue.removeAll(remove_list);

            QueryList<MobileAuction> remove_auction_list = m_auctionOfferQueue.Where(auction -> auction.AuctionId == id);
            if (!remove_auction_list.isEmpty())
                m_auctionOfferQueue.removeAll(remove_auction_list);
        }
    }
    public static void RemoveAllOffer()
    {
        synchronized (lock) {
            m_offerQueue.clear();
            m_auctionOfferQueue.clear();
        }
    }

    /**
     * Keeps only offers whose id is listed, so an empty array drops all offers. Remove also drops
     * auctions sharing a removed offer's id.
     */
    public static void RemoveAllExceptedIds(int[] ids){
        synchronized (lock) {
            QueryList<Integer> list = new QueryList<>();
            for (int id : ids) {
                list.add(id);
            }
            QueryList<OfferOrder> remove_list = m_offerQueue.Where(order -> !list.Contains(exceptedId -> order.OrderId == exceptedId));
            if (!remove_list.isEmpty()) {
                for (OfferOrder offerOrder : remove_list) {
                    Remove(offerOrder.OrderId);
                }
            }
        }
    }

    public static void ShowHideOffer(){
        m_hideToCompletionOrder = false;
        Pulse();
    }

    public synchronized static void CloseLastOffer() {
        m_hideToCompletionOrder = false;
        Pulse();
    }

    private static boolean isAlertWindowEnabled(Context context) {
        return  !AppPermissionHelper.isExcludeAlertWindowDevice() &&
                Prefs.getBool("PROPERTY_SHOW_ORDER_ABOVE_OTHER_WINDOWS") &&
                AppPermissionHelper.systemAlertPermissionIsEnabled(context);
    }

    /**
     * Returns the live queue, not a copy.
     */
    public static QueryList<OfferOrder> GetAllOffers()
    { return m_offerQueue; }

}
