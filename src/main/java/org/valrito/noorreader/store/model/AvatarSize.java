/*
 * Names three avatar sizes: TINY, SMALL and MEDIUM.
 */
package org.valrito.noorreader.store.model;

public enum AvatarSize {
        TINY, SMALL,
        MEDIUM,
    }
