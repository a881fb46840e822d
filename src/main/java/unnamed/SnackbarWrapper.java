/*
 * Keeps a final reference to one BaseTransientBottomBar while implementing its nested type h; no
 * behaviour of its own.
 */
package unnamed;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarWrapper
  implements BaseTransientBottomBar.h
{
  public final BaseTransientBottomBar snackbar;

  public SnackbarWrapper(BaseTransientBottomBar snackbar)
  {
    this.snackbar = snackbar;
  }
}
