package cz.ixroza.cycleplanner.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;

/**
 * Binds the drawer layout and the toolbar. Not final: the binders of subclasses extend it and
 * call super.bind/super.unbind.
 */
public class BasicDrawerActivity$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.activities.BasicDrawerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.drawerLayout = null;
    target.toolbar = null;
  }
}
