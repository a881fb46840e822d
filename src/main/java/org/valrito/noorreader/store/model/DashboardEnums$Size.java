package org.valrito.noorreader.store.model;

/**
 * Dashboard item sizes, smallest first.
 */
public enum DashboardEnums$Size {
        SMALL,
        NORMAL,
        LARGE,
        XLARGE
    }
