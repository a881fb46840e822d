/*
 * Single getter returning one story's page markup as a string.
 */
package unnamed;

/**
 * The markup of one story on a page.
 */
public interface PageTextSource {
    String getText();
}
