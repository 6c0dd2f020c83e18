/*
 * Applies a typeface from the asset fonts when the view is inflated from layout XML. A font named
 * in the StylizedText attributes wins; otherwise textStyle picks a regular or medium default. The
 * font can also be swapped by name later.
 */
package com.calmezo.grtc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.calmezo.grtc.R;

/**
 * FontTextView maneja las fuentes custom declaradas en el archivo fonts
 */
public class FontTextView extends AppCompatTextView {

	public static final int BOLD = 1;

	public static final int ITALIC = 2;

	public static final int NORMAL = 0;

	private Context context;

	/**
	 * Views created in code skip initialize, so they keep the stock typeface until
	 * setTypeface(String) is called.
	 */
	public FontTextView(final Context context) {
		super(context);

		this.context = context;
	}

	public FontTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		this.initialize(attrs);
	}

	public FontTextView(final Context context, final AttributeSet attrs,
                        final int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		this.initialize(attrs);
	}

	/**
	 * Inicializa las fonts solamente cuando no esta en modo edicion.
	 * 
	 * @param attributes
	 */
	private void initialize(final AttributeSet attributes) {
		if(!this.isInEditMode()) {
			
			
			TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.StylizedText);
			String fontFaceValue = a.getString(0);
			if(!TextUtils.isEmpty(fontFaceValue)) {
				 setTypeface(CustomFonts.getTypeface(this.getContext(), fontFaceValue));
			} else {
				int textStyle = attributes.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
				// Only a textStyle of exactly 1 (bold) picks the medium font; 0, italic 2 and
				// bold-italic 3 all get the regular one.
				if(textStyle != 1) {
					setTypeface(CustomFonts.getTypeface(this.getContext(), "roboto_regular"));
				} else {
					setTypeface(CustomFonts.getTypeface(this.getContext(), "roboto_medium"));
				}
			}

			a.recycle();
		}
	}

	/**
	 * An int argument picks this overload over the float one, so setTextSize(12) treats 12 as a
	 * resource id, and the resolved pixels are applied unscaled.
	 */
	public void setTextSize(int resourceId) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(resourceId));
	}

    public void setTypeface(String fontName){
		this.setTypeface(CustomFonts.getTypeface(this.getContext(), fontName));
	}
	
}
