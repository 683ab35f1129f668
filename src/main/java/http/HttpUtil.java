/*
 * Performs a blocking HTTP GET with a bearer token and returns the response body as one string, or
 * an empty string when the status is not 200 or any step fails.
 */
package http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {

    /**
     * Lines from readLine lose their terminators, so a multi-line body comes back joined with no
     * separators. Exceptions are printed and swallowed, so a caller cannot tell a failure from an
     * empty 200 body.
     */
    public static String httpGet(String httpUrl, String authToken) {

        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        BufferedReader br = null;
        StringBuffer result = new StringBuffer();
        try {
            URL url = new URL(httpUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setRequestProperty("Authorization","Bearer " + authToken);
            // Only the read timeout is set: 15*1000 is 15000 ms between reads, while connecting
            // uses the default timeout.
            httpURLConnection.setReadTimeout(15*1000);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == 200) {
                is = httpURLConnection.getInputStream();
                if (null != is) {
                    br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String temp = null;
                    while (null != (temp = br.readLine())) {
                        result.append(temp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader wraps the stream, so closing br already closes is; the second close is
            // harmless.
            try {
                if (null != br) {
                    br.close();
                }

                if (null != is) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != httpURLConnection) {
                httpURLConnection.disconnect();
            }
        }
        return result.toString();
    }
}
