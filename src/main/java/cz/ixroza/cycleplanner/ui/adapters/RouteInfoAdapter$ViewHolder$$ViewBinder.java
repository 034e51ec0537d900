/*
 * Binds the fourteen views of one route info page into a RouteInfoAdapter.ViewHolder, and later
 * releases them. bind looks up each id in the source view through the ButterKnife finder and casts
 * the result to the field's declared type. unbind sets the same fields back to null so the holder
 * stops referencing the views. The holder's constructor calls ButterKnife.bind, which reaches this
 * binder, so every field is set before instantiateItem touches it.
 */
package cz.ixroza.cycleplanner.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;

/**
 * The type parameter accepts ViewHolder or any subclass of it, so one binder serves the whole
 * holder hierarchy.
 */
public class RouteInfoAdapter$ViewHolder$$ViewBinder<T extends RouteInfoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view that the holder constructor passes in. Each lookup is required: if an
   * id is missing from the inflated layout, ButterKnife throws instead of leaving the field null,
   * and the quoted field name shows which binding failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.arrow_left, "field 'arrowLeft'");
    // castView turns the found View into the field's type, here ImageView; a layout element of a
    // different class fails at this step rather than later in the adapter.
    target.arrowLeft = finder.castView(view, R.id.arrow_left, "field 'arrowLeft'");
    view = finder.findRequiredView(source, R.id.arrow_right, "field 'arrowRight'");
    target.arrowRight = finder.castView(view, R.id.arrow_right, "field 'arrowRight'");
    view = finder.findRequiredView(source, R.id.profile_header, "field 'profileHeader'");
    target.profileHeader = finder.castView(view, R.id.profile_header, "field 'profileHeader'");
    view = finder.findRequiredView(source, R.id.route_color, "field 'routeColor'");
    target.routeColor = finder.castView(view, R.id.route_color, "field 'routeColor'");
    view = finder.findRequiredView(source, R.id.route_length_icon, "field 'routeLengthIcon'");
    target.routeLengthIcon = finder.castView(view, R.id.route_length_icon, "field 'routeLengthIcon'");
    view = finder.findRequiredView(source, R.id.route_length, "field 'routeLength'");
    target.routeLength = finder.castView(view, R.id.route_length, "field 'routeLength'");
    view = finder.findRequiredView(source, R.id.route_duration_icon, "field 'routeDurationIcon'");
    target.routeDurationIcon = finder.castView(view, R.id.route_duration_icon, "field 'routeDurationIcon'");
    view = finder.findRequiredView(source, R.id.route_duration, "field 'routeDuration'");
    target.routeDuration = finder.castView(view, R.id.route_duration, "field 'routeDuration'");
    view = finder.findRequiredView(source, R.id.route_elevation_gain_icon, "field 'routeElevationGainIcon'");
    target.routeElevationGainIcon = finder.castView(view, R.id.route_elevation_gain_icon, "field 'routeElevationGainIcon'");
    view = finder.findRequiredView(source, R.id.route_elevation_gain, "field 'routeElevationGain'");
    target.routeElevationGain = finder.castView(view, R.id.route_elevation_gain, "field 'routeElevationGain'");
    view = finder.findRequiredView(source, R.id.route_elevation_drop_icon, "field 'routeElevationDropIcon'");
    target.routeElevationDropIcon = finder.castView(view, R.id.route_elevation_drop_icon, "field 'routeElevationDropIcon'");
    view = finder.findRequiredView(source, R.id.route_elevation_drop, "field 'routeElevationDrop'");
    target.routeElevationDrop = finder.castView(view, R.id.route_elevation_drop, "field 'routeElevationDrop'");
    // This must resolve to a RecyclerView, because instantiateItem sets a layout manager and an
    // adapter on it right after binding.
    view = finder.findRequiredView(source, R.id.instruction_view, "field 'instructionView'");
    target.instructionView = finder.castView(view, R.id.instruction_view, "field 'instructionView'");
    view = finder.findRequiredView(source, R.id.button_info, "field 'buttonInfo'");
    target.buttonInfo = finder.castView(view, R.id.button_info, "field 'buttonInfo'");
  }

  /**
   * Clears exactly the fields that bind assigns. A field added to bind must also be added here, or
   * the holder keeps a reference to that view.
   */
  @Override public void unbind(T target) {
    target.arrowLeft = null;
    target.arrowRight = null;
    target.profileHeader = null;
    target.routeColor = null;
    target.routeLengthIcon = null;
    target.routeLength = null;
    target.routeDurationIcon = null;
    target.routeDuration = null;
    target.routeElevationGainIcon = null;
    target.routeElevationGain = null;
    target.routeElevationDropIcon = null;
    target.routeElevationDrop = null;
    target.instructionView = null;
    target.buttonInfo = null;
  }
}
