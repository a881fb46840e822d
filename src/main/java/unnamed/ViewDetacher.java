/*
 * Releases a view host's pending work. release prepares the host, cancels the stored delayed
 * runnable on the host's handler, and clears the storage's active flag when the resetOnRelease
 * feature is enabled.
 */
package unnamed;

public final class ViewDetacher {
    public final ViewHost host;
    public DelayedRunnable pendingRunnable;

    public final void release() {
        this.host.prepare();
        DelayedRunnable delayedRunnable = this.pendingRunnable;
        if (delayedRunnable != null) {
            this.host.handler.removeCallbacks(delayedRunnable);
        }
        if (this.host.service.config.isEnabled(null, FeatureFlags.resetOnRelease)) {
            this.host.service.getStorage().activeFlag.set(false);
        }
    }

    public ViewDetacher(ViewHost viewHost) {
        this.host = viewHost;
    }
}
