/*
 * Builds a clickable row from a check box, a title and a hint, filling the texts from XML
 * attributes. A click on the row toggles the check box, and toggle, isChecked and setChecked also
 * act on that check box.
 */
package cz.ixroza.cycleplanner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.ixroza.cycleplanner.R;

/**
 * Clickable item made of a check box, a title and a hint; a click anywhere
 * toggles the check box.
 */
public class FeedbackItemView extends RelativeLayout {
	
	private TextView mText;
	private TextView mHint;
	private CheckBox mCheckBox;

	/** XML constructor */
	public FeedbackItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Unset attributes give null, which shows as empty text.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FeedbackItemView, 0, 0);
		String title = attributes.getString(R.styleable.FeedbackItemView_text);
		String hint = attributes.getString(R.styleable.FeedbackItemView_hint);
		attributes.recycle();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_feedback_item, this, true);
		
		// Children are taken by index, so the inflated layout must put the check box first, the
		// title second and the hint third.
		mCheckBox = (CheckBox)getChildAt(0);
		// If the check box stayed clickable, it would take its own taps instead of the row.
		mCheckBox.setClickable(false);
		
		mText = (TextView)getChildAt(1);
		mText.setText(title);
		
		mHint = (TextView)getChildAt(2);
		mHint.setText(hint);
		
		setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				mCheckBox.toggle();
			}
		
		});
	}

	/** Programmatic constructor */
	public FeedbackItemView(Context context) {
		this(context, null);
	}
	
	public void toggle() {
		mCheckBox.toggle();
	}
	
	@ViewDebug.ExportedProperty
	public boolean isChecked() {
		return mCheckBox.isChecked();
	}
	
	public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}
	
}
