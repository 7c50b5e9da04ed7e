/*
 * Builds the driver's side menu inside a DrawerLayout that opens from the end edge. The
 * constructor inflates the menu layout into the given container and wires every item to one shared
 * click handler. openMenu then sets each item's visibility from the build type, the driver's
 * dispatcher role and the tariff settings before opening the drawer. A click starts the matching
 * screen or action, then closes the drawer if it is open.
 */
package sedi.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.DriverOptimalTariffSettings;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.objects.Driver;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.GroupingActivity.GroupingActivity;
import sedi.driverclient.activities.PaymentWebActivity;
import sedi.driverclient.activities.additionality.AdditionalActivity;
import sedi.driverclient.activities.bonus_activity.Bonus_Activity;
import sedi.driverclient.activities.browser_activity.BrowserActivity;
import sedi.driverclient.activities.loyalty_activity.LoyaltyActivity;
import sedi.driverclient.activities.partner_program_activity.PartnerProgramActivity;
import sedi.driverclient.activities.settings.SettingActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionListActivity;

public class SlidingMenu extends RelativeLayout
{
	/**
	 * One listener serves all items and picks the action by the clicked view's id.
	 */
	private EventHandler	eventHandler = new EventHandler();
	private Activity activity;
	private RelativeLayout viewMenu;
	private LinearLayout menu_charge_balance;
	private LinearLayout menu_register_order;
	private LinearLayout menu_user_center;
	private LinearLayout menu_additionally;
	private LinearLayout menu_partner_programm;
	private LinearLayout menu_update_order;
	private LinearLayout menu_settings;
	private LinearLayout menu_loyalty;
	private LinearLayout menu_help;
	private LinearLayout menu_change_user;
	private LinearLayout menu_exit;
	private LinearLayout menu_subscription;
	private LinearLayout menu_bonus;
	private DrawerLayout mDrawerLayout;
	
	/**
	 * This constructor inflates nothing and leaves the activity, drawer and item fields null, so
	 * only the three-argument constructor yields a working menu.
	 */
	public SlidingMenu(Context context){super(context);}
	
	public SlidingMenu(Context context, RelativeLayout viewMenu, DrawerLayout mDrawerLayout)
	{
		super(context);
		
		// The context must be an Activity, since items start screens through it; any other Context
		// fails this cast.
		activity = (Activity) context;
		this.viewMenu = viewMenu;
		this.mDrawerLayout = mDrawerLayout;
		
		// With attachToRoot true the layout is added to viewMenu and viewMenu itself is returned,
		// so the items are looked up inside it.
		View view = LayoutInflater.from(context).inflate(R.layout.main_menu_layout, viewMenu, true);

		initializeMenu(view);
	}	
	
	public boolean menuIsOpen()
	{
		// The menu sits on the end edge, the same gravity that openMenu and closeMenu use.
		return this.mDrawerLayout.isDrawerOpen(Gravity.END);
	}
	
	/**
	 * Sets the starting visibility of the items; openMenu resets most of these flags every time
	 * the drawer is opened.
	 */
	private void initializeMenu(View view)
	{
		LogUtil.log(1, "initializeMenu() -> View tag: " + view.getTag());
		
		menu_charge_balance = (LinearLayout)view.findViewById(R.id.menu_charge_balance);
		menu_charge_balance.setOnClickListener(eventHandler);
		
		menu_user_center = (LinearLayout)view.findViewById(R.id.menu_user_center);
		menu_user_center.setOnClickListener(eventHandler);
		
		menu_update_order = (LinearLayout)view.findViewById(R.id.menu_update_order);
		menu_update_order.setOnClickListener(eventHandler);
		menu_update_order.setVisibility(Application.isBuildType(BuildTypes.LiveTaxi) ? GONE : VISIBLE);
		
		menu_additionally = (LinearLayout)view.findViewById(R.id.menu_additionally);
		menu_additionally.setOnClickListener(eventHandler);
		menu_additionally.setVisibility( Application.isBuildType(BuildTypes.SeDi) ? VISIBLE : GONE );
		
		// At construction, a driver who is not fully authorized has Additional hidden whatever the
		// build type.
		if(!SeDiDriverClient.IsFullAuthorized) menu_additionally.setVisibility(View.GONE);
		
		menu_partner_programm = (LinearLayout)view.findViewById(R.id.menu_partner_programm);
		menu_partner_programm.setOnClickListener(eventHandler);
		
		menu_subscription = (LinearLayout)view.findViewById(R.id.menu_subscription);
		menu_subscription.setOnClickListener(eventHandler);

		menu_register_order = (LinearLayout)view.findViewById(R.id.menu_register_order);
		menu_register_order.setOnClickListener(eventHandler);
		
		menu_settings = (LinearLayout)view.findViewById(R.id.menu_settings);
		menu_settings.setOnClickListener(eventHandler);
		menu_loyalty = (LinearLayout)view.findViewById(R.id.menu_loyalty);
		menu_loyalty.setOnClickListener(eventHandler);
		
		menu_help = (LinearLayout)view.findViewById(R.id.menu_help);
		menu_help.setOnClickListener(eventHandler);
		menu_help.setVisibility( Application.isBuildType(BuildTypes.LiveTaxi) ? GONE : VISIBLE);
		
		// Runs after the per-item settings above, so for the two build types tested here it
		// overrides them and hides Help and Additional.
		if( Application.isBuildType(BuildTypes.ServiceDirect) || Application.isBuildType(BuildTypes.LiveTaxi) )
		{
			menu_help.setVisibility( View.GONE );
			menu_additionally.setVisibility( View.GONE);
		}
		
		menu_change_user = (LinearLayout)view.findViewById(R.id.menu_change_user);
		menu_change_user.setOnClickListener(eventHandler);
		
		menu_exit = (LinearLayout)view.findViewById(R.id.menu_exit);
		menu_exit.setOnClickListener(eventHandler);
		
		menu_bonus = (LinearLayout)view.findViewById(R.id.menu_bonus_user);
		menu_bonus.setOnClickListener(eventHandler);
	}
	
	
	private class EventHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.menu_update_order:
					// Without a server connection the refresh is skipped, but break only leaves
					// the switch, so actionAfterClick still closes the drawer.
					if(!checkConnect()) break;
					
					// Refreshes orders, then the order list and auctions from BourseManager,
					// inside AsyncAction.run; the lambda returns null because no result is used.
					AsyncAction.run(() ->
					{
						SeDiDriverClient.Instance.updateOrders(true);
						BourseManager.getInstance().fillBourseOrders(null);
						BourseManager.getInstance().fillAuctions();
						
						return null;
					});
					break;

				case R.id.menu_bonus_user:
					startNewActivity(Bonus_Activity.class);
					break;

				case R.id.menu_register_order:
					// A stored API key skips the server request. When it is empty, the group key
					// is fetched, saved to prefs and used for the order registration URL, so later
					// clicks reuse it.
					String key = Prefs.getString("API_KEY");
					Driver driver = Driver.me();
					if(TextUtils.isEmpty(key)){
						ServerProxy.GetInstance().GetGroupApiKey(activity, Driver.me().getGroupId(), (result) ->
						{
							Prefs.setValue("API_KEY", result);
							activity.startActivity(BrowserActivity.getIntent(activity, BrowserActivity.getOrderRegisterUrl(result, driver)));
						});
					}else{
						activity.startActivity(BrowserActivity.getIntent(activity, BrowserActivity.getOrderRegisterUrl(key, driver)));
					}
					break;
					
				case R.id.menu_partner_programm:
					startNewActivity(PartnerProgramActivity.class);
					break;
				case R.id.menu_subscription:
					startNewActivity(SubscriptionListActivity.class);
					break;
					
				case R.id.menu_additionally:
					startNewActivity(AdditionalActivity.class);
					break;
					
				case R.id.menu_settings:
					startNewActivity(SettingActivity.class);
					break;
				
				case R.id.menu_loyalty:
					// In any other build type this click does nothing, and openMenu hides the item
					// there as well.
					if(Application.isBuildType(BuildTypes.Taxphone))
						activity.startActivity(LoyaltyActivity.getIntent(activity));
					break;
					
				case R.id.menu_help:
					showGroupingActivity("HELP");
					break;
					
				case R.id.menu_change_user:
					
					try
					{
						// On first authorization the user is changed at once without asking;
						// otherwise a confirmation box calls tryChangeUser only on OK. The break
						// inside try leaves the switch.
						if(SeDiDriverClient.IsFirstAuthorization)
						{
							SeDiDriverClient.Instance.tryChangeUser();
							break;
						}
						
						MessageBox.show(SeDiDriverClient.Instance.getString(R.string.ChangeUserQuery),
								 null,
								 new UserChoiseListener(){
									 @Override
									 public void OnOkClick()
									 {
										 SeDiDriverClient.Instance.tryChangeUser();
										 super.OnOkClick();										
									 }
								 }, true);						
						
					} catch (Exception ex){
						ToastHelper.showError(211, ex);
						ex.printStackTrace();
					}
					
					break;
					
				case R.id.menu_exit:
					SeDiDriverClient.Instance.tryExit();
					break;
					
				case R.id.menu_charge_balance:
					startNewActivity(PaymentWebActivity.class);
					break;
					
				case R.id.menu_user_center:
					showGroupingActivity("USER_CENTER");
					break;
			}
			// Runs after every click, including ids the switch does not handle.
			actionAfterClick();
		}
	}
	
	/**
	 * Closes the drawer only when it is open, so calling this on a closed menu has no effect.
	 */
	private void actionAfterClick(){ if(menuIsOpen()) closeMenu(); }
	
	public void closeMenu()
	{
		mDrawerLayout.closeDrawer(Gravity.END);
	}
	
	
	/**
	 * isOpen hides or shows the items that need an open session, and the drawer opens in either
	 * case. For example, with isOpen false, user center, balance, order registration, partner
	 * program and loyalty are hidden, while settings, change user and exit keep the visibility
	 * initializeMenu gave them. With isOpen true and a driver who is not a mobile dispatcher,
	 * order registration stays hidden.
	 */
	public void openMenu(boolean isOpen)
	{
	    boolean isDispatcher = Driver.me().isMobileDispatcher();

		menu_user_center.setVisibility(isOpen ? VISIBLE : GONE);
		menu_charge_balance.setVisibility(isOpen ? VISIBLE : GONE);
		menu_register_order.setVisibility(isOpen && isDispatcher ? VISIBLE : GONE);
		menu_partner_programm.setVisibility(isOpen ? VISIBLE : GONE);
		menu_additionally.setVisibility( Application.isBuildType(BuildTypes.SeDi) ? VISIBLE : View.GONE);
		menu_additionally.setVisibility(isOpen ? VISIBLE : GONE);

		if(!Application.isBuildType(BuildTypes.LiveTaxi))
		{
			menu_update_order.setVisibility(isOpen ? VISIBLE : GONE);
			// Needs isOpen and loaded initialization data whose optimal tariff setting is not
			// Disabled; before that data exists the item stays hidden.
			menu_subscription.setVisibility(isOpen && isNotUseOptimalTariff() ? VISIBLE : GONE);
			// In this branch Bonus is always hidden; only the excluded build type can show it.
			menu_bonus.setVisibility(GONE);
		}
		else
		{
			menu_bonus.setVisibility(isOpen ? VISIBLE : GONE);
		}

		// Applied again here because earlier lines in this method can make Additional visible.
		if( Application.isBuildType(BuildTypes.ServiceDirect) || Application.isBuildType(BuildTypes.LiveTaxi) )
		{
			menu_help.setVisibility( View.GONE );
			menu_additionally.setVisibility( View.GONE );
		}

		boolean isShowLoyalty = Application.isBuildType(BuildTypes.Taxphone) && isOpen;
		menu_loyalty.setVisibility(isShowLoyalty ? VISIBLE : GONE);
		mDrawerLayout.openDrawer(Gravity.END);
	}
	
	/**
	 * True only when initialization data is loaded and its OptimalTariffSettings is anything other
	 * than Disabled; null data gives false.
	 */
	private boolean isNotUseOptimalTariff()
	{
		DriverClientInitializationData initializationData = Driver.me().getInitializationData();
		return initializationData != null && !initializationData.OptimalTariffSettings.equals(DriverOptimalTariffSettings.Disabled);
	}

	private boolean checkConnect()
	{
		return SeDiDriverClient.Instance.isServerConnected();
	}


	/**
	 * Актувити
	 */
	public void startNewActivity(Class targetClass)
	{		
		// A plain explicit intent with no extras, started from the hosting activity.
		Intent intent = new Intent(activity, targetClass);
		activity.startActivity(intent);
	}
	
	
	/**
	 * Help and user center open the same grouping screen and differ only in this page id.
	 */
	private void showGroupingActivity(String pageId)
	{
		Intent intent = GroupingActivity.getIntent(activity, pageId);
		activity.startActivity(intent);
	}
}
