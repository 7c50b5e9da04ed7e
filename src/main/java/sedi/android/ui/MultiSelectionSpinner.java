/*
 * Keeps the item labels and a parallel array of check flags, and shows them through an adapter
 * that holds a single string: the checked labels joined by ", ". Tapping the spinner opens a
 * multi-choice dialog bound to the same flags array, so each check change updates both the flags
 * and the shown text at once. setItems sizes the flags to the items, so it must run before the
 * selection methods are used. Every change ends in updateText.
 */
package sedi.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose dialog checks several items; it shows the checked items joined by commas.
 */
public class MultiSelectionSpinner extends Spinner {
    private String[] mItems = new String[0];
    private boolean[] mSelection = new boolean[0];
    private ArrayAdapter<String> mAdapter;

    public MultiSelectionSpinner(Context context) {
        super(context);
        init(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(mAdapter);
    }

    public void setItems(String[] items) {
        mItems = items;
        // A new items array starts with nothing checked.
        mSelection = new boolean[items.length];
        updateText();
    }

    /** Checks only the item at index. */
    @Override
    public void setSelection(int index) {
        if (mSelection == null || mItems == null)
            return;
        if (index < 0 || index >= mItems.length)
            throw new IllegalArgumentException("Index " + index + " is out of bounds.");
        for (int i = 0; i < mSelection.length; i++)
            mSelection[i] = i == index;
        updateText();
    }

    /** Checks only the items at these indices. */
    public void setSelection(int[] selectedIndices) {
        // Clears every flag first, so indices that are not listed end up unchecked. An
        // out-of-range index throws after the earlier indices were already set, and the text is
        // then not updated.
        for (int i = 0; i < mSelection.length; i++)
            mSelection[i] = false;
        for (int index : selectedIndices) {
            if (index < 0 || index >= mItems.length)
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
            mSelection[index] = true;
        }
        updateText();
    }

    /** The checked indices, in ascending order. */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < mSelection.length; i++) {
            if (mSelection[i])
                selected.add(i);
        }
        return selected;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems, mSelection, (dialog, which, isChecked) -> {
                    mSelection[which] = isChecked;
                    updateText();
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    private void updateText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mItems.length; i++) {
            if (mSelection[i])
                text.append(text.length() > 0 ? ", " : "").append(mItems[i]);
        }
        mAdapter.clear();
        mAdapter.add(text.toString());
        // The adapter holds one entry, so position 0 shows the joined text, which is empty when
        // nothing is checked.
        super.setSelection(0);
    }
}
