/*
 * Three direction constants, each carrying one mutable flags field shared by every user of that
 * constant.
 */
package unnamed;

/**
 * The direction of a book's text, with the rendering flags set for it: 2 once the reader's
 * settings are applied, 1 to keep the diacritics.
 */
public enum LayoutDirection {
    LTR,
    RTL,
    DEFAULT;

    public int flags;
}
