package unnamed;

/**
 * Stand-in for the open/close listener of the material search view library that
 * MaterialSearchView stands for (not identified, not served): told when the search opens and
 * closes.
 */
public interface OpenCloseListener {
    void onOpen();

    void onClose();
}
