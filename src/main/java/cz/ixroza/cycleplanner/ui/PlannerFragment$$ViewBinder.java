/*
 * Looks up each required view in the source by its resource id, casts it to the field's type and
 * stores it in the matching field of a PlannerFragment, and clears those fields again in unbind.
 * The fragment can use its bound fields only after bind has run, and the quoted field description
 * names the field when a lookup or cast fails. The bicycle stand button also gets a click listener
 * that calls seeBicycleStands on the target.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cz.ixroza.cycleplanner.R;

public class PlannerFragment$$ViewBinder<T extends PlannerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.content_layout, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.add_waypoint, "field 'btnAddWaypoint'");
    target.btnAddWaypoint = finder.castView(view, R.id.add_waypoint, "field 'btnAddWaypoint'");
    view = finder.findRequiredView(source, R.id.waypoint_layout, "field 'waypointLayout'");
    target.waypointLayout = finder.castView(view, R.id.waypoint_layout, "field 'waypointLayout'");
    view = finder.findRequiredView(source, R.id.origin_view, "field 'originView'");
    target.originView = finder.castView(view, R.id.origin_view, "field 'originView'");
    view = finder.findRequiredView(source, R.id.destination_view, "field 'destinationView'");
    target.destinationView = finder.castView(view, R.id.destination_view, "field 'destinationView'");
    view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
    target.searchButton = finder.castView(view, R.id.search_button, "field 'searchButton'");
    view = finder.findRequiredView(source, R.id.record_button, "field 'recordButton'");
    target.recordButton = finder.castView(view, R.id.record_button, "field 'recordButton'");
    // The description names both the field and the method, because this one lookup serves both the
    // field assignment and the click binding.
    view = finder.findRequiredView(source, R.id.bicycle_stand_button, "field 'bicycleStandButton' and method 'seeBicycleStands'");
    target.bicycleStandButton = finder.castView(view, R.id.bicycle_stand_button, "field 'bicycleStandButton'");
    // DebouncingOnClickListener drops taps that come in quick succession, so a double tap opens
    // the stand map only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.seeBicycleStands();
      }
    });
    view = finder.findRequiredView(source, R.id.infoNewAppText, "field 'infoNewAppText'");
    target.infoNewAppText = finder.castView(view, R.id.infoNewAppText, "field 'infoNewAppText'");
  }

  /**
   * Nulls every field that bind set, so the fragment does not keep views after its view is
   * destroyed; the click listener stays on the view itself.
   */
  @Override public void unbind(T target) {
    target.contentLayout = null;
    target.btnAddWaypoint = null;
    target.waypointLayout = null;
    target.originView = null;
    target.destinationView = null;
    target.searchButton = null;
    target.recordButton = null;
    target.bicycleStandButton = null;
    target.infoNewAppText = null;
  }
}
