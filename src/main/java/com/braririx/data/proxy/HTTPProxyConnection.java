/*
 * Proxies HTTP requests from a local client socket to one configured host and caches audio or
 * video bodies on the way. A connection thread reads each request, rewrites its Range and Host
 * headers, sends it through a fresh DefaultHttpClient, and adjusts the response headers to the
 * byte range the client asked for. The body is then copied chunk by chunk from the server stream
 * or a cache file to the client, and the server's bytes are also appended to a partial cache file.
 * The socket and the force-stop flag are shared across requests. Set the callback before start so
 * that closing is reported.
 */
package com.braririx.data.proxy;

import com.braririx.data.URLCacheContext;
import com.braririx.data.cache.Cache;
import com.braririx.data.cache.ICacheContext;
import com.braririx.debug.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.ClosedChannelException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

public class HTTPProxyConnection {

    private static final String ENCODING_UTF8 = "UTF-8";

    private static final String SCHEMA_HTTP = "http";
    private static final String HEADER_CONNECTION = "Connection";
    /**
     * Compared with equals against header values, so only the exact lowercase value matches.
     */
    private static final Object CONNECTION_CLOSE = "close";
    private static final String HEADER_RANGE = "Range";
    private static final String CRLF = "\r\n";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String VIDEO_PREFIX = "video/";
    private static final String AUDIO_PREFIX = "audio/";
    private static final String HEADER_HOST = "Host";
    /**
     * Used when the content is fully cached: the server is asked for only the first two bytes, and
     * its Content-Range still reports the total length.
     */
    private static final String RANGE_TEST = "bytes=0-1";

    /**
     * Set to null once closed; the request loop and close both check it.
     */
    private Socket socket;
    /**
     * A new client is made for each request and shut down in that request's finally block.
     */
    private DefaultHttpClient client;
    private Cache cache;
    private String host;
    private ICacheContext cacheContext;

    private IProxyConnectionCallback callback;
    /**
     * When true, the copy loop stops after the current chunk. It is reset to false when the
     * connection starts and after each body copy.
     */
    private boolean forceStopConnection = false;

    public interface IProxyConnectionCallback {
        /**
         * Invoked when the connection is closed.
         */
        void onConnectionClosed(HTTPProxyConnection connection);
    }

    /**
     * The host may carry a port, as in "name:port". It is used both to build the target URL and as
     * the Host header sent upstream.
     */
    public HTTPProxyConnection(Socket socket, String host, Cache cache, ICacheContext context) {
        this.cache = cache;
        this.socket = socket;
        this.host = host;
        this.cacheContext = context;
    }

    public void setCallback(IProxyConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Create a thread where the connection is processed, until it is ended.
     */
    public void start() {
        // Each call starts a new thread, so the whole request loop runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                processConnection();
            }
        }).start();
    }

    /**
     * Notify the connection to go down
     */
    public void cancel() {
        // Closing the socket from another thread makes blocked reads or writes in the connection
        // thread fail with an IOException, so processRequest returns true and the loop ends.
        close();
    }

    /**
     * Close the socket, if it is open.
     */
    protected void close() {
        // A second call finds the socket null and does nothing. If socket.close throws, the socket
        // stays non-null and the callback is not invoked.
        if (socket != null) {
            try {
                socket.close();
                socket = null;
                if (callback != null)
                    callback.onConnectionClosed(this);
            } catch (IOException e) {
                Log.e(this, e);
            }
        }
    }

    /**
     * Process the connection, until request end is reached.
     */
    private void processConnection() {
        forceStopConnection = false;
        boolean stop = false;
        // Loops over requests on the same socket as long as neither side asks to close.
        while (!stop && socket != null) {
            try {
                stop = processRequest();
                Log.d(this, "HTTPProxyConnection processConnection() next: %1$s", Boolean.toString(stop));
            } catch (Throwable t) {
                Log.e(this, t);
                // An unexpected throwable is logged, the socket closed, and the throwable
                // rethrown, which ends the connection thread.
                close();
                throw new RuntimeException(t);
            }
        }
        // Runs after a normal end. It is a no-op if processRequest already closed the socket.
        close();
    }

    /**
     * Read the client request and process it
     *
     * @return true of the connection should be terminated.
     */
    private boolean processRequest() {
        BasicHttpRequest clientRequest;
        RequestWrapper request;
        try {
            // The reader wraps the socket input, and readRequestHeader consumes lines up to and
            // including the blank line that ends the headers.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            clientRequest = readRequestHeader(in);
            // The target URL is built from the configured host (with its port, if any) and the
            // decoded request path. Its string form is the cache key.
            URL serverUrl = new URL(SCHEMA_HTTP + "://" + host + URLDecoder.decode(clientRequest.getRequestLine().getUri(), ENCODING_UTF8));
            // Holds this request's streams and ranges. It is released whether the request succeeds
            // or fails.
            RequestData requestData = new RequestData(cache);
            requestData.cacheContext = new URLCacheContext(cacheContext, serverUrl.toString());
            try {
                request = modifyRequest(clientRequest, requestData);
                client = new DefaultHttpClient();
                // The request URI is relative, so the default host routes it. A URL without a port
                // gives -1, which HttpHost treats as the scheme's default port.
                client.getParams().setParameter(ClientPNames.DEFAULT_HOST, new HttpHost(serverUrl.getHost(), serverUrl.getPort()));
                HttpResponse serverResponse = client.execute(request);
                // Taken before modifyReponse, which may replace the status with 200 or 206; the
                // branch below uses the server's own status.
                int statusCode = serverResponse.getStatusLine().getStatusCode();
                // Throws an IOException for content that is not audio or video, which ends the
                // connection below.
                serverResponse = modifyReponse(serverResponse, requestData);
                writeResponseHeader(serverResponse, requestData);
                // The body of a 200 or 206 is copied through the cache. Any other status passes the
                // server's body, if it has one, on as it is.
                if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                    copyResponseBody(serverResponse, requestData);
                } else if (serverResponse.getEntity() != null) {
                    serverResponse.getEntity().writeTo(requestData.clientResponse.output);
                }
                // Closes the cache streams and unlocks the partial file before a possible close,
                // so the close callback runs after the cache is settled. The finally block repeats
                // the release when an exception skips this line.
                requestData.release();
                // On keep-alive the method returns false, and the loop reads the next request on
                // the same socket.
                if (shouldCloseConnection(clientRequest, serverResponse)) {
                    close();
                    return true;
                }
                return false;
            } finally {
                requestData.release();
                // The request's client is shut down with its connection to the server.
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }
        } catch (EOFException eof) {
            // The client closed its side while the request was being read. This ends the
            // connection without logging.
            return true;
        } catch (ClosedChannelException e) {
            // Each remaining I/O or protocol failure is logged and ends the connection.
            Log.e(this, e);
            return true;
        } catch (IOException e) {
            Log.e(this, e);
            return true;
        } catch (ProtocolException e) {
            Log.e(this, e);
            return true;
        } catch (ParseException e) {
            Log.e(this, e);
            return true;
        }
    }


    /**
     * Apply request changes necessary for the caching.
     * Opens output stream to a cache file if it is necessary and not opened still.
     *
     * @return Request object for the target server.
     */
    private RequestWrapper modifyRequest(HttpRequest clientRequest, RequestData requestData) throws IOException, ProtocolException {

        RequestWrapper serverRequest = new RequestWrapper(clientRequest);
        // A fully cached resource is read entirely from its file; no partial file is locked.
        final boolean cached = cache.isCached(requestData.cacheContext);
        if (cached) {
            requestData.cacheInput = new RangedInput(cache.getFile(requestData.cacheContext));
        } else {
            // When this returns null, no partial file is written for this request.
            final File partialFile = cache.lockPartialFile(requestData.cacheContext);
            if (partialFile != null) {
                // The file is opened for appending, and its range starts at the current file
                // length, so the download resumes at the end of the bytes already on disk.
                requestData.partialCache = new RangedOutput(partialFile);
            }
            if (cache.isPartiallyCached(requestData.cacheContext)) {
                // Bytes already downloaded into the partial file can be served from disk instead
                // of the server.
                requestData.cacheInput = new RangedInput(cache.getPartialFile(requestData.cacheContext));
            }
        }
        Range range = null;
        String rangeHeader = getHeaderValue(clientRequest, HEADER_RANGE);
        if (rangeHeader != null) {
            range = Range.parseRangeHeader(rangeHeader);
        }
        // The range is the client's requested range, or null; modifyReponse fills in a null range
        // and open ends.
        requestData.clientResponse = new RangedOutput(socket.getOutputStream(), range);
        // Replaces the client's Host value, which names the proxy, with the configured upstream
        // host.
        serverRequest.setHeader(HEADER_HOST, host);
        if (cached) {
            // Only probe the server, the content is read from the cache
            serverRequest.setHeader(HEADER_RANGE, RANGE_TEST);
        } else if (requestData.partialCache != null) {
            // For example, a partial file of 5000 bytes gives "bytes=5000-" because its end is
            // UNBOUND. The client's own range is not sent; earlier bytes come from the cache
            // input.
            serverRequest.setHeader(HEADER_RANGE, requestData.partialCache.range.toRangeHeader());
        } else if (range != null) {
            // Without caching, the client's range is forwarded in its parsed form.
            serverRequest.setHeader(HEADER_RANGE, range.toRangeHeader());
        }
        return serverRequest;
    }

    /**
     * Adjust the server response to the range requested by the client. Without a client range
     * the whole content is answered with status 200.
     *
     * @param serverResponse The response of the server
     * @return Response data including caching.
     */
    private HttpResponse modifyReponse(HttpResponse serverResponse, RequestData data) throws IOException {

        Range clientRange = data.clientResponse.range;
        int responseStatus = serverResponse.getStatusLine().getStatusCode();
        // Any other status is passed through unchanged, and processRequest copies its body as is.
        if (responseStatus != HttpStatus.SC_OK && responseStatus != HttpStatus.SC_PARTIAL_CONTENT) {
            return serverResponse;
        }
        Range containedRange;
        String contentType = getMandatoryHeaderValue(serverResponse, HEADER_CONTENT_TYPE);
        if (!contentType.startsWith(VIDEO_PREFIX) && !contentType.startsWith(AUDIO_PREFIX)) {
            throw new IOException(String.format("Content-Type: %1$s is not supported", contentType));
        }
        if (responseStatus == HttpStatus.SC_PARTIAL_CONTENT) {
            // For example, "bytes 100-199/1000" gives Range(100, 199, 1000).
            containedRange = Range.parseContentRangeHeader(getMandatoryHeaderValue(serverResponse, "Content-Range"));
        } else {
            long contentLength = Long.parseLong(getMandatoryHeaderValue(serverResponse, "Content-Length"));
            // For example, Content-Length 1000 gives Range(0, 999, 1000).
            containedRange = new Range(0, contentLength - 1, contentLength);
        }
        // The from field of containedRange advances as server bytes are read, so it marks the next
        // server byte.
        data.serverResponse = new RangedInput(new BufferedInputStream(serverResponse.getEntity().getContent()), containedRange);
        if (data.partialCache != null) {
            // Sets the partial file's end to the last byte of the resource, so it finishes once
            // every byte has been appended; release passes that result to the cache.
            data.partialCache.range.to = containedRange.length - 1;
        }
        if (clientRange != null) {
            // An open-ended request such as "bytes=500-" against 1000 bytes becomes 500-999.
            if (clientRange.to == -1) {
                clientRange.to = containedRange.length - 1;
            }
            clientRange.length = containedRange.length;
            // A client that sent a range always gets 206 and one without gets 200, whatever the
            // server answered. For example, the cached probe's 206 for bytes 0-1 becomes 200 for a
            // client without a Range header.
            responseStatus = HttpStatus.SC_PARTIAL_CONTENT;
        } else {
            clientRange = new Range(0, containedRange.length - 1, containedRange.length);
            data.clientResponse.range = clientRange;
            responseStatus = HttpStatus.SC_OK;
        }
        // If status code is same, keep the response
        if (responseStatus != serverResponse.getStatusLine().getStatusCode()) {
            // The status line cannot be changed in place, so a new response copies the version,
            // all headers and the entity.
            ProtocolVersion version = serverResponse.getProtocolVersion();
            String reason = responseStatus == HttpStatus.SC_PARTIAL_CONTENT ? "Partial Content" : "OK";
            BasicHttpResponse clientResponse = new BasicHttpResponse(version, responseStatus, reason);
            Header[] allHeaders = serverResponse.getAllHeaders();
            for (Header header : allHeaders) {
                clientResponse.addHeader(header);
            }
            clientResponse.setEntity(serverResponse.getEntity());
            serverResponse = clientResponse;
        }
        // The length of the client's range, for example 500-999 gives 500.
        serverResponse.setHeader("Content-Length", Long.toString(clientRange.to - clientRange.from + 1));
        if (responseStatus == HttpStatus.SC_PARTIAL_CONTENT) {
            // For example "bytes 500-999/1000".
            serverResponse.setHeader("Content-Range", Range.RANGE_HEADER_PREFIX + clientRange.toString());
        } else if (serverResponse.containsHeader("Content-Range")) {
            serverResponse.removeHeaders("Content-Range");
        }
        // The read span covers both ranges so that copying starts at the earlier start. For
        // example, server bytes 0-1 from the probe and client bytes 500-999 give 0-999: the two
        // server bytes are read but not sent, and the rest comes from the cache file, reaching the
        // client from byte 500.
        data.readRange = new Range(Math.min(clientRange.from, containedRange.from), Math.max(clientRange.to, containedRange.to), containedRange.length);
        return serverResponse;
    }

    /**
     * Copy the data content from the server response or cache, depending, if it is complete, to a file or the cache and to the client.
     *
     * @param serverResponse The response from the server
     */
    private void copyResponseBody(HttpResponse serverResponse, RequestData requestData) throws IOException {
        byte[] buffer = new byte[4096];
        Range range = requestData.readRange;
        int readBytes;
        do {
            // Server data is used only when the read position equals the server's next byte.
            // Otherwise the cache input is moved forward to the read position and used.
            if (range.from == requestData.serverResponse.range.from && !requestData.serverResponse.range.isFinished()) {
                readBytes = readWrite(buffer, requestData.serverResponse.range, requestData.serverResponse.input, requestData, false);
            } else if (requestData.cacheInput != null) {
                long skipBytes = range.from - requestData.cacheInput.range.from;
                if (skipBytes > 0) {
                    requestData.cacheInput.input.skip(skipBytes);
                    requestData.cacheInput.range.from += skipBytes;
                }
                readBytes = readWrite(buffer, requestData.cacheInput.range, requestData.cacheInput.input, requestData, true);
            } else {
                // Neither source has the byte at the read position. This ends the connection
                // without a log entry.
                throw new EOFException();
            }
            if (readBytes > 0) {
                // The shared position advances by the bytes taken from either source, keeping it
                // aligned with both inputs.
                range.from += readBytes;
            }
        } while (readBytes > 0 && !range.isFinished() && !forceStopConnection);
        forceStopConnection = false;
    }

    /**
     * Read and parse client request
     *
     * @param in Reader on the input buffer
     */
    private BasicHttpRequest readRequestHeader(BufferedReader in) throws IOException {
        // The first non-empty line is parsed as the request line and later ones as headers. A
        // blank line ends the header and returns the request, or null if no line came before it.
        BasicHttpRequest request = null;
        LineParser parser = new BasicLineParser();
        while (true) {
            String line = in.readLine();
            if (line == null) {
                throw new EOFException();
            }
            if (line.length() > 0) {
                char[] c = line.toCharArray();
                ParserCursor cursor = new ParserCursor(0, c.length);
                CharArrayBuffer buffer = new CharArrayBuffer(c.length);
                buffer.append(c, 0, c.length);
                if (request == null) {
                    // A malformed request line throws a ParseException, which processRequest
                    // catches.
                    request = new BasicHttpRequest(parser.parseRequestLine(buffer, cursor));
                } else {
                    // setHeader replaces an earlier header with the same name, so only the last
                    // one is kept.
                    request.setHeader(parser.parseHeader(buffer));
                }
            }
            if (line.length() == 0) {
                return request;
            }
        }
    }

    /**
     * Read from the server response to the client output. Write to cache if necessary
     */
    private int readWrite(byte[] buffer, final Range inputRange, InputStream input, RequestData requestData, boolean fromCache) throws IOException {
        // Reads at most the buffer size or the bytes left in the input range; for example, 10
        // bytes left limits the read to 10.
        int readBytes = input.read(buffer, 0, (int) Math.min(buffer.length, inputRange.to - inputRange.from + 1));
        if (readBytes > 0) {
            // Only server bytes go into the partial file; bytes read from the cache are not
            // written back.
            if (!fromCache && requestData.partialCache != null) {
                // Passing true writes the whole rest of the chunk to the partial file, even beyond
                // its recorded end.
                writeInRange(inputRange, buffer, readBytes, requestData.partialCache.range, requestData.partialCache.output, true);
            }
            writeInRange(inputRange, buffer, readBytes, requestData.clientResponse.range, requestData.clientResponse.output, false);
        }
        // Moves the source cursor by the count read, so the next read starts after these bytes.
        inputRange.from += readBytes;
        return readBytes;
    }

    /**
     * The connection closes when either the client request or the server response carries
     * "Connection: close".
     */
    private boolean shouldCloseConnection(HttpRequest clientRequest, HttpResponse serverResponse) {
        String connectionValue = getHeaderValue(clientRequest, HEADER_CONNECTION);
        if (connectionValue != null && connectionValue.equals(CONNECTION_CLOSE)) {
            return true;
        }
        connectionValue = getHeaderValue(serverResponse, HEADER_CONNECTION);
        if (connectionValue != null && connectionValue.equals(CONNECTION_CLOSE)) {
            return true;
        }
        return false;
    }


    /**
     * Write the status line and the headers of the response to the client.
     */
    private void writeResponseHeader(HttpResponse response, RequestData data) throws IOException {
        // Flushed but not closed, so the socket stays open for the body that follows.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(data.clientResponse.output));
        BasicLineFormatter formatter = BasicLineFormatter.DEFAULT;
        CharArrayBuffer buffer = null;
        // A null buffer makes the formatter allocate a new one for each line.
        out.write(formatter.formatStatusLine(buffer, response.getStatusLine()).buffer());
        out.write(CRLF);
        Header[] allHeaders = response.getAllHeaders();
        for (int i = 0; i < allHeaders.length; i++) {
            out.write(formatter.formatHeader(buffer, allHeaders[i]).buffer());
            out.write(CRLF);
        }
        out.write(CRLF);
        out.flush();
    }

    private void writeInRange(Range sourceRange, byte[] data, int length, Range targetRange, OutputStream output, boolean alwaysRest) throws IOException {
        // Output happens only when the target's next byte falls inside this chunk, so the target
        // never gets a gap. For example, source from 100 with 50 bytes and target from 120 gives
        // offset 20: 30 bytes are written and the target moves to 150. Unless alwaysRest is set,
        // nothing past the target's last byte is written.
        if (targetRange.from >= sourceRange.from && targetRange.from < sourceRange.from + length) {
            int offset = (int) (targetRange.from - sourceRange.from);
            int writeBytes = length - offset;
            if (!alwaysRest) {
                writeBytes = (int) Math.min(writeBytes, targetRange.to - targetRange.from + 1);
            }
            output.write(data, offset, writeBytes);
            // Writes of one or two bytes stay in the stream's buffer until a later flush or close.
            if (writeBytes > 2) {
                output.flush();
            }
            targetRange.from += writeBytes;
        }
    }

    private String getHeaderValue(HttpMessage message, String name) {
        // Only the first header of that name is read. The result is null when the header is
        // absent.
        Header header = message.getFirstHeader(name);
        return header != null ? header.getValue() : null;
    }

    private String getMandatoryHeaderValue(HttpMessage message, String name) throws IOException {
        String value = getHeaderValue(message, name);
        if (value == null) {
            // A missing header becomes an IOException, which ends the connection in
            // processRequest.
            throw new IOException("Missing header: " + name);
        }
        return value;
    }

    private String encodeBufferLine(String line) {
        return null;
    }

    /**
     * An inclusive byte span. The from field is also used as a cursor that advances as bytes move.
     * The to field is UNBOUND when open, and length is the total resource size, which is 0 until
     * known.
     */
    private static class Range {
        private static final String RANGE_HEADER_PREFIX = "bytes ";
        public static final long UNBOUND = -1;

        public long from;
        public long to;
        public long length;

        public Range(long from, long to, long length) {
            this.from = from;
            this.to = to;
            this.length = length;
        }

        public static final Range parseContentRangeHeader(String value) throws IOException {
            if (value.startsWith(RANGE_HEADER_PREFIX) == false) {
                throw new IOException("Invalid range header: " + value);
            }
            String[] rangeLength = value.substring(RANGE_HEADER_PREFIX.length()).split("/");
            if (rangeLength.length != 2 || rangeLength[0].length() == 0 || rangeLength[1].length() == 0) {
                throw new IOException("Invalid range header: " + value);
            }
            long length;
            long from;
            long to;
            try {
                length = Long.parseLong(rangeLength[1]);
                rangeLength = rangeLength[0].split("-");
                if (rangeLength.length != 2 || rangeLength[0].length() == 0 || rangeLength[1].length() == 0) {
                    throw new IOException("Invalid range header: " + value);
                }
                from = Long.parseLong(rangeLength[0]);
                to = rangeLength[1].length() > 0 ? Long.parseLong(rangeLength[1]) : UNBOUND;
            } catch (NumberFormatException nfe) {
                throw new IOException("Invalid range header: " + value);
            }
            return new Range(from, to, length);
        }

        /**
         * "bytes=500-" splits to one part, so to is UNBOUND. "bytes=500-999" gives 500 and 999. A
         * suffix form such as "bytes=-500" or a list such as "bytes=0-1,5-6" fails the number
         * parse and throws an IOException. The length stays 0 until modifyReponse sets it.
         */
        public static final Range parseRangeHeader(String value) throws IOException {
            if (value.startsWith("bytes=") == false) {
                throw new IOException("Invalid range header: " + value);
            }
            String[] parts = value.substring("bytes=".length()).split("-");
            if (parts.length < 1 || parts.length > 2) {
                throw new IOException("Invalid range header: " + value);
            }
            long from;
            long to;
            try {
                from = Long.parseLong(parts[0]);
                to = parts.length > 1 ? Long.parseLong(parts[1]) : UNBOUND;
            } catch (NumberFormatException nfe) {
                throw new IOException("Invalid range header: " + value);
            }
            return new Range(from, to, 0);
        }


        public boolean isFinished() {
            // For example, to 999 with from 1000 is finished. A range whose to is 0 or UNBOUND
            // never reports finished.
            return from > to && to > 0;
        }

        public String toRangeHeader() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("bytes=");
            buffer.append(from).append("-");
            // An end of 0 or UNBOUND is left off, so from 5000 and UNBOUND gives "bytes=5000-".
            if (to > 0) buffer.append(to);
            return buffer.toString();
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            // Used after the "bytes " prefix in Content-Range, for example "500-999/1000".
            buffer.append(String.valueOf(from)).append("-");
            if (to > 0) {
                buffer.append(to);
            }
            buffer.append("/").append(length);
            return buffer.toString();
        }
    }

    private static class RangedInput {
        public InputStream input;
        public Range range;

        public RangedInput(File file) throws FileNotFoundException {
            this.input = new BufferedInputStream(new FileInputStream(file));
            // Covers the whole file, starting at byte 0.
            this.range = new Range(0, file.length() - 1, file.length());
        }

        public RangedInput(InputStream input, Range range) {
            this.input = input;
            this.range = range;
        }
    }

    private static class RangedOutput {
        public OutputStream output;
        public Range range;

        public RangedOutput(File file) throws FileNotFoundException {
            // Append mode creates a missing file, so from is the current file length, or 0 for a
            // new file.
            this.output = new BufferedOutputStream(new FileOutputStream(file, true));
            long from = file.exists() ? file.length() : 0;
            this.range = new Range(from, Range.UNBOUND, 0);
        }

        /**
         * Used for the client socket. The range may be null until modifyReponse supplies one.
         */
        public RangedOutput(OutputStream output, Range range) {
            this.output = output;
            this.range = range;
        }
    }

    /**
     * Bundles the streams and ranges of one request. It is created for each request and released
     * afterwards.
     */
    private static class RequestData {
        public Range readRange;
        public RangedInput serverResponse;
        public RangedOutput clientResponse;
        public RangedInput cacheInput;
        public RangedOutput partialCache;
        public ICacheContext cacheContext;

        private Cache cache;

        public RequestData(Cache cache) {
            this.cache = cache;
        }

        public void release() throws IOException {
            // The cache files are closed before the partial file is renamed. A second call closes
            // nothing more.
            if (cacheInput != null) {
                cacheInput.input.close();
            }
            if (partialCache != null) {
                partialCache.output.close();
                // Tells the cache whether the partial file reached the resource's last byte.
                cache.unlockPartialFile(cacheContext, partialCache.range.isFinished());
            }
        }

        @Override
        public String toString() {
            // Appends each range that is set, one per line, skipping the ones still null.
            StringBuilder buffer = new StringBuilder();
            if (readRange != null) {
                buffer.append("\nReadRange: ").append(readRange);
            }
            if (serverResponse != null) {
                buffer.append("\nReponseRange: ").append(serverResponse.range);
            }
            if (cacheInput != null) {
                buffer.append("\nCacheRange: ").append(cacheInput.range);
            }
            if (clientResponse != null) {
                buffer.append("\nClientRange: ").append(clientResponse.range);
            }
            if (partialCache != null) {
                buffer.append("\nPartialCacheRange: ").append(partialCache.range);
            }
            return buffer.toString();
        }
    }
}
