/*
 * Robolectric tests on the app's resources. The first test checks each listed string: its highest
 * positional argument index must match the number of arguments its callers pass, and formatting it
 * with sample values of those types must succeed. The second checks which driver statuses resolve
 * to an icon.
 */
package ru.dobrimir.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    // name:argument types its callers pass (s = text, d = int/long, f = double), read from the call sites.
    private static final String FORMATS = "OrderAppointedMessageFormat:d OrderCostFormat:fdd PaymentPercentFormat:d "
            + "QiwiPaymentResponceFormat:sssds RateCriteriaMoneyFormat:d RateCriteriaPercentFormat:d Result_text:f "
            + "SubscriptionFromToFormat:ss SubscriptionTimeFormat:d SubscritptionCostFormat:ss BillSuccesWithUrl:ds "
            + "BillSuccesWithoutUrl:ds activate_order_query_format:ds app_start_datetime_format:s balance_format_1:ss "
            + "balance_info_format_new:ssssss best_orders_format:d bonus_info:f distance_by_order_format:s "
            + "distance_to_order_format:s double_string_account_format:ss drive_in_waiting_message:s empty_field_format:s "
            + "filter_cross_format:d incorrect_groups_app_message:s increase_my_balance:f increase_my_bank_account:f "
            + "load_photo_message_format:s location_accuracy_format:s location_datetime_format:s location_location_format:s "
            + "location_provider_format:s location_speed_format:s mag_GreenOrderSendOtherDriver:d no_permissions_for_work:sss "
            + "order_from_your_group:s order_time_left_format:dd order_time_left_with_day_format:ddd pay_confirm_message:fss "
            + "pay_confirm_with_phone_format:fss payer_format:s photocontrol_error_format_message:s rating_desc_format:sd "
            + "rating_format:s receiver_account_format:ss receiver_format:s refuse_order_question_format:d "
            + "refuse_order_with_penalty_question_format:dsd registration_available_format:s specify_value_less_format:f "
            + "specify_value_more_format:f sum_biggest_message:fs sum_format:fs system_sum_format:ss taximeter_coefficient:f "
            + "taximeter_dayofweek_detail:s taximeter_discount_detail:ss taximeter_distace_range:s "
            + "taximeter_get_totalcost_detail_1:fds taximeter_get_totalcost_detail_2:sssss taximeter_get_totaldistance_detail_1:ff "
            + "taximeter_get_totaldistance_detail_2:fsss taximeter_get_totalminute_detail_1:df taximeter_get_totalminute_detail_2:fsss "
            + "taximeter_get_totalonetime_detail:ss taximeter_holiday_detail:s taximeter_maincost_detail_by_km:ssfsss "
            + "taximeter_maincost_detail_by_min:ssfsss taximeter_maincost_detail_by_onetime:ssss "
            + "taximeter_minimalcost_get_details:dssss taximeter_minimalcost_get_waiting_details:sfsss "
            + "taximeter_minimalcost_rate:sss taximeter_minutefree_waiting_detail:d taximeter_minutewaiting_detail:fsssss "
            + "taximeter_rent_detail_by_day:sssfsfs taximeter_rent_detail_by_hour:sssfsfs taximeter_rent_detail_by_km:sssfsfs "
            + "taximeter_rent_detail_by_min:ssssfsfs taximeter_rent_detail_by_onetime:sssfs taximeter_rent_free_hour_detail:f "
            + "taximeter_rent_free_min_detail:f taximeter_rent_get_details:dsss taximeter_rent_get_minimalcost:sfs "
            + "taximeter_rent_get_totalcost_detail_1:fs taximeter_rent_get_totalcost_detail_2:fffs "
            + "taximeter_rent_get_totaldistance_detail:ffs taximeter_rent_get_totalonetime_detail:fs "
            + "taximeter_returntravel_discount:s taximeter_speed_range_detail:s taximeter_time_range_detail:s "
            + "tender_detail_format:ffs tv_bonus_info_main:f unknown_command_format:s user_not_found_cant_register:s "
            + "will_taken_by_bonuses:f";
    /**
     * Captures the index of positional specifiers such as %2$s; specifiers without an index are
     * not counted.
     */
    private static final Pattern POSITION = Pattern.compile("%(\\d+)\\$");

    @Test
    public void formatStringsTakeTheArgumentsTheirCallersPass() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // FORMATS is split on single spaces, so each entry must be one name:types token with no
        // spaces inside.
        for (String entry : FORMATS.split(" ")) {
            // Splits an entry such as sum_format:fs into the resource name and one type letter per
            // argument.
            String name = entry.substring(0, entry.indexOf(':'));
            String types = entry.substring(entry.indexOf(':') + 1);
            // Looks up the resource id by reflection on R.string, so a name missing from the
            // resources throws NoSuchFieldException and fails the test.
            String raw = app.getString(R.string.class.getField(name).getInt(null));
            // The highest index must equal the argument count. For fds, a format using %1$, %2$
            // and %3$ passes, while one that stops at %2$ or reaches %4$ fails. A format using
            // only plain %s or %d has highest 0 and so fails, since every entry lists at least one
            // type.
            int highest = 0;
            // Scans every specifier, so repeated use of one index counts once.
            for (Matcher m = POSITION.matcher(raw); m.find(); )
                highest = Math.max(highest, Integer.parseInt(m.group(1)));
            // The resource name is the assertion message, so a failure names the string at fault.
            assertEquals(name, types.length(), highest);
            List<Object> args = new ArrayList<>();
            // Sample values: d gives Integer 7, f gives Double 2.5 and any other letter the string
            // x, matching the caller types listed in FORMATS.
            for (char t : types.toCharArray())
                args.add(t == 'd' ? (Object) 7 : t == 'f' ? (Object) 2.5 : "x");
            // Throws on a conversion that does not fit the caller's type (e.g. %d given a double).
            assertNotEquals(name, raw, app.getString(R.string.class.getField(name).getInt(null), args.toArray()));
        }
        // These are glued in front of a caller's own format string, so they must carry no '%'.
        assertFalse(app.getString(R.string.best_rate).contains("%"));
        assertFalse(app.getString(R.string.from).contains("%"));
    }

    @Test
    public void eachDriverStatusWithAnIconGetsADrawable() {
        Context app = RuntimeEnvironment.getApplication();
        // Statuses that must have an icon; every other status must map to null.
        EnumSet<ClientStatus> shown = EnumSet.of(ClientStatus.Work, ClientStatus.WaitNextOrder, ClientStatus.InWay,
                ClientStatus.Alarm, ClientStatus.Free, ClientStatus.NearCustomer, ClientStatus.DriverWaitCustomer,
                ClientStatus.Break, ClientStatus.Busy);
        // Walks every ClientStatus constant, so each one is checked against one of the two
        // expectations.
        for (ClientStatus status : ClientStatus.values()) {
            if (shown.contains(status))
                assertNotNull(status.name(), DriverStatus.getStatusImage(app, status));
            else
                assertNull(status.name(), DriverStatus.getStatusImage(app, status));
        }
    }
}
