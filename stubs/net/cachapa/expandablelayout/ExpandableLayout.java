// Stand-in for net.cachapa.expandablelayout.ExpandableLayout (not served): a vertical layout that animates between collapsed and expanded.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/** Starts collapsed. Its height is the children's height times the expansion (0 collapsed, 1 expanded). */
public class ExpandableLayout extends FrameLayout {
    private static final int DURATION_MS = 300;

    private float mExpansion;
    private boolean mExpanding;
    private ValueAnimator mAnimator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Animates towards the other state; getExpansion() still reads the old value right after the call. */
    public void toggle() {
        mExpanding = !(mAnimator != null && mAnimator.isRunning() ? mExpanding : mExpansion > 0);
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mExpansion, mExpanding ? 1f : 0f);
        mAnimator.setDuration(DURATION_MS);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> setExpansion((float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    public float getExpansion() {
        return mExpansion;
    }

    private void setExpansion(float expansion) {
        if (mExpansion == expansion)
            return;
        mExpansion = expansion;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * mExpansion));
    }
}
