/*
 * Wraps the socket factory of a TLS SSLContext built from the given key managers, trust managers
 * and random source. Each of the five createSocket overrides has the wrapped factory create the
 * socket, then passes it through enableTls before returning it. Cipher suite queries go straight
 * to the wrapped factory, so only the enabled protocol list differs from a plain factory.
 */
package com.mirinix.geocampaignframework;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * An SSL socket factory whose sockets have every TLS version enabled that the platform supports,
 * also those that older devices leave disabled by default. Null arguments take the platform's
 * defaults.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    /**
     * Built once in the constructor; every socket and cipher suite list comes from this factory.
     */
    private final SSLSocketFactory mFactory;

    public SSLSocketFactoryEx(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Must run before getSocketFactory, which needs an initialised context; the init
        // exceptions reach the caller through the constructor.
        context.init(keyManagers, trustManagers, random);
        mFactory = context.getSocketFactory();
    }

    /**
     * Replaces the enabled protocols with every supported one whose name starts with "TLS". For
     * example, supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} becomes enabled {TLSv1, TLSv1.1,
     * TLSv1.2}, which turns on TLS versions that were off and turns off SSLv3 even if it was on. A
     * socket that is not an SSLSocket is returned unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        return socket;
    }

    /**
     * The suites are left as the wrapped factory reports them; only protocols are adjusted per
     * socket.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return mFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactory.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(mFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(mFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(mFactory.createSocket(address, port, localAddress, localPort));
    }
}
