/*
 * Stand-in for TrueTime, the NTP time library that the app uses (not served on Maven Central):
 * a small SNTP client written from ReaderApp's calls. It asks ntpHost for the time over UDP,
 * checks the answer's root delay and round trip against their limits, and keeps the offset of
 * the device clock in memory and in the cache's preferences. When the system property PROPERTY
 * holds "host:port", requests go there instead (the NTP stand-in of stubs/server on this machine).
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * The trusted clock: initialize() syncs it with an NTP server once.
 */
public class TimeSync {
    public static final String PROPERTY = "noorreader.ntp";
    public static final TimeSync instance = new TimeSync();
    public static final TimeSyncCache cache = new TimeSyncCache();
    /** Socket timeout of a request, in milliseconds. */
    public static int connectionTimeout = 30000;

    /** Seconds between 1900 (NTP's epoch) and 1970. */
    public static final long EPOCH_OFFSET_SECONDS = 2208988800L;

    public String ntpHost;
    /** Largest root delay of the server accepted, in milliseconds. */
    public float rootDelayMax = 100;
    /** Largest round trip of a request accepted, in milliseconds. */
    public int responseDelayMax = 750;

    public static boolean isInitialized() {
        return cache.isSynced();
    }

    /** The trusted time now; throws IllegalStateException before a sync. */
    public static Date now() {
        if (!isInitialized()) {
            throw new IllegalStateException("the time was not synced");
        }
        return new Date(cache.now());
    }

    public synchronized TimeSync withRootDelayMax(float rootDelayMax) {
        this.rootDelayMax = rootDelayMax;
        return this;
    }

    public synchronized TimeSync withResponseDelayMax(int responseDelayMax) {
        this.responseDelayMax = responseDelayMax;
        return this;
    }

    /** Asks ntpHost for the time and stores the clock offset; throws when no usable answer comes. */
    public void initialize() throws IOException {
        String host;
        synchronized (this) {
            host = ntpHost;
        }
        if (host == null) {
            throw new IOException("no NTP host");
        }
        byte[] buffer = new byte[48];
        buffer[0] = 0x1B; // version 3, client mode
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(connectionTimeout);
            String setting = System.getProperty(PROPERTY);
            int port = 123;
            if (setting != null) {
                host = setting.substring(0, setting.lastIndexOf(':'));
                port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
            }
            InetAddress address = InetAddress.getByName(host);
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, port));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            // Only the root delay and the round trip are checked here; TrueTime's client also
            // rejects answers by root dispersion, leap indicator, mode, stratum and a zero
            // transmit time.
            long rootDelay = (readUnsigned(buffer, 4) * 1000L) >> 16;
            if (rootDelay > rootDelayMax) {
                throw new IOException("root delay " + rootDelay + " ms is too long");
            }
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            long roundTrip = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            if (roundTrip > responseDelayMax) {
                throw new IOException("response delay " + roundTrip + " ms is too long");
            }
            long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            TimeSyncLog.log("clock offset " + offset + " ms from " + host);
            cache.store(responseTime + offset, responseTicks);
        } finally {
            socket.close();
        }
    }

    public static long readUnsigned(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    /** An NTP timestamp as Java milliseconds. */
    public static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned(buffer, offset);
        long fraction = readUnsigned(buffer, offset + 4);
        return (seconds - EPOCH_OFFSET_SECONDS) * 1000L + (fraction * 1000L >> 32);
    }

    public static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000L + EPOCH_OFFSET_SECONDS;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }
}
