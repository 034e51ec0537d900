/*
 * Connects the views of the activity's layout to the activity's fields and to one click handler.
 * bind finds each view by id as required, casts it to the field's type and stores it. The fab also
 * gets a listener that calls checkAndStartNav, and unbind clears every field again.
 */
package cz.ixroza.cycleplanner.ui;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.views.RouteViewPager;

public class RouteActivity$$ViewBinder<T extends cz.ixroza.cycleplanner.ui.RouteActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder covers whether source is an activity or a view. findRequiredView fails with the given
   * description when the id is missing from the layout, so every view bound here must exist.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    // The fab is both stored and wired. Its debouncing listener drops rapid repeat clicks before
    // it calls checkAndStartNav on the target.
    view = finder.findRequiredView(source, R.id.fab, "field 'fabStartNav' and method 'checkAndStartNav'");
    target.fabStartNav = finder.castView(view, R.id.fab, "field 'fabStartNav'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkAndStartNav();
      }
    });
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'slidingLayout'");
    target.slidingLayout = finder.castView(view, R.id.sliding_layout, "field 'slidingLayout'");
    view = finder.findRequiredView(source, R.id.help_overlay, "field 'helpOverlay'");
    target.helpOverlay = finder.castView(view, R.id.help_overlay, "field 'helpOverlay'");
    view = finder.findRequiredView(source, R.id.overlay_ok, "field 'helpDone'");
    target.helpDone = finder.castView(view, R.id.overlay_ok, "field 'helpDone'");
    view = finder.findRequiredView(source, R.id.hint_no_plan, "field 'hintNoPlan'");
    target.hintNoPlan = finder.castView(view, R.id.hint_no_plan, "field 'hintNoPlan'");
    view = finder.findRequiredView(source, R.id.progress_wheel, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progress_wheel, "field 'progressWheel'");
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
  }

  /**
   * Sets all eight bound fields back to null. The click listener set in bind stays on the fab view
   * itself.
   */
  @Override public void unbind(T target) {
    target.mPager = null;
    target.fabStartNav = null;
    target.slidingLayout = null;
    target.helpOverlay = null;
    target.helpDone = null;
    target.hintNoPlan = null;
    target.progressWheel = null;
    target.coordinatorLayout = null;
  }
}
