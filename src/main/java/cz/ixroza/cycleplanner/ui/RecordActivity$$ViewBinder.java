/*
 * Looks up each of RecordActivity's views by id, casts it to the field's type and stores it on the
 * activity, then attaches click listeners that call openFeedback and sendToDpnk. unbind clears the
 * fields again. RecordActivity.onCreate runs bind through ButterKnife.bind(this) right after
 * setContentView, so every id here must already be in the inflated layout.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cz.ixroza.cycleplanner.R;

/**
 * Binds RecordActivity's ten views and the click handlers of its two buttons. Every view is
 * required.
 */
public class RecordActivity$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.RecordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView stops binding with an error naming the quoted field when an id is absent from
   * source. castView does the same when the found view does not fit the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.record_layout, "field 'recordLayout'");
    target.recordLayout = finder.castView(view, R.id.record_layout, "field 'recordLayout'");
    view = finder.findRequiredView(source, R.id.record_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.record_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.record_places, "field 'recordPlaces'");
    target.recordPlaces = finder.castView(view, R.id.record_places, "field 'recordPlaces'");
    view = finder.findRequiredView(source, R.id.record_date, "field 'recordDate'");
    target.recordDate = finder.castView(view, R.id.record_date, "field 'recordDate'");
    view = finder.findRequiredView(source, R.id.record_distance, "field 'recordDistance'");
    target.recordDistance = finder.castView(view, R.id.record_distance, "field 'recordDistance'");
    view = finder.findRequiredView(source, R.id.record_duration, "field 'recordDuration'");
    target.recordDuration = finder.castView(view, R.id.record_duration, "field 'recordDuration'");
    view = finder.findRequiredView(source, R.id.record_avg_speed, "field 'recordAvgSpeed'");
    target.recordAvgSpeed = finder.castView(view, R.id.record_avg_speed, "field 'recordAvgSpeed'");
    view = finder.findRequiredView(source, R.id.record_rating, "field 'recordRating'");
    target.recordRating = finder.castView(view, R.id.record_rating, "field 'recordRating'");
    // The description names both the field and the method because this one view feeds both. The
    // listener goes on the uncast view, which is the same object as the field.
    view = finder.findRequiredView(source, R.id.record_feedback, "field 'recordFeedback' and method 'openFeedback'");
    target.recordFeedback = finder.castView(view, R.id.record_feedback, "field 'recordFeedback'");
    // DebouncingOnClickListener drops clicks that follow an accepted one in quick succession, so a
    // double tap opens FeebackActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openFeedback();
      }
    });
    view = finder.findRequiredView(source, R.id.record_dpnk, "field 'recordDpnk' and method 'sendToDpnk'");
    target.recordDpnk = finder.castView(view, R.id.record_dpnk, "field 'recordDpnk'");
    // Same debouncing for the DPNK button, so a double tap shows a single send dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendToDpnk();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    // After this runs, any code on the target that touches these fields, such as a Snackbar
    // anchored on recordLayout, meets null.
    target.recordLayout = null;
    target.toolbar = null;
    target.recordPlaces = null;
    target.recordDate = null;
    target.recordDistance = null;
    target.recordDuration = null;
    target.recordAvgSpeed = null;
    target.recordRating = null;
    target.recordFeedback = null;
    target.recordDpnk = null;
  }
}
