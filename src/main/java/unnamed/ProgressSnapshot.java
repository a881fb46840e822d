/*
 * Adds a mutable paused flag, with a getter and setter, to the fields of DownloadProgress.
 */
package unnamed;

/**
 * The progress of the current download with its pause flag, as the notification last showed it.
 */
public class ProgressSnapshot extends DownloadProgress {
    public boolean paused;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
