package org.valrito.noorreader.view;

/**
 * The two tab buttons of a tab switcher.
 */
public enum TabSwitcher$Tabs {
        BUTTON1,
        BUTTON2;
    }
