/*
 * Looks up the map view and zoom controls by id in the inflated layout and casts them into the
 * fragment's fields. findRequiredView fails with the given description if either id is missing.
 * unbind clears both fields.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;

public class RouteFragment$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.RouteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.zoomcontrols, "field 'zoomControls'");
    target.zoomControls = finder.castView(view, R.id.zoomcontrols, "field 'zoomControls'");
  }

  @Override public void unbind(T target) {
    target.mapView = null;
    target.zoomControls = null;
  }
}
