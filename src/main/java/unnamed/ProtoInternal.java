package unnamed;

import java.nio.charset.Charset;

/**
 * Constants shared by the message classes.
 */
public final class ProtoInternal {
    /** Charset of the string fields. */
    public static final Charset CHARSET = Charset.forName("UTF-8");
}
