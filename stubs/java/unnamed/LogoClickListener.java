package unnamed;

/**
 * Stand-in for the logo click listener of the material search view library that
 * MaterialSearchView stands for (not identified, not served).
 */
public interface LogoClickListener {
    void onLogoClick();
}
