/*
 * Sends one HTTP request through HttpURLConnection and returns the status, the buffered body
 * stream and a rough content-type class. send runs openRequest up to twice. openRequest sets
 * timeouts and, when pinning is enabled in settings and the URL matches, swaps in a socket factory
 * backed by PinnedCertTrustManager. For one method value it also writes headers and the body. The
 * connection and response stream live in fields that each openRequest overwrites, so close
 * releases only the latest pair and belongs after the caller has read the response.
 */
package app.dp.core;

import android.util.Base64;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.HttpManager;
import com.cyvevex.dp4mobile.common.models.api.request.HttpRequest;
import com.cyvevex.dp4mobile.common.models.response.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class HttpTransport extends HttpManager {
    /**
     * Handed to the caller inside HttpResponse and kept here so close can shut it; connection
     * below is likewise set per request and nulled by close.
     */
    private InputStream responseStream;
    private HttpURLConnection connection = null;

    /**
     * Both timeouts are 60000 ms, so a stalled connect or read fails with an IOException after one
     * minute, which send counts as a failed attempt.
     */
    private HttpResponse openRequest(HttpRequest request, String password) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL url = new URL(request.getUrl());
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod(request.getMethod());
        if (request.getUrl().startsWith(strings.StringDecoder.decode(4507))
                && AppContext.getInstance().getSettings().isCertificatePinningEnabled()) {
            TrustManager[] trustManagers = {new PinnedCertTrustManager()};
            SSLContext sslContext = SSLContext.getInstance(strings.StringDecoder.decode(4508));
            // Null key managers and a null random source keep the platform defaults, so only the
            // server trust decision is replaced; the cast below holds only if the prefix check
            // picks HTTPS URLs.
            sslContext.init(null, trustManagers, null);
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            httpsConnection.setSSLSocketFactory(socketFactory);
        }
        // Only a method equal to this constant gets a content type, headers and body; any other
        // method goes out with just the URL, method and timeouts.
        if (strings.StringDecoder.decode(4509).equals(request.getMethod())) {
            String contentType = null;
            // Authentication types other than 0, 1 and 2 leave contentType null, and that null is
            // still passed to setRequestProperty below.
            switch (request.getAuthenticationType()) {
                case 0:
                    contentType = strings.StringDecoder.decode(4515);
                    break;
                case 1:
                    contentType = strings.StringDecoder.decode(4514);
                    break;
                case 2:
                    String credentials = password + strings.StringDecoder.decode(4510);
                    // NO_WRAP keeps the encoded credentials on one line, since a line break would
                    // split the header value.
                    String auth = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    connection.setRequestProperty(strings.StringDecoder.decode(4512), strings.StringDecoder.decode(4511) + auth);
                    contentType = strings.StringDecoder.decode(4513);
                    break;
            }
            connection.setDoOutput(true);
            connection.setRequestProperty(strings.StringDecoder.decode(4516), contentType);
            connection.setRequestProperty(strings.StringDecoder.decode(4517),
                                          strings.StringDecoder.decode(4518));
            String requestBody = request.getBody();
            if (requestBody != null) {
                OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                outputStream.write(requestBody.getBytes(strings.StringDecoder.decode(4519)));
                outputStream.flush();
                outputStream.close();
            }
        }
        // HttpURLConnection.getInputStream throws for status codes of 400 and above, so such
        // replies reach send as exceptions, not as a response.
        responseStream = new BufferedInputStream(connection.getInputStream());
        String responseContentType = connection.getContentType();
        int responseType = 0;
        // The first match wins: a missing content type or one containing the first marker gives 1,
        // otherwise the second marker gives 2, and anything else stays 0.
        if (responseContentType == null || responseContentType.contains(strings.StringDecoder.decode(4520))) {
            responseType = 1;
        } else if (responseContentType.contains(strings.StringDecoder.decode(4521))) {
            responseType = 2;
        }
        return new HttpResponse(connection.getResponseCode(), responseStream, responseType);
    }

    public static void install() {
        HttpManager.instance = new HttpTransport();
    }

    /**
     * Closes the stream, then disconnects; connection is nulled so a repeated call skips
     * disconnect, but responseStream is kept and would be closed again.
     */
    @Override
    public void close() throws ControllerException {
        if (responseStream != null) {
            try {
                responseStream.close();
            } catch (IOException e) {
                throw new ControllerException(strings.StringDecoder.decode(4522), e);
            }
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * At most two attempts: a 2xx status ends the loop, and a non-2xx status or an exception on
     * the first attempt leads to one retry. On the second attempt an exception is rethrown and a
     * non-2xx response is returned as is; an IOException followed by a 200 returns the 200
     * response.
     */
    @Override
    public HttpResponse send(HttpRequest request, String password) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpResponse response = null;
        for (int attempt = 0; attempt <= 1; attempt++) {
            try {
                response = openRequest(request, password);
                boolean success = response.getStatusCode() >= 200 && response.getStatusCode() <= 299;
                if (success) {
                    break;
                }
            } catch (Exception e) {
                if (attempt == 1) {
                    // Precise rethrow lets this compile although the catch names Exception,
                    // because the try block can only throw the three declared checked types.
                    throw e;
                }
            }
        }
        return response;
    }
}
