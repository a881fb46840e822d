package org.valrito.noorreader.store.model;

/**
 * Animations available between dashboard slides.
 */
public enum DashboardEnums$TransitionType {
        SLIDE_LEFT, SLIDE_RIGHT, FADE
    }
