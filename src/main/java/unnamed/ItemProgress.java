/*
 * Extends DownloadProgress with a status that starts at NONE; only NONE and RUNNING are defined.
 */
package unnamed;

/**
 * The download progress of all volumes of a store book; status is RUNNING while any of them is
 * queued in the download manager.
 */
public class ItemProgress extends DownloadProgress {
    public static final int NONE = 0;
    public static final int RUNNING = 1;

    public int status = NONE;
}
