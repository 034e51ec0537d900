/*
 * Fills OverviewFragment's eight view fields, a progress wheel, a scroll container and six record
 * text views, from an inflated layout. bind looks up each id in source with findRequiredView and
 * casts it to the field's declared type with castView. unbind sets the same eight fields back to
 * null, so the fragment drops its references to the views.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cz.ixroza.cycleplanner.R;

@SuppressWarnings({ "unchecked", "ConstantConditions" })
public class OverviewFragment$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.OverviewFragment> implements ViewBinder<T> {
  // Any id missing from source makes findRequiredView throw, naming the quoted field; the fields
  // are filled in the order listed, so one missing view stops the rest.
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_wheel, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progress_wheel, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.rec_distance, "field 'recDistance'");
    target.recDistance = finder.castView(view, R.id.rec_distance, "field 'recDistance'");
    view = finder.findRequiredView(source, R.id.rec_time, "field 'recTime'");
    target.recTime = finder.castView(view, R.id.rec_time, "field 'recTime'");
    view = finder.findRequiredView(source, R.id.rec_avg_speed, "field 'recAvgSpeed'");
    target.recAvgSpeed = finder.castView(view, R.id.rec_avg_speed, "field 'recAvgSpeed'");
    view = finder.findRequiredView(source, R.id.rec_calories, "field 'recCalories'");
    target.recCalories = finder.castView(view, R.id.rec_calories, "field 'recCalories'");
    view = finder.findRequiredView(source, R.id.rec_saved_nox, "field 'recSavedNox'");
    target.recSavedNox = finder.castView(view, R.id.rec_saved_nox, "field 'recSavedNox'");
    view = finder.findRequiredView(source, R.id.rec_co2, "field 'recCo2'");
    target.recCo2 = finder.castView(view, R.id.rec_co2, "field 'recCo2'");
  }

  // Reached through ButterKnife.unbind in OverviewFragment.onDestroyView; it must clear every
  // field that bind set.
  @Override public void unbind(T target) {
    target.progressWheel = null;
    target.content = null;
    target.recDistance = null;
    target.recTime = null;
    target.recAvgSpeed = null;
    target.recCalories = null;
    target.recSavedNox = null;
    target.recCo2 = null;
  }
}
