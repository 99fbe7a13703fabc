/*
 * Shared transport for the score tasks. SendHttpPost form-encodes the parameters as UTF-8, posts
 * them to the URL in the geoquiz.scores.url system property or a fallback address, unwraps gzip
 * bodies and parses the whole body as one JSON object. It blocks, so it is called from background
 * threads. checkConnection reports whether a mobile or Wi-Fi network is connected and caches the
 * ConnectivityManager in a static field.
 */
package com.lorviza.geoquiz.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorviza.geoquiz.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    private static final String TAG = "HttpClient";
    private static ConnectivityManager connectivityManager;

    /**
     * Returns null when the response has no entity, and a body that is not a JSON object throws
     * JSONException; callers read RESULT straight from the return value.
     */
    public static JSONObject SendHttpPost(List<NameValuePair> params) throws JSONException, ClientProtocolException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(System.getProperty("geoquiz.scores.url", "http://scores.example/geoquiz/listener3.php"));

        String result = "";

        if (params != null) {
            // Adds app_ver to the caller's own list, so the list passed in must be modifiable.
            params.add(new BasicNameValuePair("app_ver", "3"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }
        HttpResponse response = httpClient.execute(httpPost);

        HttpEntity entity = response.getEntity();

        if (entity != null) {
            InputStream instream = entity.getContent();
            Header header = response.getFirstHeader("Content-Encoding");
            // The gzip check ignores case, so "GZIP" is unwrapped as well.
            if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                instream = new GZIPInputStream(instream);
            }
            result = convertStreamToString(instream);
            instream.close();
            Log.i(TAG, "result: " + result);

            JSONObject jObj = new JSONObject(result);
            Log.i(TAG, "<jsonobject>\n" + jObj.toString() + "\n</jsonobject>");
            return jObj;
        }
        return null;
    }

    /**
     * Reads line by line and appends "\n" after each line, so the text gains a trailing newline,
     * which JSON parsing ignores; on a read error it returns what was read so far, which then
     * usually fails to parse.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static Boolean checkConnection(Context context) {

        // Only the first context passed is used; the manager it yields is reused on every later
        // call.
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Mobile is checked before Wi-Fi; other network types give false, and a device without a
        // given type yields null info, treated as not connected.
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else {
            networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected())
                return true;
            else
                return false;
        }
        
    }
    
    

}
