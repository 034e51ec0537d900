/*
 * Binds each view field of a NavigationFragment to the view with the matching id in a given root,
 * and clears those fields again on unbind, so the fragment can use its views without looking them
 * up itself.
 */
package cz.ixroza.cycleplanner.ui;

import android.view.View;

import butterknife.ButterKnife;

import cz.ixroza.cycleplanner.R;

/**
 * Ties fourteen NavigationFragment fields to layout ids; the fields must be non-private and in the
 * same package for direct assignment to compile.
 */
public class NavigationFragment$$ViewBinder<T extends NavigationFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field is looked up and then cast in two steps; the quoted field name only feeds the
     * error text if a required id is missing from source or has the wrong view type.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails fast instead of returning null, so a layout without mapview stops
        // binding here rather than leaving a null field to crash later.
        view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
        // castView converts the generic View to the field's declared type, here MapView.
        target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
        view = finder.findRequiredView(source, R.id.zoomcontrols, "field 'zoomcontrols'");
        target.zoomcontrols = finder.castView(view, R.id.zoomcontrols, "field 'zoomcontrols'");
        view = finder.findRequiredView(source, R.id.nav_aux_dist, "field 'navAuxDist'");
        target.navAuxDist = finder.castView(view, R.id.nav_aux_dist, "field 'navAuxDist'");
        view = finder.findRequiredView(source, R.id.image_aux_instruction, "field 'imageAuxInstruction'");
        target.imageAuxInstruction = finder.castView(view, R.id.image_aux_instruction, "field 'imageAuxInstruction'");
        view = finder.findRequiredView(source, R.id.nav_aux_box, "field 'navAuxBox'");
        target.navAuxBox = finder.castView(view, R.id.nav_aux_box, "field 'navAuxBox'");
        view = finder.findRequiredView(source, R.id.image_instruction, "field 'imageInstruction'");
        target.imageInstruction = finder.castView(view, R.id.image_instruction, "field 'imageInstruction'");
        view = finder.findRequiredView(source, R.id.nav_street, "field 'navStreet'");
        target.navStreet = finder.castView(view, R.id.nav_street, "field 'navStreet'");
        view = finder.findRequiredView(source, R.id.nav_length, "field 'navLength'");
        target.navLength = finder.castView(view, R.id.nav_length, "field 'navLength'");
        view = finder.findRequiredView(source, R.id.nav_container_text, "field 'navContainerText'");
        target.navContainerText = finder.castView(view, R.id.nav_container_text, "field 'navContainerText'");
        view = finder.findRequiredView(source, R.id.nav_container, "field 'navContainer'");
        target.navContainer = finder.castView(view, R.id.nav_container, "field 'navContainer'");
        view = finder.findRequiredView(source, R.id.no_gps_container, "field 'noGpsContainer'");
        target.noGpsContainer = finder.castView(view, R.id.no_gps_container, "field 'noGpsContainer'");
        view = finder.findRequiredView(source, R.id.center_btn, "field 'centerBtn'");
        target.centerBtn = finder.castView(view, R.id.center_btn, "field 'centerBtn'");
        view = finder.findRequiredView(source, R.id.stands_button, "field 'standsButton'");
        target.standsButton = finder.castView(view, R.id.stands_button, "field 'standsButton'");
        view = finder.findRequiredView(source, R.id.stands_background, "field 'standsBackground'");
        target.standsBackground = finder.castView(view, R.id.stands_background, "field 'standsBackground'");
    }

    /**
     * Sets every bound field back to null in the same order as bind, so a fragment whose view is
     * gone holds no references to it; each field set in bind is cleared here.
     */
    @Override public void unbind(T target) {
        target.mapView = null;
        target.zoomcontrols = null;
        target.navAuxDist = null;
        target.imageAuxInstruction = null;
        target.navAuxBox = null;
        target.imageInstruction = null;
        target.navStreet = null;
        target.navLength = null;
        target.navContainerText = null;
        target.navContainer = null;
        target.noGpsContainer = null;
        target.centerBtn = null;
        target.standsButton = null;
        target.standsBackground = null;
    }
}
