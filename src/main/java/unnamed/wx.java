package unnamed;

import android.os.Bundle;

/**
 * A request sent over an {@link lx} connection.
 */
public final class wx {
    /** Id that the reply carries. */
    public final int a;
    /** What the request asks for. */
    public final int c;
    public final Bundle d;
    public final boolean oneWay;

    public wx(int id, int what, Bundle data, boolean oneWay) {
        this.a = id;
        this.c = what;
        this.d = data;
        this.oneWay = oneWay;
    }

    /**
     * Whether the request expects no reply.
     */
    public boolean d() {
        return oneWay;
    }

    @Override
    public String toString() {
        return "Request { what=" + c + " id=" + a + " oneWay=" + oneWay + "}";
    }
}
