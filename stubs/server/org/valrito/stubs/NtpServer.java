/*
 * Stand-in for the NTP server that the app syncs its trusted clock with (asia.pool.ntp.org), which
 * can't be had here: a small SNTP server (RFC 4330) on this machine that answers each request
 * with this machine's clock. The app's time library reaches it through the setting
 * TimeSync.PROPERTY ("host:port").
 */
package org.valrito.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Answers SNTP requests over UDP until the process ends. */
public final class NtpServer {
    /** Seconds between 1900 (NTP's epoch) and 1970. */
    static final long EPOCH_OFFSET_SECONDS = 2208988800L;

    private DatagramSocket socket;

    /** Starts on a free port; returns its "host:port". */
    public String start() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "ntp stand-in");
        thread.setDaemon(true);
        thread.start();
        return "127.0.0.1:" + socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                // Root delay, root dispersion and the reference identifier stay zero in this stub,
                // while an NTP server fills them in, so a client that weighs them sees a source
                // with no delay or error.
                byte[] answer = new byte[48];
                answer[0] = (byte) (0x04 | (buffer[0] & 0x38)); // no leap warning, the client's version, server mode
                answer[1] = 1; // stratum 1: a reference clock
                answer[2] = buffer[2];
                answer[3] = (byte) -20; // precision of about a microsecond
                System.arraycopy(buffer, 40, answer, 24, 8); // originate = the client's transmit time
                writeTimestamp(answer, 16, received); // reference time
                writeTimestamp(answer, 32, received);
                writeTimestamp(answer, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                // a failed request is dropped, as a lost datagram
            }
        }
    }

    static void writeTimestamp(byte[] buffer, int offset, long millis) {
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
