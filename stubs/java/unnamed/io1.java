package unnamed;

/**
 * Stand-in for the open/close listener of the material search view library that yo1 stands for
 * (not identified, not served): told when the search opens (a) and closes (b).
 */
public interface io1 {
    void a();

    void b();
}
