/*
 * Background HTTP task that sends an optional string as a single multipart form field to the URL
 * passed to execute, then reports to a delegate. postUrlData uses SSLSocketFactoryEx on https URLs
 * and a plain connection otherwise. It writes a body only when a post string exists and reads the
 * whole response. onRequestSuccess receives the response text, and onRequestFail runs whenever
 * that success path was not completed.
 */
package com.mirinix.geocampaignframework;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostTask extends AsyncTask<String, Integer, Long> {
    private HttpRequestDelegate<String> _delegate;
    private String _postString;

    public HttpPostTask() {
    }

    @Override
    protected Long doInBackground(String... params) {
        // With no parameters nothing is sent and neither delegate callback runs.
        if (params.length > 0) {
            String aUrl = params[0];
            postUrlData(aUrl, _delegate, _postString);
        }

        return null;
    }

    public HttpPostTask(HttpRequestDelegate<String> delegate, String postString) {
        _postString = postString;
        _delegate = delegate;
    }

    private void postUrlData(String aUrl, HttpRequestDelegate<String> delegate, String postString) {
        boolean requestSucceeded = false;
        try {
            final URL url = new URL(aUrl);
            HttpURLConnection urlConnection = null;

            // The scheme check is case-sensitive, so only a lowercase https prefix gets the custom
            // socket factory.
            if (aUrl.startsWith("https://")) {
                try {

                    urlConnection = (HttpsURLConnection) url.openConnection();
                    // If building or setting the factory throws one of the caught security
                    // exceptions, the connection opened just before stays assigned and is used
                    // without the custom factory.
                    SSLSocketFactoryEx sf = new SSLSocketFactoryEx(null, null, null);
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sf);

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            if (urlConnection != null) {
                try {

                    // Without a post string no body is written and the request stays a default
                    // GET, since getInputStream below connects on its own.
                    if (postString != null) {
                        // Body bytes go out through write as UTF-8, while the header lines use
                        // writeBytes, which emits only the low byte of each char.
                        byte[] data = postString.getBytes(Charset.forName("UTF-8"));
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Connection", "Keep-Alive");
                        urlConnection.setRequestProperty("Cache-Control", "no-cache");
                        // The declared boundary lacks the two leading hyphens that the delimiter
                        // lines below add, as multipart delimiters are two hyphens plus the
                        // boundary.
                        urlConnection.setRequestProperty("Content-Type", "multipart/form-data" + ";"
                                + "boundary=" + "----boundary----**---boundary--");
                        urlConnection.setDoOutput(true);
                        urlConnection.connect();
                        DataOutputStream request = new DataOutputStream(urlConnection.getOutputStream());
                        request.writeBytes("------boundary----**---boundary--" + "\r\n");
                        request.writeBytes("Content-Disposition: form-data; name=\"" + "" + "\"\r\n");
                        request.writeBytes("\r\n");
                        request.write(data);
                        request.writeBytes("\r\n");
                        request.writeBytes("------boundary----**---boundary----" + "\r\n");
                        request.flush();
                        request.close();
                    }

                    // getInputStream throws for error statuses, so 4xx and 5xx responses end in
                    // onRequestFail.
                    InputStream in = urlConnection.getInputStream();

                    if (in != null) {

                        String response = readFromInputStream(in);
                        // If onRequestSuccess throws, the catch-all below takes it and, since the
                        // flag is set only afterwards, onRequestFail also runs.
                        delegate.onRequestSuccess(this, response);
                        requestSucceeded = true;

                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    urlConnection.disconnect();
                }
            }

        } catch (FileNotFoundException e) {
            // Happens when the server returns a 404
            Log.d("Download", "Resource not found at: " + aUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!requestSucceeded) {
            delegate.onRequestFail(this);
        }
    }

    /**
     * Decodes as UTF-8 and joins lines with their line breaks removed, so lines a and b come back
     * as ab.
     */
    public String readFromInputStream(InputStream inputStream)
            throws IOException {
        String inputLine;
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder output = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            output.append(inputLine);
        }

        in.close();

        return output.toString();
    }
}
