/*
 * Connects the history screen's toolbar and its title TextView to the activity's fields in bind,
 * by resource id, and clears both fields in unbind. bind has to run before onCreate uses these
 * views.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;

public class HistoryActivity$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.HistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_main_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.activity_main_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toobar_text, "field 'toolbarText'");
    target.toolbarText = finder.castView(view, R.id.toobar_text, "field 'toolbarText'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbarText = null;
  }
}
