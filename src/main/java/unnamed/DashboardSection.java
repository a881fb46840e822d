package unnamed;

import org.valrito.noorreader.store.model.DashboardEnums;

/**
 * One part of the home dashboard, shown at its size.
 */
public abstract class DashboardSection {
    public DashboardEnums.Size size = DashboardEnums.Size.NORMAL;
}
