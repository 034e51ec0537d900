/*
 * Binds the coordinator_layout view to the activity's coordinatorLayout field on bind and clears
 * it on unbind, after the base drawer binder has handled its own fields.
 */
package cz.ixroza.cycleplanner.ui;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.ui.activities.BasicDrawerActivity$$ViewBinder;

public class PlannerActivity$$ViewBinder<T extends PlannerActivity> extends BasicDrawerActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so the inherited drawer views are bound before this subclass's
    // view.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the field stops the activity holding the view after unbinding.
    target.coordinatorLayout = null;
  }
}
