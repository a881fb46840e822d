package unnamed;

import com.bumptech.glide.load.DataSource;

/**
 * Load callbacks; the boolean result says whether the listener has handled the event.
 */
public interface ResourceListener<R> {

    boolean onLoadFailed(LoadError e, Object model, Target2<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, Target2<R> target, DataSource dataSource, boolean isFirstResource);
}
