/*
 * A value object with final fields. id matches a reply to its entry in the connection's sent map,
 * and toString gives a short form for logs.
 */
package unnamed;

import android.os.Bundle;

/**
 * A request sent over a {@link MessengerConnection}.
 */
public final class MessengerRequest {
    /** Id that the reply carries. */
    public final int id;
    /** What the request asks for. */
    public final int what;
    /**
     * Arguments sent along with what.
     */
    public final Bundle data;
    public final boolean oneWay;

    public MessengerRequest(int id, int what, Bundle data, boolean oneWay) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.oneWay = oneWay;
    }

    /**
     * Whether the request expects no reply.
     */
    public boolean isOneWay() {
        return oneWay;
    }

    @Override
    public String toString() {
        return "Request { what=" + what + " id=" + id + " oneWay=" + oneWay + "}";
    }
}
