/*
 * Connects a PlaceMapFragment to its inflated layout. bind looks up each view by resource id,
 * casts it into the matching field of the target, and attaches click handlers that forward the OK
 * and stands buttons to the fragment's onClick and onClickStands. unbind clears the same seven
 * fields so the fragment no longer holds views once its view is gone.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cz.ixroza.cycleplanner.R;

public class PlaceMapFragment$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.PlaceMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the quoted text names the field, and for clickable views also
    // the method, so a missing id can be reported by name.
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.zoomcontrols, "field 'zoomControls'");
    target.zoomControls = finder.castView(view, R.id.zoomcontrols, "field 'zoomControls'");
    view = finder.findRequiredView(source, R.id.current_location_button, "field 'currentLocationButton'");
    target.currentLocationButton = finder.castView(view, R.id.current_location_button, "field 'currentLocationButton'");
    view = finder.findRequiredView(source, R.id.current_location_background, "field 'currentLocationBackground'");
    target.currentLocationBackground = finder.castView(view, R.id.current_location_background, "field 'currentLocationBackground'");
    view = finder.findRequiredView(source, R.id.map_ok, "field 'mapOk' and method 'onClick'");
    target.mapOk = finder.castView(view, R.id.map_ok, "field 'mapOk'");
    // ButterKnife's debouncing listener ignores a click that follows too closely on a previous
    // one, so a quick double tap on OK runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.stands_button, "field 'standsButton' and method 'onClickStands'");
    target.standsButton = finder.castView(view, R.id.stands_button, "field 'standsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickStands();
      }
    });
    view = finder.findRequiredView(source, R.id.stands_background, "field 'standsBackground'");
    target.standsBackground = finder.castView(view, R.id.stands_background, "field 'standsBackground'");
  }

  /**
   * Only the fields are cleared here; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.zoomControls = null;
    target.currentLocationButton = null;
    target.currentLocationBackground = null;
    target.mapOk = null;
    target.standsButton = null;
    target.standsBackground = null;
  }
}
