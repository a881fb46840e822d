package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.microsoft.appcenter.crashes.ingestion.models.Exception;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HandledErrorLogTest {

    /** The log reads back what it writes; the exception only when present, and the id is required. */
    @Test
    public void readsBackWhatItWritesAndRequiresTheId() throws JSONException {
        HandledErrorLog log = new HandledErrorLog();
        log.setTimestamp(new Date(1000L));
        log.errorId = UUID.randomUUID();
        log.properties = Collections.singletonMap("screen", "store");
        log.exception = new Exception();
        log.exception.setType("java.io.IOException");
        log.exception.setMessage("offline");
        assertEquals(log, readBack(write(log)));

        log.exception = null;
        JSONObject json = write(log);
        assertFalse(json.has("exception"));
        assertNull(readBack(json).exception);

        json.remove("id");
        try {
            readBack(json);
            fail("a log without an id was read");
        } catch (JSONException expected) {
        }
    }

    private static JSONObject write(HandledErrorLog log) throws JSONException {
        JSONStringer writer = new JSONStringer().object();
        log.write(writer);
        return new JSONObject(writer.endObject().toString());
    }

    private static HandledErrorLog readBack(JSONObject json) throws JSONException {
        HandledErrorLog log = new HandledErrorLog();
        log.read(json);
        return log;
    }
}
