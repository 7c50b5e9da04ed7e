/*
 * Holds per-direction settings for a swiped row: background color, description text color, undo
 * description and whether the swipe can be undone. The nested Builder collects the values through
 * chained setters, and build() copies them into final fields. Each getter returns the left value
 * only for ItemTouchHelper.LEFT, and every other direction gets the right value. Undo descriptions
 * are looked up from string resources through the builder's Context at the moment they are set.
 */
package sedi.android.ui.adapters.recyclerview_slide_adapter;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * How a swiped row looks and whether the swipe can be undone, per direction.
 */
public class SwipeConfiguration {
    private final int mLeftBackgroundColor;
    private final int mRightBackgroundColor;
    private final int mLeftDescriptionTextColor;
    private final int mRightDescriptionTextColor;
    private final String mLeftUndoDescription;
    private final String mRightUndoDescription;
    private final boolean mLeftUndoable;
    private final boolean mRightUndoable;

    /**
     * Copies each builder value, so later builder calls do not change this configuration.
     */
    private SwipeConfiguration(Builder builder) {
        mLeftBackgroundColor = builder.mLeftBackgroundColor;
        mRightBackgroundColor = builder.mRightBackgroundColor;
        mLeftDescriptionTextColor = builder.mLeftDescriptionTextColor;
        mRightDescriptionTextColor = builder.mRightDescriptionTextColor;
        mLeftUndoDescription = builder.mLeftUndoDescription;
        mRightUndoDescription = builder.mRightUndoDescription;
        mLeftUndoable = builder.mLeftUndoable;
        mRightUndoable = builder.mRightUndoable;
    }

    /**
     * For example, isUndoable(ItemTouchHelper.RIGHT) and isUndoable(0) both return mRightUndoable.
     */
    public boolean isUndoable(int direction) {
        return direction == ItemTouchHelper.LEFT ? mLeftUndoable : mRightUndoable;
    }

    public int getBackgroundColor(int direction) {
        return direction == ItemTouchHelper.LEFT ? mLeftBackgroundColor : mRightBackgroundColor;
    }

    public int getDescriptionTextColor(int direction) {
        return direction == ItemTouchHelper.LEFT ? mLeftDescriptionTextColor : mRightDescriptionTextColor;
    }

    public String getUndoDescription(int direction) {
        return direction == ItemTouchHelper.LEFT ? mLeftUndoDescription : mRightUndoDescription;
    }

    public static class Builder {
        /**
         * Used only to look up the undo description strings.
         */
        private final Context mContext;
        /**
         * By default both backgrounds are light gray, text is black, descriptions are empty and
         * neither direction is undoable, since the booleans start false.
         */
        private int mLeftBackgroundColor = Color.LTGRAY;
        private int mRightBackgroundColor = Color.LTGRAY;
        private int mLeftDescriptionTextColor = Color.BLACK;
        private int mRightDescriptionTextColor = Color.BLACK;
        private String mLeftUndoDescription = "";
        private String mRightUndoDescription = "";
        private boolean mLeftUndoable;
        private boolean mRightUndoable;

        public Builder(Context context) {
            mContext = context;
        }

        /** Sets both directions; setLeftUndoable/setRightUndoable set one. */
        public Builder setUndoable(boolean undoable) {
            mLeftUndoable = undoable;
            mRightUndoable = undoable;
            return this;
        }

        /**
         * Changes only the left value; a later setUndoable call overwrites it again.
         */
        public Builder setLeftUndoable(boolean undoable) {
            mLeftUndoable = undoable;
            return this;
        }

        public Builder setRightUndoable(boolean undoable) {
            mRightUndoable = undoable;
            return this;
        }

        public Builder setLeftBackgroundColor(int color) {
            mLeftBackgroundColor = color;
            return this;
        }

        public Builder setRightBackgroundColor(int color) {
            mRightBackgroundColor = color;
            return this;
        }

        public Builder setLeftDescriptionTextColor(int color) {
            mLeftDescriptionTextColor = color;
            return this;
        }

        public Builder setRightDescriptionTextColor(int color) {
            mRightDescriptionTextColor = color;
            return this;
        }

        /**
         * The resource is looked up here, once, and the built configuration keeps the resulting
         * text.
         */
        public Builder setLeftUndoDescription(int stringResId) {
            mLeftUndoDescription = mContext.getString(stringResId);
            return this;
        }

        public Builder setRightUndoDescription(int stringResId) {
            mRightUndoDescription = mContext.getString(stringResId);
            return this;
        }

        /**
         * Each call makes a new configuration from the builder's current values, so one builder
         * can produce several.
         */
        public SwipeConfiguration build() {
            return new SwipeConfiguration(this);
        }
    }
}
