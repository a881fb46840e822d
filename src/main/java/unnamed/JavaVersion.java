/*
 * Works out the running JVM's major version once, at class load. The java.version property is
 * first split on "." and "_", then scanned for leading digits; if both fail, the value falls back
 * to 6.
 */
package unnamed;

/**
 * Provides some bits of information about the current JVM version. To start this is very basic and
 * only returns a major Java version.
 */
public final class JavaVersion
{
    public static final int majorVersion;

    static
    {
        String value = System.getProperty("java.version");
        int m;

        try
        {
            // "1.8.0_292" splits to [1, 8, 0, 292]; the leading 1 marks the old scheme, so the
            // second part, 8, is used. "11.0.2" gives 11.
            String[] version = value.split("[._]");
            m = Integer.parseInt(version[0]);
            if (m == 1 && version.length > 1)
            {
                m = Integer.parseInt(version[1]);
            }
        }
        catch (NumberFormatException e)
        {
            m = -1;
        }

        if (m == -1)
        {
            // parse failed, try something a bit more lenient...
            try
            {
                StringBuilder major = new StringBuilder();
                int index = 0;
                // Reads only the leading digits, so "17-ea", which the split could not parse,
                // yields 17.
                while (index < value.length())
                {
                    char c = value.charAt(index);
                    if (!Character.isDigit(c))
                    {
                        break;
                    }
                    major.append(c);
                    index++;
                }
                // With no leading digits the string is empty, parseInt throws, and m stays -1.
                m = Integer.parseInt(major.toString());
            }
            catch (NumberFormatException e)
            {
                // meh, can't work with this...
            }
        }

        if (m == -1)
        {
            // fall back to Java 6
            m = 6;
        }
        majorVersion = m;
    }

}
