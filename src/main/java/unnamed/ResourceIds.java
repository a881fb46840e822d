package unnamed;

public final class ResourceIds {
    /**
     * Fixed resource id arrays kept as public constants.
     */
    public static final int[] primaryStyleIds = new int[]{2130968681, 2130968682, 2130968683};
    public static final int[] secondaryStyleIds = new int[]{2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314};
}
