/*
 * Fills NewPlaceFragment's four view fields from an inflated layout, and clears them again. bind
 * looks up each id in source with findRequiredView, then casts the result to the field's declared
 * type with castView. unbind nulls the same four fields so the fragment stops holding those views
 * once its view is gone.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cz.ixroza.cycleplanner.R;

@SuppressWarnings({ "unchecked", "ConstantConditions" })
public class NewPlaceFragment$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.NewPlaceFragment> implements ViewBinder<T> {
  // Each lookup fails with an exception if the id is missing from source; the quoted field name
  // only labels that failure.
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.place_name_text, "field 'newPlaceName'");
    target.newPlaceName = finder.castView(view, R.id.place_name_text, "field 'newPlaceName'");
    view = finder.findRequiredView(source, R.id.create_place_button, "field 'createPlaceButton'");
    target.createPlaceButton = finder.castView(view, R.id.create_place_button, "field 'createPlaceButton'");
    view = finder.findRequiredView(source, R.id.address_row, "field 'btnAddress'");
    target.btnAddress = finder.castView(view, R.id.address_row, "field 'btnAddress'");
    view = finder.findRequiredView(source, R.id.address_button, "field 'btnToMap'");
    target.btnToMap = finder.castView(view, R.id.address_button, "field 'btnToMap'");
  }

  // Called through ButterKnife.unbind in NewPlaceFragment.onDestroyView.
  @Override public void unbind(T target) {
    target.newPlaceName = null;
    target.createPlaceButton = null;
    target.btnAddress = null;
    target.btnToMap = null;
  }
}
