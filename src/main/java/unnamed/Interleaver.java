package unnamed;

/**
 * <p>A simple utility to interleave two strings.</p>
 *
 * <p>The two strings should be either in same size, or they should be
 * only one character different.</p>
 */
public final class Interleaver {

    /**
     * Intertwine two given string into a single string,
     * by alternatively picking characters from one String to the other.
     *
     * @param str1 the first String
     * @param str2 the second String
     *
     * @throws IllegalArgumentException in case the lengths of given string do not
     *                                  satisfy the constraints.
     *
     * @return a merged version of input strings.
     */
    public static String interleave(String str1, String str2) {
        // Only str1 may be longer, and by at most one character; a longer str2 is rejected.
        final int lengthDiff = str1.length() - str2.length();

        if (lengthDiff < 0 || lengthDiff > 1)
            throw new IllegalArgumentException("Invalid input received");

        StringBuilder resultBuilder =
            new StringBuilder(str1.length() + str2.length());

        // Loops over str1 because it is never shorter; for "abc" and "xy" the result is "axbyc".
        for (int i = 0; i < str1.length(); i++) {
            resultBuilder.append(str1.charAt(i));
            if (str2.length() > i)
                resultBuilder.append(str2.charAt(i));
        }

        return resultBuilder.toString();
    }
}
