/*
 * sendServer drives a retry loop around callServer. callServer performs one POST of the form
 * values, using parameters from getHttpParameters, and reduces the reply to a status code. Only
 * "-3", produced by connection-level failures, is retried, with a pause of Datos.TIEMPO_REINTENTO
 * between calls. Each instance keeps its URL, values and last response, while the retry counter is
 * static and shared by all instances.
 */
package utilidades;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Posts form values to one URL and returns the trimmed body (a number or an Excel file name), or
 * "-3" for network failures and "-1" for other I/O or null errors or any other body.
 */
public class CondraServer {

    private String url;
    private String response = "-1";

    private List<NameValuePair> values;

    /**
     * At most 3 retries follow the first call, so a persistent "-3" costs 4 server calls in total.
     */
    private static final int REINTENTOS = 3;
    /**
     * sendServer sets this back to zero once each retry loop ends.
     */
    private static int reintentos       = 0;


    public CondraServer(String url, List<NameValuePair> values){
        this.url    = url;
        this.values = values;
    }

    public String sendServer(){

        this.response = callServer();
        this.response = response.trim();

        // A reply naming an Excel file is returned as is, without entering the retry loop.
        if(!this.response.contains("xls")) {
            while (this.response.equals("-3") && reintentos < REINTENTOS) {
                try {
                    Thread.sleep(Datos.TIEMPO_REINTENTO);
                    this.response = callServer();
                    reintentos++;
                    Log.w(Datos.APP_NAME, "no internet, retry " + reintentos);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restoring the interrupt flag makes each later sleep in this loop throw at
                    // once, so the remaining attempts are counted off without calling the server
                    // again.
                    Thread.currentThread().interrupt();
                    reintentos++;
                }
            }
            reintentos = 0;
        }

        return this.response;
    }



private String callServerV2(){


        String     str      = "Lorem ipsum shizzle ma nizle";
        URL            target;
        DeflaterOutputStream        out;
        URLConnection uc;

        try {

            target = new URL(url);
            uc = target.openConnection();
            uc.setDoOutput(true);

            uc.setRequestProperty("Content-encoding", "deflate");

            uc.setRequestProperty("Content-type", "application/octet-stream");
            out = new DeflaterOutputStream(uc.getOutputStream());
            out.write(str.getBytes());
            out.flush();
            out.close();

        }catch(Exception e){
        e.printStackTrace();
    }


              return "";
}



    private String callServer() {

    HttpClient  httpclient;
    HttpPost    httppost;
    HttpResponse response;
    String      result;


    try {

		/*CREAMOS RESPONSE, ENCODING UTF8 CON PARAMETROS*/
        HttpParams my_httpParams = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(my_httpParams, "UTF-8");
        HttpProtocolParams.setHttpElementCharset(my_httpParams, "UTF-8");

        // The client and the request each get their own fresh parameter set, and both use
        // Datos.TIMEOUT for connecting and for reading.
        httpclient = new DefaultHttpClient(this.getHttpParameters());
        httppost   = new HttpPost(this.url);
        httppost.setParams(this.getHttpParameters());


        UrlEncodedFormEntity myEntity = new UrlEncodedFormEntity(values, "UTF-8");
        httppost.setEntity(myEntity);

        response = httpclient.execute(httppost);

        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

        StringBuffer sb     = new StringBuffer("");
        String       line   = "";

        // Leer contenido
        while ((line = in.readLine()) != null) {
            // Lines are joined with no separator, so a multi-line body becomes one string.
            sb.append(line);
        }

        in.close();
        result = sb.toString();

        Log.d(Datos.APP_NAME, "serverResponse: " + result + " url: " + url);

    } catch (SocketException e) {
        Log.i(Datos.APP_NAME, e.toString());
        // Socket, no-response, timeout and unknown-host failures give "-3", the only code
        // sendServer retries. These subclasses have to be caught before the IOException clause
        // below.
        result = "-3";
    } catch (NoHttpResponseException e) {
        Log.i(Datos.APP_NAME, e.toString());
        result = "-3";
    } catch (SocketTimeoutException e) {
        Log.i(Datos.APP_NAME, e.toString());
        result = "-3";
    } catch (UnknownHostException e) {
        Log.i(Datos.APP_NAME, e.toString());
        result = "-3";
    } catch (IOException e) {
        Log.i(Datos.APP_NAME, e.toString());
        // Any other I/O failure gives "-1", which sendServer does not retry.
        result = "-1";
    } catch (NullPointerException npe) {
        Log.i(Datos.APP_NAME, npe.toString());
        result = "-1";
    }

    result = result.trim();
    // Non-Excel results must parse as a long: "42" stays "42" and "-3" survives, but "OK" or an
    // HTML error page becomes "-1".
    if (!result.contains(".xls"))//if not xls file comes from the server
        try {
            Long.parseLong(result);
        } catch (NumberFormatException e) {
            result = "-1";
        }

    return result;
}

    /**
     * Builds a new parameter set on each call: Datos.TIMEOUT for both connect and read, HTTP/1.1,
     * UTF-8, and no Expect: 100-continue handshake, so the body is sent right after the headers.
     */
    public HttpParams getHttpParameters() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, Datos.TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, Datos.TIMEOUT);

        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);

        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, Datos.TIMEOUT);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

        return params;
    }
}
