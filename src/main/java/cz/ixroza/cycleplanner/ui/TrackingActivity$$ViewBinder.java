/*
 * Wires the tracking screen. It finds each view by id in the activity, casts five of them into its
 * fields, and attaches click handlers that call onClick, finishTracking and toggleMap.
 * findRequiredView fails with the given description if an id is missing from the layout. Clicks go
 * through DebouncingOnClickListener, which drops a repeat click that arrives before the previous
 * one is handled.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cz.ixroza.cycleplanner.R;

public class TrackingActivity$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.TrackingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tracking_length, "field 'trackingLength'");
    target.trackingLength = finder.castView(view, R.id.tracking_length, "field 'trackingLength'");
    view = finder.findRequiredView(source, R.id.tracking_duration, "field 'trackingDuration'");
    target.trackingDuration = finder.castView(view, R.id.tracking_duration, "field 'trackingDuration'");
    view = finder.findRequiredView(source, R.id.tracking_speed, "field 'trackingSpeed'");
    target.trackingSpeed = finder.castView(view, R.id.tracking_speed, "field 'trackingSpeed'");
    view = finder.findRequiredView(source, R.id.tracking_menu, "field 'trackingMenu' and method 'onClick'");
    target.trackingMenu = finder.castView(view, R.id.tracking_menu, "field 'trackingMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    // The two floating buttons get only a listener and no field, so unbind has nothing of theirs
    // to clear.
    view = finder.findRequiredView(source, R.id.fab_check, "method 'finishTracking'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.finishTracking();
      }
    });
    view = finder.findRequiredView(source, R.id.fab_map, "method 'toggleMap'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleMap();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.trackingLength = null;
    target.trackingDuration = null;
    target.trackingSpeed = null;
    target.trackingMenu = null;
    target.drawerLayout = null;
  }
}
