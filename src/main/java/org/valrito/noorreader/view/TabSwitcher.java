/*
 * Only holds the Tabs enum; the class has no state or behaviour.
 */
package org.valrito.noorreader.view;

public final class TabSwitcher {
    /**
     * The two tab buttons of a tab switcher.
     */
    public enum Tabs {
            BUTTON1,
            BUTTON2;
        }
}
