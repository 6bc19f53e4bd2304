package com.braririx.data;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;

import com.braririx.data.cache.Cache;
import com.braririx.data.cache.ICacheContext;
import com.braririx.debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class which downloads given content via HTTP and stores the result inside a cache (if provided).
 *
 */
public class WebDownloader {

    private Cache cache;
    /**
     * Maps each URL to its running task so that repeated requests for the same URL share one
     * download. onPostExecute removes the entry when the task finishes.
     */
    private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    /**
     * Initialize a new instance of {@link WebDownloader}
     *
     * @param cache the cache to use for storage
     */
    public WebDownloader(Cache cache) {
        this.cache = cache;
    }

    /**
     * Download the specified URL.
     *
     * @param cacheContext the cache context associated with this download or null if no cache support should be used
     * @param url the URL to download from
     * @param listener the listener to notify about progress and result, may be null
     */
    public void download(ICacheContext cacheContext, String url, IDownloadListener listener) {
        URLCacheContext urlCacheContext = null;
        boolean download = true;

        // no cached context provided?
        if (cacheContext == null || cache == null) {
            // download from URL
            download = true;
        } else {
            // generate url cache context
            urlCacheContext = new URLCacheContext(cacheContext, url);
            // try to return the cached content
            download = !cache.isCached(urlCacheContext);
            // A cache hit is reported to the listener on the calling thread, before download()
            // returns. Any failure while reading the cached content is reported as a NetworkError.
            if (download == false) {
                // return cached content
                if (listener != null) {
                    try {
                        listener.onDownloadComplete(url, cache.getContent(urlCacheContext));
                    } catch (IOException e) {
                        listener.onDownloadError(url, new DataError(DataError.ErrorType.NetworkError));
                    } catch (Exception e) {
                        listener.onDownloadError(url, new DataError(DataError.ErrorType.NetworkError));
                    }
                }
            }
        }

        if (download) {
            DownloadTask task = null;
            // The lookup is done under the same lock that onPostExecute uses for removal. A caller
            // that finds a running task only attaches its listener and starts nothing.
            synchronized (this) {
                // get a running download for the same url
                task = tasks.get(url);
                if (task != null && listener != null) {
                    task.addListener(listener);
                }
            }
            // no running download task?
            if (task == null) {
                // create a new task and start it
                task = new DownloadTask(urlCacheContext);
                if (listener != null) {
                    task.addListener(listener);
                }
                tasks.put(url, task);
                // Uses the thread pool executor so that downloads of different URLs can run in
                // parallel.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }
    }


    /**
     * Download task which downloads the content from the url
     */
    private class DownloadTask extends AsyncTask<String, Long, Result> {

        private URLCacheContext cacheContext;
        private List<IDownloadListener> listeners = new ArrayList<IDownloadListener>();

        /**
         * Initialize a new instance of {@link DownloadTask}
         *
         * @param cacheContext the cache context to store the result in or null
         */
        public DownloadTask(URLCacheContext cacheContext) {
            this.cacheContext = cacheContext;
        }

        /**
         * Add download listener
         *
         * @param listener the listener to add
         */
        public void addListener(IDownloadListener listener) {
            listeners.add(listener);
        }

        @Override
        protected Result doInBackground(String... params) {
            // Stays null if anything is thrown. download() also returns null on cancellation.
            Result result = null;
            try {
                String url = params[0];
                result = download(cacheContext, url);
            } catch (Throwable t) {
                Log.e(this, t);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            for (IDownloadListener listener : listeners) {
                // values[0] is a percentage. It is only published when the server reports a
                // content length.
                listener.onDownloadingProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            for (IDownloadListener listener : listeners) {
                if (result.getError() != null) {
                    listener.onDownloadError(result.getUrl(), result.getError());
                } else {
                    listener.onDownloadComplete(result.getUrl(), result.getData());
                }
            }
            // remove from download list
            synchronized (WebDownloader.this) {
                tasks.remove(result.getUrl());
            }
        }

        /**
         * Download the given URL.
         *
         * @param cacheContext the cache context associated with this download or null if no cache support should be used
         * @param url the url to download
         * @return the result or null if the operation has been canceled
         */
        private Result download(URLCacheContext cacheContext, String url) {
            Result result = null;
            try {
                URL urlObj = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
                connection.setRequestProperty("connection", "close");
                // This is a system property, so it affects every HTTP connection made by the
                // process afterwards, not only this one.
                System.setProperty("http.keepAlive", "false");
                // Only status 200 counts as success. Any other code throws and ends up as a
                // NetworkError result.
                if (connection.getResponseCode() == 200) {
                    InputStream input = connection.getInputStream();
                    // This is -1 when the length is unknown, which the check below uses to skip
                    // progress.
                    int lengthOfFile = connection.getContentLength();

                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // Cancellation is checked once per 4096-byte chunk. A cancelled download
                        // returns null and is never cached.
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        if (lengthOfFile > 0) {
                            // The calculation is done in long arithmetic. For example, 2048 of
                            // 8192 bytes gives 100 * 2048 / 8192 = 25.
                            publishProgress(100 * total / lengthOfFile);
                        }
                        output.write(data, 0, count);
                    }

                    result = new Result(url, output.toByteArray());
                    input.close();

                    // The full body is stored only after the whole stream has been read, so
                    // partial content is never cached.
                    if (cacheContext != null && !isErrorPage()) {
                        cache.putContent(cacheContext, result.getData());
                    }
                } else {
                    throw new NetworkErrorException();
                }
            } catch (Exception ex) {
                Log.e(WebDownloader.this, ex);
                result = new Result(url, new DataError(DataError.ErrorType.NetworkError));
            }
            return result;
        }

        /**
         * Always false, so every 200 response that has a cache context is stored.
         */
        private boolean isErrorPage() {
            return false;
        }
    }

    /**
     * Class which represents a download result
     */
    private class Result {

        private String url;
        private byte[] data;
        private DataError error;

        /**
         * Initialize a new instance of {@link Result}
         *
         * @param url the downloaded URL
         * @param data the downloaded data
         */
        public Result(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }

        /**
         * Initialize a new instance of {@link Result}
         *
         * @param url the requested URL
         * @param error the error which occurred
         */
        public Result(String url, DataError error) {
            this.url = url;
            this.error = error;
        }

        /**
         * Get the URL for this result
         *
         * @return the URL
         */
        public String getUrl() {
            return url;
        }

        /**
         * Get the downloaded data
         *
         * @return the downloaded data or null
         */
        public byte[] getData() {
            return data;
        }

        /**
         * Get the error which occurred or null
         *
         * @return the error or null
         */
        public DataError getError() {
            return error;
        }
    }

    /**
     * Listener interface to get notified when a download has finished
     */
    public interface IDownloadListener {

        /**
         * Called when the download is in progress
         *
         * @param progress the progress in percentage (0 - 100)
         */
        void onDownloadingProgress(Long progress);

        /**
         * Called when the download is complete
         *
         * @param url the downloaded URL
         * @param downloadedBytes the downloaded data
         */
        void onDownloadComplete(String url, byte[] downloadedBytes);

        /**
         * Called if a download error occurred
         *
         * @param url the requested URL
         * @param error the download error
         */
        void onDownloadError(String url, DataError error);
    }
}
