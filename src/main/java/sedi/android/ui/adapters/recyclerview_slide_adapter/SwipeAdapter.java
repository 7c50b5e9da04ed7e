package sedi.android.ui.adapters.recyclerview_slide_adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * A RecyclerView adapter whose rows can be swiped left or right. Each row is built inside a frame
 * that this adapter makes. A swipe that its configuration lets undo shows the undo description
 * over the row for a few seconds; a tap on it brings the row back, otherwise onSwipe runs.
 * Subclasses give each row its item's id through getItemId.
 */
public abstract class SwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int UNDO_TIMEOUT_MS = 3000;
    private static final Object UNDO_VIEW_TAG = new Object();

    /**
     * Item id (getItemId) of each row waiting for undo, with its swipe direction. Rows move when
     * the list changes, so a pending swipe follows its item, not its position.
     */
    private final Map<Long, Integer> mPendingSwipes = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** parent is the row's frame: the holder's item view must be it, as inflating into it attached gives. */
    public abstract RecyclerView.ViewHolder onCreateSwipeViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindSwipeViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract SwipeConfiguration onCreateSwipeConfiguration(Context context, int position);

    /** direction is ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT. */
    public abstract void onSwipe(int position, int direction);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView.ViewHolder holder = onCreateSwipeViewHolder(row, viewType);
        TextView undoView = new TextView(parent.getContext());
        undoView.setTag(UNDO_VIEW_TAG);
        undoView.setGravity(Gravity.CENTER);
        undoView.setVisibility(View.GONE);
        row.addView(undoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindSwipeViewHolder(holder, position);
        TextView undoView = holder.itemView.findViewWithTag(UNDO_VIEW_TAG);
        if (undoView == null)
            return;
        long itemId = getItemId(position);
        Integer direction = mPendingSwipes.get(itemId);
        if (direction == null) {
            undoView.setVisibility(View.GONE);
            undoView.setOnClickListener(null);
            return;
        }
        SwipeConfiguration configuration = onCreateSwipeConfiguration(holder.itemView.getContext(), position);
        undoView.setText(configuration.getUndoDescription(direction));
        undoView.setTextColor(configuration.getDescriptionTextColor(direction));
        undoView.setBackgroundColor(configuration.getBackgroundColor(direction));
        undoView.setVisibility(View.VISIBLE);
        undoView.setOnClickListener(v -> {
            mPendingSwipes.remove(itemId);
            notifyItemChanged(position);
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView rv, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                return position != RecyclerView.NO_POSITION && mPendingSwipes.containsKey(getItemId(position)) ? 0 : super.getSwipeDirs(rv, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                swiped(viewHolder.itemView.getContext(), viewHolder.getAdapterPosition(), direction);
            }
        }).attachToRecyclerView(recyclerView);
    }

    private void swiped(Context context, int position, int direction) {
        if (position == RecyclerView.NO_POSITION)
            return;
        if (!onCreateSwipeConfiguration(context, position).isUndoable(direction)) {
            notifyItemChanged(position);
            onSwipe(position, direction);
            return;
        }
        long itemId = getItemId(position);
        mPendingSwipes.put(itemId, direction);
        notifyItemChanged(position);
        mHandler.postDelayed(() -> {
            Integer pending = mPendingSwipes.remove(itemId);
            if (pending == null)
                return;
            // The item's position now; a row no longer listed is not swiped.
            for (int current = 0; current < getItemCount(); current++) {
                if (getItemId(current) == itemId) {
                    notifyItemChanged(current);
                    onSwipe(current, pending);
                    return;
                }
            }
        }, UNDO_TIMEOUT_MS);
    }
}
