/*
 * Opens the ClubServer settings URL over HTTPS with two socket factories. The one HandballUtils
 * builds from the app's trust store must connect and get gzip-compressed settings. The other uses
 * a CertTrustManager over an empty BKS key store, and its handshake must fail with SSLException.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.cronenbergertg.app.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ClubServer;

/** The app's trust store (res/raw/certstore through CertTrustManager) against the club server. */
@RunWith(RobolectricTestRunner.class)
public class CertTrustManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    private static HttpsURLConnection openSettings(SSLSocketFactory factory) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        URL url = new URL(String.format(context.getString(R.string.data_url_settings), "cronenbergertg"));
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // The factory is set before any request, so the handshake triggered by getResponseCode
        // uses this trust store.
        connection.setSSLSocketFactory(factory);
        return connection;
    }

    @Test
    public void appTrustStoreReachesTheServerAndGetsGzippedSettings() throws Exception {
        HttpsURLConnection connection = openSettings(HandballUtils.createSslSocketFactory());

        assertEquals(200, connection.getResponseCode());
        // No Content-Encoding header is sent, so the body arrives still compressed and is unzipped
        // here by GZIPInputStream.
        assertNull(connection.getContentEncoding());
        try (InputStream in = new GZIPInputStream(connection.getInputStream())) {
            JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(2, settings.getJSONArray("g").length());
        }
    }

    @Test(expected = SSLException.class)
    public void storeWithoutTheServerCertificateIsRefused() throws Exception {
        KeyStore empty = KeyStore.getInstance("BKS");
        // load(null, null) creates an empty store; a KeyStore must be loaded before use or it
        // throws KeyStoreException.
        empty.load(null, null);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new CertTrustManager(empty)}, null);
        // Connecting happens inside getResponseCode, and that is where the rejected certificate
        // raises the expected exception.
        openSettings(tls.getSocketFactory()).getResponseCode();
    }
}
