/*
 * Declares one method that receives a transport context, an event and a scheduling callback.
 */
package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public interface RequestHandler{
    void handle(final TransportContext request, EventInternal events, final TransportScheduleCallback errListener);
}
