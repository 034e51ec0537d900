/*
 * Binds NavigationActivity's view fields to their layout views by id and wires the menu button and
 * floating button clicks to the activity's handlers. unbind clears those same fields.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cz.ixroza.cycleplanner.R;

public class NavigationActivity$$ViewBinder<T extends NavigationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the given description if the id is absent
    // from the layout, so every view here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.navigation_distance, "field 'navigationDistance'");
    target.navigationDistance = finder.castView(view, R.id.navigation_distance, "field 'navigationDistance'");
    view = finder.findRequiredView(source, R.id.navigation_duration, "field 'navigationDuration'");
    target.navigationDuration = finder.castView(view, R.id.navigation_duration, "field 'navigationDuration'");
    view = finder.findRequiredView(source, R.id.navigation_speed, "field 'navigationSpeed'");
    target.navigationSpeed = finder.castView(view, R.id.navigation_speed, "field 'navigationSpeed'");
    // The description names both the field and the click method, so a missing view is reported
    // against both uses.
    view = finder.findRequiredView(source, R.id.navigation_menu, "field 'navigationMenu' and method 'onClick'");
    target.navigationMenu = finder.castView(view, R.id.navigation_menu, "field 'navigationMenu'");
    // The debouncing listener drops a click that arrives while a previous click is still being
    // handled, so a double tap opens one popup menu.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'slidingLayout'");
    target.slidingLayout = finder.castView(view, R.id.sliding_layout, "field 'slidingLayout'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'toggleMap'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    // Same debouncing as the menu button, so one tap flips the map look once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.toggleMap();
        }
      });
    view = finder.findRequiredView(source, R.id.instruction_view, "field 'instructionView'");
    target.instructionView = finder.castView(view, R.id.instruction_view, "field 'instructionView'");
    view = finder.findRequiredView(source, R.id.navigation_info, "field 'navigationInfo'");
    target.navigationInfo = finder.castView(view, R.id.navigation_info, "field 'navigationInfo'");
  }

  /**
   * Only the field references are cleared; listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.navigationDistance = null;
    target.navigationDuration = null;
    target.navigationSpeed = null;
    target.navigationMenu = null;
    target.slidingLayout = null;
    target.fab = null;
    target.instructionView = null;
    target.navigationInfo = null;
  }
}
