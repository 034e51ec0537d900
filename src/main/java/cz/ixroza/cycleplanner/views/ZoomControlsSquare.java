package cz.ixroza.cycleplanner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cz.ixroza.cycleplanner.R;

/**
 * Column of two square map buttons, zoom in (+) above zoom out (-).
 */
public class ZoomControlsSquare extends LinearLayout {

	/** XML constructor */
	public ZoomControlsSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Children are taken by position: view_zoom_controls_square keeps zoom in first, zoom
		// out second.
		inflater.inflate(R.layout.view_zoom_controls_square, this, true);
	}

	/** Programmatic constructor */
	public ZoomControlsSquare(Context context) {
		this(context, null);
	}

	public void setOnZoomInClickListener(OnClickListener listener) {
		getChildAt(0).setOnClickListener(listener);
	}

	public void setOnZoomOutClickListener(OnClickListener listener) {
		getChildAt(1).setOnClickListener(listener);
	}
}
