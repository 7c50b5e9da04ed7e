/*
 * Keeps the single in-memory list of contacts and the RecyclerView adapter that shows them, backed
 * by ContactFileManager. InitializeAdapter loads the stored contacts and sets the context that
 * AddContact later passes to new contacts. Contacts that pass Contact.isAds are treated as ad
 * channels. They are left out of the unread-message check, and while they hold unread ads they
 * replace the contact list with an ads adapter. The class also tracks the selected contact,
 * downloads its older history from the HTTP server and merges it in at the top.
 */
package sedi.android.messaging;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.android.async.MyAsyncTask.AsyncJob;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.save_data_helpers.ContactFileManager;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.RVAdsAdapter;
import sedi.android.ui.adapters.RVContactAdapter;
import sedi.android.utils.AlertException;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class ContactManager {
    private QueryList<Contact> m_contactList;
    private Context m_context;
    private Contact m_selectedContact;
    private RecyclerView.Adapter mAdapter;
    private final static ContactManager m_instance = new ContactManager();

    private ContactManager() {
        m_contactList = new QueryList<>();
    }

    public static ContactManager GetInstance() {
        return m_instance;
    }

    public boolean anyContactHasNewMessage() {
        // Ads contacts are excluded so that unread ads do not count as unread chat messages.
        return m_contactList.Contains(c -> !c.isAds() && c.HasNewMessage());
    }

    public void InitializeAdapter(Context context) {
        m_context = context;
        m_contactList.clear();
        mAdapter = new RVContactAdapter(m_contactList);
        try {
            for (Contact contact : ContactFileManager.GetAllContacts(true)) {
                // Contacts whose id is already in the list are skipped, so a duplicate in storage
                // appears only once.
                if (!m_contactList.Contains(c -> c.GetId() == contact.GetId())) {
                    contact.SetContext(m_context);
                    m_contactList.add(contact);
                }
            }
        } catch (Exception ex) {
            ToastHelper.showError(29, ex);

        }
    }

    /**
     * While any ads contact has unread ads, the list shows those ads. The callback re-runs this
     * method, which falls back to the contact adapter once no unread ads remain.
     */
    public void setAdapter(RecyclerView listViewContact) {
        if(listViewContact == null) return;
        if (hasNotReadAds()) {
            mAdapter = new RVAdsAdapter(getAdsMessages(false), s -> setAdapter(listViewContact));
        } else {
            mAdapter = new RVContactAdapter(m_contactList);
        }
        listViewContact.setAdapter(mAdapter);
    }

    public void setAdapterContact(RecyclerView listViewContact){
        if(listViewContact == null) return;
        mAdapter = new RVContactAdapter(m_contactList);
        listViewContact.setAdapter(mAdapter);
    }

    public void AddContact(int id, String name) {
        AddContact(new Contact(id, name));
    }

    /**
     * A contact whose id is already present is ignored, and id -1 takes its name from the Server
     * string resource. If saving to the file fails, the contact stays in the in-memory list and
     * the error is toasted.
     */
    public void AddContact(Contact contact) {
        if (m_contactList.Contains(c -> c.GetId() == contact.GetId()))
            return;
        contact.SetContext(m_context);
        if (contact.GetId() == -1){
            contact.SetName(Application.getInstance().getString(R.string.Server));
        }
        m_contactList.add(contact);
        try {
            ContactFileManager.AddContact(contact);
        } catch (Exception e) {
            ToastHelper.showError(28, e);
        }
    }

    /**
     * Clears the contact's messages first, which rewrites its file entry. It then drops the
     * contact from memory and storage and returns to the contact page.
     */
    public void RemoveContact(Integer id) {
        Contact contact = m_contactList.FirstOrDefault(c -> c.GetId() == id);
        if (contact == null) return;
        contact.ClearMessages();
        m_contactList.remove(contact);
        try {
            ContactFileManager.RemoveContact(contact);
        } catch (Exception e) {
            ToastHelper.showError(30, e);
        }
        MainViewManager.GetInstance().ShowPage(PageType.ContactPage);
    }

    public Contact GetContactById(int id) {
        return m_contactList.FirstOrDefault(new IWhere<Contact>() {
            @Override
            public boolean Condition(Contact source) {
                return source.GetId() == id;
            }
        });
    }

    public Contact GetSelectedContact() {
        return m_selectedContact;
    }

    public void SetSelectedContact(Contact selectedContact) {
        m_selectedContact = selectedContact;
    }

    public void ClearSelectedContact() {
        m_selectedContact = null;
    }

    public void highlightUnreadMessages(RelativeLayout rlButton) {
        if(anyContactHasNewMessage()
                || hasNotReadAds()
                || rlButton == null)
            ThemeSelector.FlashingButton(rlButton);
    }

    /**
     * hasNewAds loads the messages of header-only ads contacts, so this check can read files.
     */
    public boolean hasNotReadAds() {
        return !m_contactList.Where(Contact::hasNewAds).isEmpty();
    }

    /**
     * Only contacts with unread ads contribute. With includeRead false only their unread messages
     * are kept; with true, all their messages are.
     */
    public QueryList<MessageInfo> getAdsMessages(boolean includeRead) {
        QueryList<MessageInfo>  ads = new QueryList<>();
        QueryList<Contact> contacts = m_contactList.Where(Contact::hasNewAds);
        for (Contact contact : contacts) {
            QueryList<MessageInfo> unreadMessage = new QueryList<>(contact.GetMessages());
            if(!includeRead) {
                unreadMessage = unreadMessage.Where(m -> !m.GetMessageStatus().equals(MessageStatus.Read));
            }
            ads.addAll(unreadMessage);
        }
        return ads;
    }

    public void downloadLastMessages(Context context, final RecyclerView viewScrollable) {
        if(m_selectedContact == null) return;
        MessageInfo[] messageInfos = m_selectedContact.GetMessages();
        // The first (oldest) loaded message sets the date sent with the request for 20 history
        // messages. When there are no messages, a time one day ahead of now is used instead.
        final DateTime startMessageDate = DateTime.now().plusDays(1);
        final DateTime finalFirstMessageDate = messageInfos != null && messageInfos.length > 0 ? messageInfos[0].GetMessageDate() : startMessageDate;

        new AsyncJob.Builder<MobileMessage[]>()
                .withProgress(context, R.string.load_messages)
                .doWork(() -> HttpServerManager.GetInstance().getMessageHistory(m_selectedContact.GetId(), 20, finalFirstMessageDate))
                .onSuccess(messages -> setMessages(m_selectedContact, messages, viewScrollable))
                .onFailure(e -> {
                    // A "timeout" failure, compared ignoring case, gets an alert dialog; any other
                    // failure gets a short toast.
                    if("timeout".equalsIgnoreCase(e.getMessage())) {
                        AlertException.getInstance().showAlertMessage(context, e);
                    } else {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .buildAndExecute();
    }

    /**
     * The server array is reversed and each message is inserted at the top, so the block keeps the
     * server's original order above the existing messages. For example, [A, B, C] gives C, then B
     * before it, then A, ending as A, B, C. Arrays.asList reverses the passed array itself.
     * Scrolling to messages.length lands on the row just after the new block when no duplicates
     * were dropped.
     */
    private void setMessages(Contact contact, MobileMessage[] messages, RecyclerView listView) {
        if(messages!=null && messages.length>0) {
            List<MobileMessage> mobileMessages = Arrays.asList(messages);
            Collections.reverse(mobileMessages);
            for (MobileMessage message : mobileMessages) {
                MessageInfo messageInfo = new MessageInfo(message);
                contact.AddMessage(messageInfo, true);
            }
            if(mAdapter!=null)
                mAdapter.notifyDataSetChanged();
            listView.scrollToPosition(messages.length);
        }
    }

    /**
     * Removes the id from every contact in memory, not only the selected one.
     */
    public void removeMessage(int iMessage) {
        for (Contact contact : m_contactList) {
            contact.removeMessageById(iMessage);
        }
    }

    /**
     * Uses the selected contact's id and does nothing when no contact is selected; errors are only
     * printed.
     */
    public void removeMessageOnServer(int iMessage) {
        try {
            if(m_selectedContact==null) return;
            ServerProxy.GetInstance().RemoveMessage(iMessage, m_selectedContact.GetId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
