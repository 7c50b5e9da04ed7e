/*
 * Draws a signed percent label over the thumb of a seek bar whose progress runs from 0 to 10000,
 * with the midpoint 5000 standing for zero. Callers set the two percent limits and turn the label
 * on with setWasTouched. Each draw then recomputes the percent from the progress, keeps it for
 * getPercent and paints it beside the thumb.
 */
package sedi.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import ru.dobrimir.driver.R;

public class PercentSeekBar extends AppCompatSeekBar {

    //Rect to draw the bounds of the given text
    private Rect bounds = new Rect();

    //The TextPaint to draw the text
    private TextPaint mTextPaint;

    //the size of the thumb
    private int mThumbSize;

    /**
     * While false, onDraw draws only the base bar, and percent keeps whatever value it last held.
     */
    private boolean wasTouched = false;

    private int percent = 0;
    private int LeftStep;
    private int RightStep;
    private double marginLeft;
    private double marginRight;

    private int maxPercent;
    private int minPercent;

    public PercentSeekBar(Context context) {
        this(context, null);
    }

    public PercentSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public PercentSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Initialize the TextPaint to draw the Text.
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // A range of 10000 starting at 5000 gives each side 5000 units, which onDraw divides by
        // the matching percent limit.
        setMax(10000);
        setProgress(5000);
    }

    public void setWasTouched(boolean wasTouched) {
        this.wasTouched = wasTouched;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (maxPercent != 0) {
            // Progress units per percent on the right half; e.g. maxPercent 20 gives 250, so
            // progress 7500 yields (7500 - 5000) / 250 = 10.
            RightStep = 5000 / maxPercent;
        }

        if (minPercent != 0) {
            LeftStep = 5000 / minPercent;
        }

        if (wasTouched) {
            if (getProgress() > 5000 && maxPercent != 0) {
                percent = (getProgress() - 5000) / RightStep;
                if (percent > maxPercent) {
                    percent--;
                }
            } else if (getProgress() < 5000 && minPercent != 0) {
                // The offset is negative here and integer division truncates toward zero, so with
                // minPercent 20 (LeftStep 250) progress 2500 gives -10 and progress 4900 gives 0.
                percent = (getProgress() - 5000) / LeftStep;
                if (percent < -minPercent) {
                    percent++;
                }
            } else if (getProgress() == 5000) {
                percent = 0;
            }


            String progressText = String.valueOf(percent);

            mTextPaint.getTextBounds(progressText + "%", 0, progressText.length(), bounds);

            final int paddingLeft = this.getPaddingLeft() - getThumbOffset();
            final int paddingRight = this.getPaddingRight() - getThumbOffset();
            final int width = this.getWidth() - paddingLeft - paddingRight;
            // Share of the usable track width; e.g. progress 7500 gives 0.75, which puts the x
            // position three quarters of the way along.
            final float scale = (float) this.getProgress() / this.getMax();
            final float left = paddingLeft + scale * width;
            final float near_zerro = 0.5f - scale;
            final float leftB = left + near_zerro;
            final float rand = (float) this.getHeight() / 2.0f;
            final float top = rand + bounds.height() / 2.0f;

            // The text is drawn 30 px above the vertical centre and moved 40 px toward the middle
            // of the bar: left for positive values, right for negative ones, unshifted at zero.
            if (percent > 0) {
                canvas.drawText(progressText + "%", leftB - 40f, top - 30f, mTextPaint);
            } else if(percent == 0) {
                canvas.drawText(progressText + "%", leftB, top - 30f, mTextPaint);
            }else
            {
                canvas.drawText(progressText + "%", leftB + 40f, top - 30f, mTextPaint);
            }
        }
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    public void setMinPercent(int minPercent) {
        this.minPercent = minPercent;
    }

    /**
     * Returns the value from the last draw with the label on, not a fresh reading of the progress.
     */
    public int getPercent() {
        return percent;
    }
}
