/*
 * Builds the contact menu items for the current build. Each item pairs a localized label with an
 * action that opens either a contact search dialog or a message form aimed at one user role.
 */
package sedi.android.fabrics;

import android.content.Context;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.messaging.UserRoleType;
import sedi.android.utils.MenuCommandItem;
import sedi.driverclient.CreateMessageForm;
import sedi.driverclient.dialogs.ContactSearchDialog;

public class ContactMenuFabric {

    public static MenuCommandItem[] getItems(Context context) {
        MenuCommandItem[] items;
        // LiveTaxi builds omit the dispatcher item; every other build gets the contact item
        // followed by dispatcher, manager and admin messaging, in that order.
        switch (Application.BUILD_TYPE) {
            case LiveTaxi: {
                items = new MenuCommandItem[]{
                        getContactItem(context),
                        getWriteToManagerItem(context),
                        getWriteToAdminItem(context),

                };
                break;
            }
            default: {
                items = new MenuCommandItem[]{
                        getContactItem(context),
                        getWriteToDispatcherItem(context),
                        getWriteToManagerItem(context),
                        getWriteToAdminItem(context),

                };
            }
        }
        return items;
    }

    private static MenuCommandItem getContactItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.AddContact),
                () ->
                        new ContactSearchDialog(context).show()
        );
    }

    /**
     * Targets the LocalDispatcher role; the manager and admin items below differ only in label and
     * role (GroupManager, AdminPMS).
     */
    private static MenuCommandItem getWriteToDispatcherItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.WriteMessageForDispatcher),
                () -> sendMessageForRule(context, UserRoleType.LocalDispatcher));
    }

    private static MenuCommandItem getWriteToManagerItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.WriteMessageForManager),
                () -> sendMessageForRule(context, UserRoleType.GroupManager));
    }

    private static MenuCommandItem getWriteToAdminItem(Context context) {
        return new MenuCommandItem(
                context.getString(R.string.WriteMessageForAdmins),
                () -> sendMessageForRule(context, UserRoleType.AdminPMS));
    }

    /**
     * A new form is created on each click, with null for its second constructor argument.
     */
    private static void sendMessageForRule(Context context, UserRoleType userRoleType) {
        new CreateMessageForm(context, null, userRoleType)
                .show();
    }
}
