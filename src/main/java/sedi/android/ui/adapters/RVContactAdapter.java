package sedi.android.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.dobrimir.driver.R;

import sedi.android.messaging.Contact;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

/**
 * Lists contacts from the given QueryList. The list reference is kept as passed in, so callers
 * must notify the adapter after they change it.
 */
public class RVContactAdapter extends RecyclerView.Adapter<RVContactAdapter.Holder> {
    private static final int LAYOUT_RES = R.layout.list_item_contact;

    private final QueryList<Contact> mContacts;

    public RVContactAdapter(QueryList<Contact> contacts) {
        mContacts = contacts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(LAYOUT_RES, parent, false);

        return new Holder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Contact contact = mContacts.get(position);

        holder.attach(contact);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Binds the views and applies theme styling once, in the constructor. attach then fills in the
     * contact each time the holder is bound.
     */
    class Holder extends RecyclerView.ViewHolder {
        private final Unbinder mUnbinder;
        private final View mView;

        @BindView(R.id.contactName)
        TextView contactName;
        @BindView(R.id.nonReadMessage)
        ImageView nonReadMessage;

        public Holder(@NonNull View itemView) {
            super(itemView);
            mUnbinder = ButterKnife.bind(this, itemView);
            mView = itemView;
            updateViewsColor();
            // Each row registers for the context menu. attach sets the Contact as the row's tag.
            SeDiDriverClient.Instance.registerForContextMenu(itemView);
        }

        private void updateViewsColor() {
            mView.setBackgroundColor(ThemeSelector.getBackgroundColor());
            contactName.setTextColor(ThemeSelector.getTextColor());
            // Contact names use the theme text size plus 10, so a theme size of 14 gives 24.
            contactName.setTextSize(ThemeSelector.getTextSize() + 10);
        }

        public void attach(Contact contact) {
            contactName.setText(contact.GetName());

            // A message count of zero or less hides the icon with INVISIBLE, which keeps its space
            // in the row layout.
            if (contact.GetMessageCount() <= 0) {
                nonReadMessage.setVisibility(View.INVISIBLE);
            } else {
                if (contact.HasNewMessage()) {
                    nonReadMessage.setVisibility(View.VISIBLE);

                    nonReadMessage.setBackgroundResource(R.drawable.ic_email);

                    // Only the new-message icon gets its own click listener. Errors from opening
                    // the page are shown as an error toast.
                    nonReadMessage.setOnClickListener((v) -> {
                        try {
                            // ShowPage must run before showMessagesPage so the messages page is
                            // shown before it is given the contact.
                            MainViewManager.GetInstance().ShowPage(PageType.MessagesPage);

                            MainViewManager.GetInstance().showMessagesPage(contact);
                        } catch (Exception ex) {
                            ToastHelper.showError(126, ex);
                        }
                    });
                } else {
                    nonReadMessage.setVisibility(View.VISIBLE);

                    nonReadMessage.setBackgroundResource(R.drawable.ic_email_open);
                }
            }

            // The whole row opens the same page as the icon, but without a try/catch around it.
            mView.setOnClickListener(v -> {
                MainViewManager.GetInstance().ShowPage(PageType.MessagesPage);

                MainViewManager.GetInstance().showMessagesPage(contact);
            });

            mView.setTag(contact);
        }

        /**
         * Releases the ButterKnife bindings when the holder is collected. unbind throws if it is
         * called a second time.
         */
        @Override
        protected void finalize() throws Throwable {
            mUnbinder.unbind();
            super.finalize();
        }
    }
}
