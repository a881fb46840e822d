/*
 * Calls FileUtil.getDirectory for books and then index, ignoring what it returns.
 */
package unnamed;

/**
 * Prepares the app's storage as it starts: the folders of the books and of the search index.
 */
public class AppSetup {

    public static void run() {
        FileUtil.getDirectory("books");
        FileUtil.getDirectory("index");
    }
}
