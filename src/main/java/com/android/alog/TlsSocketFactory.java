/*
 * Builds a TLSv1.2 SSLContext and wraps its socket factory so that every socket it creates has its
 * enabled protocols and cipher suites narrowed to two lists fixed at init time. initContext
 * initializes the context first, then derives the protocol list and the cipher list from what that
 * context's own factory reports as supported. Both list methods read the context field, so the
 * context must be initialized before they run. The five createSocket overloads each delegate to
 * the context's factory and then apply the two shared arrays.
 */
package com.android.alog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory
{
    /**
     * Set by initContext; each createSocket call asks it for the delegate factory, and both list
     * methods query it for supported values.
     */
    public SSLContext sslContext;
    /**
     * Holds the filtered preference list from getCipherList2, or its fallback list; it is applied
     * to every created socket and returned by both cipher getters.
     */
    public String[] cipherSuites;
    /**
     * Holds the result of getProtocolList2: TLSv1.2 alone, an empty array when the platform lacks
     * TLSv1.2, or the TLSv1 fallback after an exception.
     */
    public String[] protocols;

    /**
     * Null key managers, trust managers and random source make SSLContext.init fall back to the
     * installed providers' defaults.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - AlogSSLSocketFactory()");
        initContext(null, null, null);
        DebugLog.logInfo("AlogSSLSocketFactory", "end - AlogSSLSocketFactory()");
    }

    /**
     * Replaces the context and recomputes both lists, so calling it again with custom managers
     * changes what every later socket enables; sockets created earlier keep their settings.
     */
    public final void initContext(KeyManager[] keyManagerArray, TrustManager[] trustManagerArray, SecureRandom secureRandom) throws KeyManagementException, NoSuchAlgorithmException {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - initAlogSSLSocketFactory(KeyManager[],TrustManager[],SecureRandom)");

        this.sslContext = SSLContext.getInstance("TLSv1.2");
        // init must come before the two list calls below: each calls getSocketFactory on this
        // context, which throws on an uninitialized context, and their catch blocks would then
        // silently return the fixed fallback lists.
        this.sslContext.init(keyManagerArray, trustManagerArray, secureRandom);

        this.protocols = getProtocolList2();
        DebugLog.logInfo("AlogSSLSocketFactory", "Support Protocols: " + this.protocols.length);
        for (String protocol : this.protocols) {
            DebugLog.logInfo("AlogSSLSocketFactory", "  " + protocol);
        }

        this.cipherSuites = getCipherList2();
        DebugLog.logInfo("AlogSSLSocketFactory", "Support Ciphers: " + this.cipherSuites.length);
        for (String cipher : this.cipherSuites) {
            DebugLog.logInfo("AlogSSLSocketFactory", "  " + cipher);
        }

        DebugLog.logInfo("AlogSSLSocketFactory", "end - initAlogSSLSocketFactory(KeyManager[],TrustManager[],SecureRandom)");
    }

    @Override
    public String[] getDefaultCipherSuites() {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - getDefaultCipherSuites()");
        DebugLog.logInfo("AlogSSLSocketFactory", "end - getDefaultCipherSuites()");
        // Returns the field array itself, the same reference getSupportedCipherSuites returns, so
        // both report one filtered list.
        return this.cipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - getSupportedCipherSuites()");
        DebugLog.logInfo("AlogSSLSocketFactory", "end - getSupportedCipherSuites()");
        return this.cipherSuites;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - createSocket(Socket,String,int,boolean)");

        SSLSocketFactory delegate = this.sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
        // Setting protocols and suites before returning means the handshake, which has not started
        // yet, can only negotiate from the computed lists.
        sslSocket.setEnabledProtocols(this.protocols);
        sslSocket.setEnabledCipherSuites(this.cipherSuites);

        DebugLog.logInfo("AlogSSLSocketFactory", "end - createSocket(Socket,String,int,boolean)");

        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - createSocket(String,int)");

        SSLSocketFactory delegate = this.sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port);
        sslSocket.setEnabledProtocols(this.protocols);
        sslSocket.setEnabledCipherSuites(this.cipherSuites);

        DebugLog.logInfo("AlogSSLSocketFactory", "end - createSocket(String,int)");

        return sslSocket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - createSocket(InetAddress,int)");

        SSLSocketFactory delegate = this.sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port);
        sslSocket.setEnabledProtocols(this.protocols);
        sslSocket.setEnabledCipherSuites(this.cipherSuites);

        DebugLog.logInfo("AlogSSLSocketFactory", "end - createSocket(InetAddress,int)");

        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - createSocket(String,int,InetAddress,int)");

        SSLSocketFactory delegate = this.sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
        sslSocket.setEnabledProtocols(this.protocols);
        sslSocket.setEnabledCipherSuites(this.cipherSuites);

        DebugLog.logInfo("AlogSSLSocketFactory", "end - createSocket(String,int,InetAddress,int)");

        return sslSocket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - createSocket(InetAddress,int,InetAddress,int)");

        SSLSocketFactory delegate = this.sslContext.getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
        sslSocket.setEnabledProtocols(this.protocols);
        sslSocket.setEnabledCipherSuites(this.cipherSuites);

        DebugLog.logInfo("AlogSSLSocketFactory", "end - createSocket(InetAddress,int,InetAddress,int)");

        return sslSocket;
    }

    /**
     * Returns the preferred suites the context supports, in the order of the list below, followed
     * by the renegotiation signalling value; if anything throws, returns a fixed fallback list
     * instead.
     */
    public final String[] getCipherList2() {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - getCipherList()");

        // Preferred cipher suites, in order; only those the platform supports are enabled
        final String[] smallCipherList2 = {
                //DHE + RSA
                "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
                "TLS_DHE_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256",
                "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                "TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA",
                //ECDHE + ECDSA
                "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
                //ECDHE + RSA
                "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                //ECDHE + ECDSA
                "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_GCM_SHA256",
                //ECDHE + RSA
                "TLS_ECDHE_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                //ECDHE + ECDSA
                "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
                //ECDHE + RSA
                "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
                //ECDHE + ECDSA
                "TLS_ECDHE_ECDSA_WITH_CAMELLIA_128_CBC_SHA256",
                //ECDHE + RSA
                "TLS_ECDHE_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                //ECDHE + ECDSA
                "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                //ECDHE + RSA
                "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                //RSA
                "TLS_RSA_WITH_AES_128_GCM_SHA256",
                "TLS_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                "TLS_RSA_WITH_AES_128_CBC_SHA256",
                "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                "TLS_RSA_WITH_AES_128_CBC_SHA",
                "TLS_RSA_WITH_CAMELLIA_128_CBC_SHA",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_CAMELLIA_128_GCM_SHA256",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_CAMELLIA_128_GCM_SHA256",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_CAMELLIA_128_CBC_SHA256",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_CAMELLIA_128_CBC_SHA256",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA",
                "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
                "TLS_DHE_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256",
                "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA256",
                "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                "TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA",
                "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
                "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
                "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_GCM_SHA384",
                "TLS_ECDHE_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
                "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
                "TLS_ECDHE_ECDSA_WITH_CAMELLIA_256_CBC_SHA384",
                "TLS_ECDHE_RSA_WITH_CAMELLIA_256_CBC_SHA384",
                "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                "TLS_RSA_WITH_AES_256_GCM_SHA384",
                "TLS_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                "TLS_RSA_WITH_AES_256_CBC_SHA256",
                "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA256",
                "TLS_RSA_WITH_CAMELLIA_256_CBC_SHA",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_CAMELLIA_256_GCM_SHA384",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_CAMELLIA_256_GCM_SHA384",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_CAMELLIA_256_CBC_SHA384",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_CAMELLIA_256_CBC_SHA384",
                //ECDH + ECDSA
                "TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA",
                //ECDH + RSA
                "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA",
        };

        List<String> enabledCiphers = new ArrayList<String>();

        String [] availableCiphers = null;

        try {
            availableCiphers = this.sslContext.getSocketFactory().getSupportedCipherSuites();

            // binarySearch below gives correct answers only on a sorted array; the sort affects
            // lookup, not the order of the result.
            Arrays.sort(availableCiphers);

            DebugLog.logInfo("AlogSSLSocketFactory", "Available Ciphers: " + availableCiphers.length);
            for (String cipher : availableCiphers) {
                DebugLog.logInfo("AlogSSLSocketFactory", "  " + cipher);
            }

            DebugLog.logInfo("AlogSSLSocketFactory", "Ciphers: ");
            // Walking the preferred list rather than the available one keeps preference order.
            // Example: if the platform supports only TLS_RSA_WITH_AES_128_CBC_SHA and
            // TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, the result is the ECDHE suite, then the RSA
            // suite, then the signalling value.
            for (String cipher : smallCipherList2) {

                int result = Arrays.binarySearch(availableCiphers, cipher);

                // binarySearch returns a non-negative index only for an exact match; a name the
                // platform lacks yields a negative insertion point and is skipped.
                if (result >= 0) {
                    enabledCiphers.add(cipher);
                }
            }

        } catch (Exception e) {

            // Any exception lands here, including the one getSocketFactory throws on an
            // uninitialized context.
            DebugLog.logErrorWithThrowable("AlogSSLSocketFactory", "Exception", e);
            DebugLog.logInfo("AlogSSLSocketFactory", "end - getCipherList()");

            // Fallback list
            final String[] cipherListAll = {
                    "TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
                    "TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
                    "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_RSA_WITH_AES_256_CBC_SHA256",
                    "TLS_RSA_WITH_AES_256_CBC_SHA",
                    "TLS_RSA_WITH_AES_128_CBC_SHA256",
                    "TLS_RSA_WITH_AES_128_CBC_SHA",
                    "TLS_EMPTY_RENEGOTIATION_INFO_SCSV",
            };

            // The fallback is returned as is, without being checked against the platform's
            // supported suites.
            return cipherListAll;
        }

        // Appended after filtering and regardless of platform support, so a successful result
        // always ends with it; if no preferred suite matched, it is the only entry.
        enabledCiphers.add("TLS_EMPTY_RENEGOTIATION_INFO_SCSV");

        DebugLog.logInfo("AlogSSLSocketFactory", "end - getCipherList()");

        String[] cipherList = enabledCiphers.toArray(new String[0]);

        return cipherList;
    }

    /**
     * Returns the entries of a one-entry list, TLSv1.2, that the platform supports, or a
     * TLSv1-only fallback if querying the context throws.
     */
    public final String[] getProtocolList2() {
        DebugLog.logInfo("AlogSSLSocketFactory", "start - getProtocolList()");

        final String[] smallProtocolList2 = {
                "TLSv1.2",
        };

        List<String> enabledProtocols = new ArrayList<String>();

        String[]  availableProtocols;

        SSLSocket socket = null;

        try {

            // An unconnected socket is created only to ask which protocols it supports.
            socket = (SSLSocket) this.sslContext.getSocketFactory().createSocket();
            availableProtocols = socket.getSupportedProtocols();

            // Sorted so that binarySearch below can find exact matches.
            Arrays.sort(availableProtocols);

            try {
                // Closed right after the query; a close failure is logged and the protocol check
                // still runs.
                socket.close();
            } catch (IOException e) {
                DebugLog.logErrorWithThrowable("AlogSSLSocketFactory", "IOException", e);
            }
            // Already closed; not closed again below
            socket = null;

            DebugLog.logInfo("AlogSSLSocketFactory", "Protocols: ");
            for (String protocol : smallProtocolList2) {

                // Example: if the supported list is {TLSv1, TLSv1.1}, the search is negative,
                // nothing is added, and the method returns an empty array rather than the
                // fallback.
                int result = Arrays.binarySearch(availableProtocols, protocol);

                if (result >= 0) {
                    enabledProtocols.add(protocol);
                }
            }

        } catch (Exception e) {

            DebugLog.logErrorWithThrowable("AlogSSLSocketFactory", "Exception", e);
            DebugLog.logInfo("AlogSSLSocketFactory", "end - getProtocolList()");

            // Fallback list
            final String[] protocolListAll = {
                    "TLSv1",
            };

            // Reached only on exception; TLSv1 is returned without being checked against the
            // platform's supported protocols.
            return protocolListAll;

        } finally {

            // The socket is non-null here only when an exception hit between its creation and the
            // first close, so this still closes it on that path.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    DebugLog.logErrorWithThrowable("AlogSSLSocketFactory", "IOException", e);
                }
            }
        }

        DebugLog.logInfo("AlogSSLSocketFactory", "end - getProtocolList()");

        String[] protocolList = enabledProtocols.toArray(new String[0]);

        return protocolList;
    }
}
