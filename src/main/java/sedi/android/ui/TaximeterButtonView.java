/*
 * A compound taximeter control that holds a text Button and an ImageButton from one layout. Their
 * image and text come from styled XML attributes when the view is built. updateState then shows
 * one child and hides the other, and updateTheme restyles both. A click listener set on the view
 * is also passed to both children, so either one triggers the same action.
 */
package sedi.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ru.SeDi.DriverClient_main.R;

public class TaximeterButtonView extends RelativeLayout {

    private Drawable             mImage;
    private String               mText;
    private Button               btnTaximeter;
    private ImageButton          ibtnTaximeter;

    public TaximeterButtonView(Context context) {
        super(context);
        init(context, null);
    }

    public TaximeterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaximeterButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public TaximeterButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here; attrs is null when the view is built from code with the
     * one-argument constructor.
     */
    private void init(Context context, AttributeSet attrs) {

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TaximeterButtonView,
                0, 0);

        // index 0: image, index 1: text
        mImage = a.getDrawable(0);
        mText = a.getString(1);
        // The TypedArray must be recycled once read; the values are already held in fields.
        a.recycle();

        View rootView = LayoutInflater.from(context).inflate(ru.dobrimir.driver.R.layout.view_taximeter_button, this, true);
        ibtnTaximeter = (ImageButton) rootView.findViewById(ru.dobrimir.driver.R.id.ibtn_taximeter);
        ibtnTaximeter.setImageDrawable(mImage);
        btnTaximeter = (Button) rootView.findViewById(ru.dobrimir.driver.R.id.btn_taximeter);
        btnTaximeter.setText(mText);

        requestLayout();
    }

    public void updateState(String text, boolean isEnable) {

        // Null or empty text clears the caption, because setText then gets an empty string.
        if (!TextUtils.isEmpty(text))
            btnTaximeter.setText(text);
        else
            btnTaximeter.setText("");

        // isEnable true shows the text button and hides the image button, and false does the
        // reverse; for example, updateState(null, false) blanks the caption and leaves only the
        // image visible.
        btnTaximeter.setVisibility(isEnable ? VISIBLE : GONE);
        ibtnTaximeter.setVisibility(isEnable ? GONE : VISIBLE);

        requestLayout();
    }

    public void updateButtonImage(Drawable drawable) {
        ibtnTaximeter.setImageDrawable(drawable);
        requestLayout();
    }

    /**
     * The same background drawable goes on the container and both children; color and size apply
     * only to the text button, and setTextSize reads size in its default unit, sp.
     */
    public void updateTheme(int idDrawable, int color, int size) {

        setBackgroundResource(idDrawable);
        btnTaximeter.setBackgroundResource(idDrawable);
        ibtnTaximeter.setBackgroundResource(idDrawable);

        btnTaximeter.setTextColor(color);
        btnTaximeter.setTextSize(size);
    }

    /**
     * The children are clickable buttons that take their own clicks, so the listener is set on
     * each of them as well as on the container.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        ibtnTaximeter.setOnClickListener(onClickListener);
        btnTaximeter.setOnClickListener(onClickListener);
    }
}
