/*
 * Binds the place chooser fragment's eight views. bind looks up each view in the source by
 * resource id, casts it to the field's type and stores it on the fragment. unbind sets the same
 * eight fields back to null, so the fragment no longer holds those views after its layout is
 * released.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.pnikosis.materialishprogress.ProgressWheel;

import cz.ixroza.cycleplanner.R;

/**
 * The type bound lets one binder serve PlaceChooserFragment and any subclass, because it writes
 * only the fields declared there.
 */
public class PlaceChooserFragment$$ViewBinder<T extends PlaceChooserFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup is expected to fail if its id is missing from the layout; the quoted
   * field name is passed only so that error can name the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.places, "field 'placesLayout'");
    target.placesLayout = finder.castView(view, R.id.places, "field 'placesLayout'");
    view = finder.findRequiredView(source, R.id.search_history, "field 'searchHistoryLayout'");
    target.searchHistoryLayout = finder.castView(view, R.id.search_history, "field 'searchHistoryLayout'");
    view = finder.findRequiredView(source, R.id.suggest_layout, "field 'suggestLayout'");
    target.suggestLayout = finder.castView(view, R.id.suggest_layout, "field 'suggestLayout'");
    view = finder.findRequiredView(source, R.id.btn_go_map, "field 'btnToMap'");
    target.btnToMap = finder.castView(view, R.id.btn_go_map, "field 'btnToMap'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.search_text, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.search_clear, "field 'btnClear'");
    target.btnClear = finder.castView(view, R.id.search_clear, "field 'btnClear'");
    view = finder.findRequiredView(source, R.id.back, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.progress_wheel, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progress_wheel, "field 'progressWheel'");
  }

  /**
   * Clears exactly the fields that bind assigned; the fragment's callbacks test suggestLayout or
   * progressWheel for null to detect this state.
   */
  @Override public void unbind(T target) {
    target.placesLayout = null;
    target.searchHistoryLayout = null;
    target.suggestLayout = null;
    target.btnToMap = null;
    target.searchText = null;
    target.btnClear = null;
    target.btnBack = null;
    target.progressWheel = null;
  }
}
