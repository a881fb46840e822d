/*
 * Groups three separate enums that describe dashboard layout; the class itself holds no state or
 * methods.
 */
package org.valrito.noorreader.store.model;

public final class DashboardEnums {
    /**
     * Dashboard item sizes, smallest first.
     */
    public enum Size {
            SMALL,
            NORMAL,
            LARGE,
            XLARGE
        }

    /**
     * Ways a dashboard slider lays out its items.
     */
    public enum SliderType {
            TILE, CAROUSEL
        }

    /**
     * Animations available between dashboard slides.
     */
    public enum TransitionType {
            SLIDE_LEFT, SLIDE_RIGHT, FADE
        }
}
