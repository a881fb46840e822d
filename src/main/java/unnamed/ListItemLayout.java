/*
 * Holds one static layout resource id, zero before anything assigns it.
 */
package unnamed;

/**
 * The layout of the settings list; the app sets its own as it starts.
 */
public class ListItemLayout {
    public static int ITEM_LAYOUT;
}
