/*
 * Builds a horizontal row of a text view and an icon button, reading the text, hint and tint from
 * XML attributes. The icon is colored by a multiply filter. Every other public method hands text,
 * hint, typeface or click listeners to one of the two inner views, so callers set both parts
 * through this row alone.
 */
package cz.ixroza.cycleplanner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.ixroza.cycleplanner.R;

/**
 * Horizontal row of a place text and a tinted icon button, passing text
 * calls through to the inner text view.
 */
public class PlaceView extends LinearLayout {

	/** TextView inside this view */
	private TextView mText;
	
	/** Icon button inside this view */
	private ImageButton mImage;

	/** XML constructor */
	public PlaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// get the attributes specified in attrs.xml using the name we included
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PlaceView, 0, 0);
		final String title = attributes.getString(R.styleable.PlaceView_text);
		final String hint = attributes.getString(R.styleable.PlaceView_hint);
		// Without a tintColor attribute the icon is multiplied by black.
		final int tint = attributes.getColor(R.styleable.PlaceView_tintColor, ContextCompat.getColor(context, android.R.color.black));
		// always important to recycle
		attributes.recycle();

		setOrientation(HORIZONTAL);
		
		// now inflate the place selector layout
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_place_selector, this, true);

		// Children are taken by index, so view_place_selector must list the text view first and
		// the icon button second.
		mText = (TextView)getChildAt(0);
		mText.setText(title);
		mText.setHint(hint);

		mImage = (ImageButton)getChildAt(1);
		// MULTIPLY scales each icon pixel by the tint, so white areas take the tint color and
		// transparent areas stay transparent.
		mImage.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * Only taps on the text reach this listener; the icon has its own.
	 */
	public void setOnTextClickListener(OnClickListener listener){
		mText.setOnClickListener(listener);
	}

	public void setOnIconClickListener(OnClickListener listener){
		mImage.setOnClickListener(listener);
	}

	/** Programmatic constructor */
	public PlaceView(Context context) {
		this(context, null);
	}

	/**
	 * Takes a color resource id and resolves it through the context, unlike the XML attribute,
	 * which already gives a color value.
	 */
	public void setTint(@ColorRes int resid) {
		mImage.setColorFilter(ContextCompat.getColor(getContext(), resid), PorterDuff.Mode.MULTIPLY);
	}

	public void setTypeface(Typeface typeface) {
		mText.setTypeface(typeface);
	}

	public Typeface getTypeface() {
		return mText.getTypeface();
	}

	public void setHint(@StringRes int resid) {
		mText.setHint(resid);
	}

	/**
	 * Exposes the hint to view debugging tools.
	 */
	@ViewDebug.CapturedViewProperty
	public CharSequence getHint() {
		return mText.getHint();
	}

	public void setHint(CharSequence hint) {
		mText.setHint(hint);
	}

	public void setText(@StringRes int resid, TextView.BufferType buffer) {
		mText.setText(resid, buffer);
	}

	public void setText(@StringRes int resid) {
		mText.setText(resid);
	}

	public void setText(char[] text, int start, int length) {
		mText.setText(text, start, length);
	}

	public void setText(CharSequence text, TextView.BufferType buffer) {
		mText.setText(text, buffer);
	}

	/**
	 * Replaces the text but keeps the current selection where it still fits.
	 */
	public void setTextKeepState(CharSequence text) {
		mText.setTextKeepState(text);
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}

}
