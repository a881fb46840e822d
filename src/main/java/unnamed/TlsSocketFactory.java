/*
 * Decorates an SSLSocketFactory. Every createSocket overload forwards its arguments unchanged to
 * the wrapped factory and wraps the result in a TlsSocket, while the cipher-suite queries return
 * the wrapped factory's lists as they are. Callers get the delegate's connection behaviour, with
 * each socket passing through TlsSocket.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Socket createSocket() throws IOException {
        Socket createSocket = this.delegate.createSocket();
        // The cast requires the delegate to return an SSLSocket; any other socket type throws
        // ClassCastException, and this holds for every overload below.
        return new TlsSocket((SSLSocket) createSocket);
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String str, int i) throws IOException {
        Socket createSocket = this.delegate.createSocket(str, i);
        return new TlsSocket((SSLSocket) createSocket);
    }

    @Override
    public final Socket createSocket(String str, int i, InetAddress inetAddress, int i2) throws IOException {
        Socket createSocket = this.delegate.createSocket(str, i, inetAddress, i2);
        return new TlsSocket((SSLSocket) createSocket);
    }

    @Override
    public final Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, i);
        return new TlsSocket((SSLSocket) createSocket);
    }

    @Override
    public final Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        Socket createSocket = this.delegate.createSocket(inetAddress, i, inetAddress2, i2);
        return new TlsSocket((SSLSocket) createSocket);
    }

    @Override
    public final Socket createSocket(Socket socket, String str, int i, boolean z) throws IOException {
        // Layers over an existing socket; the final flag, passed through unchanged, tells the
        // delegate whether closing the returned socket also closes the underlying one.
        Socket createSocket = this.delegate.createSocket(socket, str, i, z);
        return new TlsSocket((SSLSocket) createSocket);
    }
}
