package com.prirero.android.helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.couchbase.lite.support.HttpClientFactory;
import com.google.common.base.Strings;
import com.google.common.net.InetAddresses;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 * Network state of the device, its addresses, and the HTTP pieces shared by the app: the auth
 * headers of an event's node and the HTTP clients.
 */
public final class NetworkHelper {

    private static final String TAG = NetworkHelper.class.getSimpleName();

    /**
     * Last connection state reported by the connectivity receiver; null until the first report,
     * then the live state is asked for.
     */
    private static volatile Boolean connectedToNetwork;

    private NetworkHelper() {
    }

    /**
     * Whether the device has a network that is connected or connecting.
     */
    public static boolean isOnline() {
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The connection state last saved by {@link #setConnectedToNetwork(boolean)}, or the live
     * state while nothing was saved yet.
     */
    public static boolean isConnectedToNetwork() {
        Boolean connected = connectedToNetwork;
        return connected != null ? connected : isOnline();
    }

    public static void setConnectedToNetwork(boolean connected) {
        connectedToNetwork = connected;
    }

    /**
     * The kind of the active network: "wifi", "ethernet", "2G", "3G", "4G", "mobile", "none" or
     * "unknown".
     */
    @NonNull
    public static String getNetworkClass() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileNetworkClass(info.getSubtype());
            default:
                return "unknown";
        }
    }

    private static String getMobileNetworkClass(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "mobile";
        }
    }

    @Nullable
    private static NetworkInfo getActiveNetworkInfo() {
        PrireRoApplication app = PrireRoApplication.getInstance();
        if (app == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The device's IPv4 address on the network (the first one of an interface that is up and not
     * a loopback), or an empty string when it has none.
     */
    @NonNull
    public static String getIpAddress() {
        return Strings.nullToEmpty(getLocalIpAddress());
    }

    /**
     * Like {@link #getIpAddress()}, but null when the device has no address.
     */
    @Nullable
    public static String getLocalIpAddress() {
        for (InetAddress address : getDeviceAddresses()) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return null;
    }

    private static List<InetAddress> getDeviceAddresses() {
        List<InetAddress> result = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        result.add(address);
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Timber.tag(TAG).w(e, "Unable to read the network interfaces");
        }
        return result;
    }

    /**
     * The hardware address of the Wi-Fi interface as "aa:bb:cc:dd:ee:ff", or null when there is
     * none or it cannot be read.
     */
    @Nullable
    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return null;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format(Locale.US, "%02x", b));
                }
                return builder.toString();
            }
        } catch (SocketException | NullPointerException e) {
            Timber.tag(TAG).w(e, "Unable to read the Wi-Fi MAC address");
        }
        return null;
    }

    /**
     * Whether the host is this device: "localhost", a loopback or wildcard address, or one of
     * the device's own addresses. Host names other than "localhost" are not resolved.
     */
    public static boolean isLocalIpAddress(@Nullable String host) {
        if (Strings.isNullOrEmpty(host)) {
            return false;
        }
        String cleanHost = host;
        if (cleanHost.startsWith("[") && cleanHost.endsWith("]")) {
            cleanHost = cleanHost.substring(1, cleanHost.length() - 1);
        }
        if ("localhost".equalsIgnoreCase(cleanHost)) {
            return true;
        }
        if (!InetAddresses.isInetAddress(cleanHost)) {
            return false;
        }
        InetAddress address = InetAddresses.forString(cleanHost);
        if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
            return true;
        }
        return getDeviceAddresses().contains(address);
    }

    public static boolean isLocalIpAddress(@Nullable URL url) {
        return url != null && isLocalIpAddress(url.getHost());
    }

    public static boolean isLocalIpAddress(@Nullable Uri uri) {
        return uri != null && isLocalIpAddress(uri.getHost());
    }

    /**
     * Whether the url points to the node of the active event.
     */
    public static boolean isNodeAddress(@Nullable String url) {
        PrireRoApplication app = PrireRoApplication.getInstance();
        PrireRoEvent activeEvent = app == null ? null : app.getActiveEvent();
        return activeEvent != null && isSameServer(url, activeEvent.getNodeUrl());
    }

    /**
     * The headers that authenticate the device at the node of the event; empty when there is no
     * event or it has no auth key. The map can be changed by the caller.
     */
    @NonNull
    public static Map<String, String> getServerAuthHeaders(@Nullable PrireRoEvent event) {
        Map<String, String> headers = new HashMap<>();
        if (event != null && event.hasAuthKey()) {
            headers.putAll(event.getServerAuthHeaders());
        }
        return headers;
    }

    /**
     * The auth headers of the event, but only for an url on the event's node, so that the key
     * is never sent to another server.
     */
    @NonNull
    public static Map<String, String> getServerAuthHeaders(@Nullable String url, @Nullable PrireRoEvent event) {
        if (event == null || !isSameServer(url, event.getNodeUrl())) {
            return new HashMap<>();
        }
        return getServerAuthHeaders(event);
    }

    /**
     * Whether both urls have the same scheme, host and port.
     */
    private static boolean isSameServer(@Nullable String url, @Nullable String serverUrl) {
        if (Strings.isNullOrEmpty(url) || Strings.isNullOrEmpty(serverUrl)) {
            return false;
        }
        try {
            URL first = new URL(url);
            URL second = new URL(serverUrl);
            return first.getProtocol().equalsIgnoreCase(second.getProtocol())
                    && first.getHost().equalsIgnoreCase(second.getHost())
                    && effectivePort(first) == effectivePort(second);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private static int effectivePort(URL url) {
        return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    }

    /**
     * A client like the app's one, but without connect, read or write timeouts, for requests
     * that may take as long as they need.
     */
    @NonNull
    public static OkHttpClient newOkHttpClientNoTimeout() {
        return PrireRoApplication.getInstance().getHttpClient().newBuilder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The HTTP client factory given to Couchbase Lite replications: the app's client with its own
     * cookie store, accepting the self-signed certificates of servers on this device.
     */
    public static class PrireRoHttpClientFactory implements HttpClientFactory {

        private final MemoryCookieJar cookieJar = new MemoryCookieJar();
        private OkHttpClient client;

        /**
         * Certificates are not checked for servers on this device (loopback and the device's own
         * addresses), which use self-signed ones.
         */
        public static boolean shouldDisableCertificateValidation(@Nullable String url) {
            if (Strings.isNullOrEmpty(url)) {
                return false;
            }
            try {
                return isLocalIpAddress(new URL(url).getHost());
            } catch (MalformedURLException e) {
                return false;
            }
        }

        @Override
        public synchronized OkHttpClient getOkHttpClient() {
            if (client == null) {
                OkHttpClient.Builder builder = PrireRoApplication.getInstance().getHttpClient().newBuilder()
                        .cookieJar(cookieJar);
                // The trust manager learns the server's host only on API 24+; older devices keep
                // the platform's checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    acceptLocalNetworkCertificates(builder);
                }
                client = builder.build();
            }
            return client;
        }

        @TargetApi(Build.VERSION_CODES.N)
        private static void acceptLocalNetworkCertificates(OkHttpClient.Builder builder) {
            try {
                X509TrustManager trustManager = new LocalNetworkTrustManager(getDefaultTrustManager());
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                        .hostnameVerifier((hostname, session) ->
                                isLocalIpAddress(hostname) || defaultVerifier.verify(hostname, session));
            } catch (GeneralSecurityException e) {
                Timber.tag(TAG).w(e, "Unable to set up TLS for local servers, using the default");
            }
        }

        @Override
        public void addCookies(List<Cookie> cookies) {
            cookieJar.addAll(cookies);
        }

        @Override
        public void deleteCookie(String name) {
            cookieJar.remove(name);
        }

        @Override
        public void deleteCookie(URL url) {
            cookieJar.removeForHost(url.getHost());
        }

        @Override
        public void resetCookieStore() {
            cookieJar.clear();
        }

        @Override
        public CookieJar getCookieStore() {
            return cookieJar;
        }

        @Override
        public synchronized void evictAllConnectionsInPool() {
            if (client != null) {
                client.connectionPool().evictAll();
            }
        }

        private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new GeneralSecurityException("No X509 trust manager");
        }
    }

    /**
     * Checks server certificates with the platform's trust manager, except for servers on
     * this device, whose host is known from the socket or engine of the handshake.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static final class LocalNetworkTrustManager extends X509ExtendedTrustManager {
        private final X509TrustManager delegate;

        LocalNetworkTrustManager(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            String host = null;
            if (socket instanceof SSLSocket) {
                SSLSession session = ((SSLSocket) socket).getHandshakeSession();
                host = session != null ? session.getPeerHost() : null;
            }
            checkServer(chain, authType, host);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            checkServer(chain, authType, engine != null ? engine.getPeerHost() : null);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        private void checkServer(X509Certificate[] chain, String authType, @Nullable String host) throws CertificateException {
            if (isLocalIpAddress(host)) {
                return;
            }
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    /**
     * Cookies kept in memory for the lifetime of a client factory; expired ones are dropped when
     * cookies are read.
     */
    private static final class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
            addAll(newCookies);
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = new Date().getTime();
            for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }

        synchronized void addAll(List<Cookie> newCookies) {
            for (Cookie cookie : newCookies) {
                for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
            }
        }

        synchronized void remove(String name) {
            for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                if (it.next().name().equals(name)) {
                    it.remove();
                }
            }
        }

        synchronized void removeForHost(String host) {
            for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (host != null && (host.equalsIgnoreCase(cookie.domain()) || host.endsWith("." + cookie.domain()))) {
                    it.remove();
                }
            }
        }

        synchronized void clear() {
            cookies.clear();
        }
    }
}
