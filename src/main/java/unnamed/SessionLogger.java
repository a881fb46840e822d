/*
 * Channel listener that stamps a session id on each App Center log being prepared. Start-session
 * logs and ServicesModel logs pass unchanged. A timestamped log gets the session SessionContext
 * recorded for that moment, and an untimestamped one gets the current sessionId.
 */
package unnamed;

import android.os.SystemClock;

import com.microsoft.appcenter.analytics.ingestion.models.StartSessionLog;
import com.microsoft.appcenter.channel.AbstractChannelListener;
import com.microsoft.appcenter.channel.Channel;
import com.microsoft.appcenter.ingestion.models.Log;
import com.microsoft.appcenter.utils.context.SessionContext;

import java.util.Date;
import java.util.UUID;

public class SessionLogger extends AbstractChannelListener {
    public final Channel channel;
    public final String tag;
    public UUID sessionId;
    public Long startTime;
    public Long endTime;
    public long lastElapsed;

    public SessionLogger(Channel channel, String str) {
        this.channel = channel;
        this.tag = str;
    }

    @Override
    public void onPreparingLog(Log log, String str) {
        if (log instanceof StartSessionLog || (log instanceof ServicesModel)) {
            return;
        }

        Date date = log.getTimestamp();

        if (date != null) {
            // When no session is recorded at that time, the log keeps its existing sid.
            SessionContext.SessionInfo value = SessionContext.getInstance().getSessionAt(date.getTime());
            if (value != null) {
                log.setSid(value.getSessionId());
            }
        } else {
            log.setSid(this.sessionId);
            // Only untimestamped logs refresh lastElapsed, which comes from the elapsed-realtime
            // clock and is unaffected by wall-clock changes.
            this.lastElapsed = SystemClock.elapsedRealtime();
        }
    }
}
