/*
 * Connects the feedback screen's widgets to its fields and later releases them. bind looks up each
 * of the ten widgets by its resource id in the given source, casts it to the declared field type
 * and stores it on the target activity. unbind sets the same ten fields back to null. bind has to
 * run before the activity touches any of these fields, and unbind has to run after the last use.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;

public class FeebackActivity$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.FeebackActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, findRequiredView fails with the quoted field name if the id is absent from the
   * source. castView then converts the found View to the field's type, such as RatingBar, EditText
   * or FeedbackItemView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ratingbar, "field 'ratingbar'");
    target.ratingbar = finder.castView(view, R.id.ratingbar, "field 'ratingbar'");
    view = finder.findRequiredView(source, R.id.forbidden_manoeuvers, "field 'forbiddenManoeuvers'");
    target.forbiddenManoeuvers = finder.castView(view, R.id.forbidden_manoeuvers, "field 'forbiddenManoeuvers'");
    view = finder.findRequiredView(source, R.id.bad_profile_correspondence, "field 'badProfileCorrespondence'");
    target.badProfileCorrespondence = finder.castView(view, R.id.bad_profile_correspondence, "field 'badProfileCorrespondence'");
    view = finder.findRequiredView(source, R.id.dangerous_places, "field 'dangerousPlaces'");
    target.dangerousPlaces = finder.castView(view, R.id.dangerous_places, "field 'dangerousPlaces'");
    view = finder.findRequiredView(source, R.id.pavement_when_not_needed, "field 'pavementWhenNotNeeded'");
    target.pavementWhenNotNeeded = finder.castView(view, R.id.pavement_when_not_needed, "field 'pavementWhenNotNeeded'");
    view = finder.findRequiredView(source, R.id.bad_map_data, "field 'badMapData'");
    target.badMapData = finder.castView(view, R.id.bad_map_data, "field 'badMapData'");
    view = finder.findRequiredView(source, R.id.problems_list, "field 'problemsList'");
    target.problemsList = finder.castView(view, R.id.problems_list, "field 'problemsList'");
    view = finder.findRequiredView(source, R.id.textual_feedback, "field 'textualFeedback'");
    target.textualFeedback = finder.castView(view, R.id.textual_feedback, "field 'textualFeedback'");
    view = finder.findRequiredView(source, R.id.feedback_toolbar, "field 'feedbackToolbar'");
    target.feedbackToolbar = finder.castView(view, R.id.feedback_toolbar, "field 'feedbackToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toolbar_text, "field 'toolbarText'");
  }

  /**
   * Drops every reference stored by bind so the activity no longer holds its views. Any field read
   * after this call is null.
   */
  @Override public void unbind(T target) {
    target.ratingbar = null;
    target.forbiddenManoeuvers = null;
    target.badProfileCorrespondence = null;
    target.dangerousPlaces = null;
    target.pavementWhenNotNeeded = null;
    target.badMapData = null;
    target.problemsList = null;
    target.textualFeedback = null;
    target.feedbackToolbar = null;
    target.toolbarText = null;
  }
}
