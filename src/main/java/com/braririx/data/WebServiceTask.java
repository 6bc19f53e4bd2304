/*
 * Runs one WebServiceRequest over HTTP and turns the outcome into a ResponseData that holds either
 * a parsed DataObject or a DataError. runTask checks connectivity first. download then sends the
 * request built by buildUriRequest and parses the UTF-8 body through JsonDataHandler. It maps
 * service-reported errors to DataError types, writes cacheable successes to the Cache and passes
 * parsed objects to the task callback. wrapClient is a separate static helper that registers an
 * HTTPS scheme on a given client's connection manager.
 */
package com.braririx.data;

import com.braririx.IOTools;
import com.braririx.NetworkMonitor;
import com.braririx.data.cache.Cache;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ServiceError;
import com.braririx.debug.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Responsible for web services calling.
 *
 */
public class WebServiceTask extends DataTask<WebServiceRequest> {
    private Cache cache;
    private NetworkMonitor networkMonitor;
    /**
     * One handler per task, created in the constructor.
     */
    private JsonDataHandler jsonDataHandler;

    public WebServiceTask(IDataTaskCallback callback, NetworkMonitor networkMonitor, Cache cache) {
        super(callback);
        this.cache = cache;
        this.jsonDataHandler = new JsonDataHandler();
        this.networkMonitor = networkMonitor;
    }

    /**
     * Without a connection no request is built, and the result is a NoNetwork error.
     */
    protected ResponseData runTask(WebServiceRequest request) {
        return this.networkMonitor.isConnected() ? download(request) : new ResponseData(request, new DataError(DataError.ErrorType.NoNetwork));
    }

    private ResponseData download(WebServiceRequest request) {
        try
        {
            HttpUriRequest uriRequest = buildUriRequest(request);

            // A new client is created for every call, so no connection state is shared between
            // requests.
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response = (HttpResponse)httpClient.execute(uriRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes such as 204, goes to the HTTP
            // error branch.
            if (statusCode == HttpStatus.SC_OK)
            {
                InputStream responseStream = response.getEntity().getContent();
                try
                {
                    // The whole body is read into memory and decoded as UTF-8, whatever charset
                    // the server declares.
                    String responseStr = new String(IOTools.readAll(responseStream), "UTF-8");

                    DataObject dataObject = this.jsonDataHandler.parse(request, responseStr);

                    // This is an exact class comparison: a subclass of ServiceError would not
                    // match and would be treated as a success.
                    if (dataObject.getClass().equals(ServiceError.class))
                    {
                        ServiceError serviceError = (ServiceError)dataObject;
                        // An invalid-session report becomes its own error type, so callers can
                        // tell it apart. Any other service error keeps the server's message.
                        DataError dataError = serviceError.isInvalidSession() ? new DataError(DataError.ErrorType.InvalidSession)
                                                                            : new DataError(DataError.ErrorType.ServiceError, serviceError.getMessage());
                        return new ResponseData(request, dataError);
                    }
                    else
                    {
                        WebServiceCacheContext webServiceCacheContext = request.getCacheContext();
                        // The raw response text is cached, not the parsed object, and only after
                        // parsing succeeded with no service error. A failed cache write is logged,
                        // and the response is still returned as a success.
                        if (request.isCacheable())
                        {
                            try
                            {
                                cache.putContent(webServiceCacheContext, responseStr);
                            }
                            catch (IOException e)
                            {
                                Log.e(this, e);
                            }
                        }

                        if (this.callback != null)
                        {
                            // Only successful results are passed to processData, and this happens
                            // before the ResponseData is returned.
                            this.callback.processData(request, dataObject);
                        }

                        return new ResponseData(request, dataObject);
                    }
                }
                catch (DataFormatException e)
                {
                    // A body the handler cannot parse is reported as a NetworkError carrying the
                    // parser's message.
                    return new ResponseData(request, new DataError(DataError.ErrorType.NetworkError, e.getMessage()));
                }
                finally
                {
                    // Runs on every path through the inner try, including the early return for
                    // service errors.
                    responseStream.close();
                }
            }
            else
            {
                // Status 404, for example, gives the message "HTTP error: 404".
                return new ResponseData(request, new DataError(DataError.ErrorType.NetworkError, String.format("HTTP error: %1$s", statusCode)));
            }
        }
        catch (ClientProtocolException e)
        {
            return new ResponseData(request, new DataError(DataError.ErrorType.NetworkError, e.getMessage()));
        }
        catch (IOException e)
        {
            return new ResponseData(request, new DataError(DataError.ErrorType.NetworkError, e.getMessage()));
        }
    }

    /**
     * Builds a GET with toURLString(true) when the request's method is Get or it asks for
     * parameters in the URL. Otherwise it builds a form-encoded POST from toURLString(false).
     * Request headers are copied only in the POST branch.
     */
    private HttpUriRequest buildUriRequest(WebServiceRequest request) throws UnsupportedEncodingException {
        HttpRequestBase requestBase;

        if (request.getHttpMethod() == WebServiceRequest.HTTPMethod.Get || request.sendParamsInURL())
        {
            String urlString = request.toURLString(true);
            requestBase = new HttpGet(urlString);
        }
        else
        {
            String urlString = request.toURLString(false);
            HttpPost postRequest = new HttpPost(urlString);

            postRequest.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");

            // These are set after the default content type, and setHeader overwrites a header of
            // the same name, so a request header named Content-Type replaces the default.
            for(String headerName : request.getHeaderNames())
            {
                postRequest.setHeader(headerName, request.getHeader(headerName));
            }

            List<NameValuePair> params = new ArrayList<>();
            // "method" always goes first in the body. A request parameter also named "method" is
            // added as a second pair, not merged with this one.
            params.add(new BasicNameValuePair("method", request.getMethod()));

            for(String parameterName : request.getParameterNames())
            {
                params.add(new BasicNameValuePair(parameterName, request.getParameter(parameterName)));
            }

            postRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            requestBase = postRequest;
        }

        return requestBase;
    }

    /**
     * Registers an "https" scheme on port 443 whose socket factory uses the default trust material
     * and strict hostname checking. It then returns a new DefaultHttpClient that shares base's
     * connection manager and parameters, so the registration also changes base's own scheme
     * registry. Any exception during setup makes it return null, and callers must check for that.
     */
    public static HttpClient wrapClient(HttpClient base) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // default trust managers: server certificates are verified
            ctx.init(null, null, null);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            // Passing a null KeyStore makes the factory use the platform's default trust material.
            SSLSocketFactory ssf = new org.apache.http.conn.ssl.SSLSocketFactory((KeyStore) null);
            ssf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = base.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));
            return new DefaultHttpClient(ccm, base.getParams());
        } catch (Exception ex) {
            return null;
        }
    }

}
