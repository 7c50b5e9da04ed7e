package sedi;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows a message in place of a list while the list has no rows.
 */
public class EmptyLayout {
    private final Activity mActivity;
    private final ListView mListView;
    private String mErrorMessage;
    private TextView mErrorView;

    public EmptyLayout(Activity activity, ListView listView) {
        mActivity = activity;
        mListView = listView;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
        if (mErrorView != null)
            mErrorView.setText(errorMessage);
    }

    /** Makes the message the list's empty view, in the list's parent. */
    public void showError() {
        if (mErrorView == null) {
            mErrorView = new TextView(mActivity);
            mErrorView.setGravity(Gravity.CENTER);
            ((ViewGroup) mListView.getParent()).addView(mErrorView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setText(mErrorMessage);
        mListView.setEmptyView(mErrorView);
    }
}
