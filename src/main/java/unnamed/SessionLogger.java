package unnamed;

import android.os.SystemClock;

import java.util.Date;
import java.util.UUID;

/**
 * Stamps each log with the session it belongs to.
 */
public class SessionLogger extends LogListener {
    public final LogChannel channel;
    public final String tag;
    public UUID sessionId;
    public Long startTime;
    public Long endTime;
    public long lastElapsed;

    public SessionLogger(LogChannel channel, String str) {
        this.channel = channel;
        this.tag = str;
    }

    @Override
    public void applySession(Log2 log, String str) {
        // Session start logs and services logs never get a session id here.
        if (log instanceof SessionStartLog || (log instanceof ServicesModel)) {
            return;
        }

        Date date = log.getTimestamp();

        // A timestamped log takes the session that was active at that time; if none matches, its
        // id is left unset.
        if (date != null) {
            SessionTracker.SessionEntry value = SessionTracker.getInstance().getSessionAt(date.getTime());
            if (value != null) {
                log.setSessionId(value.sessionId);
            }
        } else {
            // Without a timestamp the current session is used and the time of this activity is
            // recorded.
            log.setSessionId(this.sessionId);
            this.lastElapsed = SystemClock.elapsedRealtime();
        }
    }
}
