/*
 * Wraps another SocketFactory so that every socket it makes can be adjusted in one place. Each
 * createSocket overload forwards its arguments unchanged to the wrapped factory and passes the
 * result through configureSocket before returning it. Subclasses override configureSocket to
 * change sockets; the base version returns them as they are.
 */
package com.prirero.android.utils.websockets;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class DelegatingSocketFactory extends SocketFactory {
    private final SocketFactory delegate;

    public DelegatingSocketFactory(SocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Socket createSocket() throws IOException {
        return configureSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port,
                               InetAddress localHost, int localPort) throws IOException {
        return configureSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Called for every overload. The no-argument one yields an unconnected socket, while the host
     * and port ones return sockets that are already connected, so settings that must be made
     * before connecting can only take effect on the first kind.
     */
    protected Socket configureSocket(Socket socket) throws IOException {
        // implement, if needed
        return socket;
    }
}
