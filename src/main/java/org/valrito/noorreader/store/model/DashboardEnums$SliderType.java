package org.valrito.noorreader.store.model;

/**
 * Ways a dashboard slider lays out its items.
 */
public enum DashboardEnums$SliderType {
        TILE, CAROUSEL
    }
