/*
 * Single callback that receives the new page as an int.
 */
package unnamed;

/**
 * Told when the page view moves to another page.
 */
public interface PageTrackListener {
    void onPageChanged(int page);
}
