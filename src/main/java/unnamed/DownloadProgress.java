/*
 * Holds a download's byte counts and running flag; getPercent turns the counts into a whole
 * percentage.
 */
package unnamed;

/**
 * Bytes received of a download and whether it is running.
 */
public class DownloadProgress {
    public long total;
    public long current;
    public boolean active;

    public int getTotal() {
        return (int) total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getCurrent() {
        return (int) current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    /** Whole percent done, 0 while the size is unknown. */
    public int getPercent() {
        // The product is taken in long before dividing, so 512 of 2048 bytes gives 51200 / 2048 =
        // 25.
        return total > 0 ? (int) (current * 100 / total) : 0;
    }
}
