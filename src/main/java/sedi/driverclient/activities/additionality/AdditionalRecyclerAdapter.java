/*
 * Displays the menu items as rows made of a circular icon and a name; tapping the name opens that
 * item's link in BrowserActivity. The adapter holds three parallel lists that setItems fills, and
 * position p in each list belongs to row p. The item count comes from the names list, so the icon
 * and link lists must be at least as long.
 */
package sedi.driverclient.activities.additionality;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.Application;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.browser_activity.BrowserActivity;

public class AdditionalRecyclerAdapter extends RecyclerView.Adapter<AdditionalRecyclerAdapter.AdditionalityHolder> {

    private List<String> mIconsList = new ArrayList<>();
    private List<String> mLinksList = new ArrayList<>();
    private List<String> mStringList = new ArrayList<>();

    @NonNull
    @Override
    public AdditionalityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_addidional_element, parent, false);
        return new AdditionalityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdditionalityHolder holder, int position) {
        holder.bind(mStringList.get(position), mLinksList.get(position), mIconsList.get(position));
    }

    @Override
    public int getItemCount() {
        return mStringList.size();
    }

    /**
     * Appends to the lists already held rather than replacing them, and then notifies the
     * RecyclerView itself.
     */
    public void setItems(ArrayList<String> iconsList, ArrayList<String> linksList, ArrayList<String> stringList){
        mIconsList.addAll(iconsList);
        mLinksList.addAll(linksList);
        mStringList.addAll(stringList);
        notifyDataSetChanged();
    }

    class AdditionalityHolder extends RecyclerView.ViewHolder {

        private TextView additionalItem;
        private ImageView additionalIcon;

        public AdditionalityHolder(@NonNull View itemView) {
            super(itemView);
            additionalItem = itemView.findViewById(R.id.tv_additional_item);
            additionalIcon = itemView.findViewById(R.id.iv_additional_item);
        }

        public void bind(String AdditionalString, String AdditionalLink, String AdditionalIcon) {
            additionalItem.setText(AdditionalString);
            // Loading through the application context ties the image request to the application's
            // lifetime instead of an activity's lifetime.
            Glide.with(SeDiDriverClient.Instance.getApplicationContext())
                    .load(AdditionalIcon)
                    .apply(RequestOptions.circleCropTransform())
                    .into(additionalIcon);
            // The listener is replaced on every bind, so a recycled holder opens the link of the
            // row it currently shows. Only the name text reacts to taps, not the icon.
            additionalItem.setOnClickListener((v)-> {
                Context ctx = Application.getInstance();
                Intent intent = BrowserActivity.getIntent(ctx, AdditionalLink);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
                // application context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            });
        }
    }
}
