/*
 * Index on a server: getPath hands back the URL, and prepare does nothing since there is no local
 * directory to create.
 */
package unnamed;

/**
 * An index on a server, named by its URL; IndexHelper does not open these yet.
 */
public class OnlineConfig extends DirectoryConfig {

    public final String url;

    public OnlineConfig(String url) {
        this.url = url;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public void prepare() {
    }
}
