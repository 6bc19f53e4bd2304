/*
 * Dialog that, once the user taps yes, downloads the text of each Reverso item in turn and shows
 * progress as an arc and an "n/max" label. It skips URLs already in the app cache. Items are
 * fetched one at a time: each downloader callback, success or error, advances currentDlPos and
 * starts the next, until the position reaches max and finish runs. The no and close buttons set
 * the abort flag, which stops the chain at its next step, and tell the listener.
 */
package com.braririx.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.URLCacheContext;
import com.braririx.data.WebDownloader;
import com.braririx.data.cache.Cache;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.model.Reverso;

import java.util.List;

public class DonwnloadNewsDetailDialog extends Dialog implements WebDownloader.IDownloadListener {

    private ArcProgress progress;
    TextView lbl_progress;
    private List<Reverso> list;
    private Activity activity;
    private int currentDlPos = 0;
    int max;
    WebDownloader downloader;
    String li;
    private IDonwnloadNewsDetail listener;
    ICacheContext ctx;
        Cache cache;
    /**
     * abort and downloading are only ever set to true, so an aborted or started dialog cannot be
     * restarted.
     */
    Boolean abort = false, downloading = false;

    public DonwnloadNewsDetailDialog(Activity context, List<Reverso> list, ICacheContext ctx, String li, IDonwnloadNewsDetail listener) {
        super(context);
        this.activity = context;
        this.listener = listener;
        this.list = list;
        // max is fixed here, and an empty list makes startDl go straight to finish.
        this.max = list.size();
        this.ctx = ctx;
        this.downloader = Support.getWebDownloader(context);
        this.li = li;
        this.cache = ((Application) context.getApplication()).getCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_newsdetail);
        // Back presses and outside taps do not close the dialog; only its buttons end it.
        this.setCancelable(false);

        progress = (ArcProgress) findViewById(R.id.arc_progress);

        TextView title = findViewById(R.id.title);
        title.setText(Support.getText(activity, "interface.api_dl_collins", R.string.empty));

        lbl_progress = findViewById(R.id.lbl_progress);
        lbl_progress.setText(String.format("0/%d", max));

        Button bt_no = findViewById(R.id.bt_no);
        bt_no.setText(Support.getText(activity, "interface.api_non", R.string.empty));
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abortDl();

                if(listener != null)
                    listener.onFinish();
            }
        });

        Button bt_yes = findViewById(R.id.bt_yes);
        bt_yes.setText(Support.getText(activity, "interface.api_oui", R.string.empty));
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDl();
            }
        });

        ImageButton bt_close = findViewById(R.id.close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abortDl();

                if(listener != null)
                    listener.onFinish();
            }
        });

        setProgressUI();
    }

    private void setProgressUI() {

        progress.setUnfinishedStrokeColor(activity.getResources().getColor(R.color.bt_seemore));
        progress.setFinishedStrokeColor(activity.getResources().getColor(R.color.progress));
        progress.setTextColor(activity.getResources().getColor(R.color.bt_seemore));

        progress.setProgress(0);
        progress.setMax(100);
        progress.setSuffixTextSize(activity.getResources().getDimension(R.dimen.news_feed_title_text_size));
        progress.setTextSize(activity.getResources().getDimension(R.dimen.news_feed_title_text_size));
        progress.setSuffixTextPadding(0);
    }

    //Downloader

    @Override
    public void onDownloadComplete(String url, byte[] result) {
        dlItemAtPosition(++currentDlPos);
    }

    @Override
    public void onDownloadError(String url, DataError error) {
        // Errors advance the same way as successes, so a failed item is skipped without a retry.
        dlItemAtPosition(++currentDlPos);
    }

    @Override
    public void onDownloadingProgress(Long progress) {

    }

    private void dlItemAtPosition(int pos) {

        if(abort)
            return;

        if(pos < max) {

            // Shows the percent of items already passed: pos=3 of max=10 shows 30, while the label
            // reads "4/10" because it counts the item being fetched.
            progress.setProgress((int)(((double)pos / (double)max) * 100));
            lbl_progress.setText(String.format("%d/%d", currentDlPos + 1, max));

            // li is appended to each item's urltxt to form the URL, and the same URL keys the
            // cache check.
            String url = list.get(pos).urltxt + li;

            System.gc();
            if (!isAlreadyDl(url))
                downloader.download(ctx, url, this);
            else {
                // A cached item advances the position itself and continues after 25 ms on this
                // thread's looper instead of calling directly, so a run of cached items does not
                // nest calls.
                currentDlPos++;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dlItemAtPosition(currentDlPos);
                    }
                }, 25);
            }
        }
        else
            finish();
    }

    private void startDl() {
        //Keep it safe
        if(downloading)
            return;

        // The flag is never cleared, so a second tap on yes does nothing.
        downloading = true;
        dlItemAtPosition(currentDlPos);
    }

    private void finish() {
        // With a listener, only the listener is told and the dialog stays open; without one, the
        // dialog dismisses itself.
        progress.setProgress(100);
        if(listener != null)
            listener.onFinish();
        else
            dismiss();
    }

    private Boolean isAlreadyDl(String url) {

        // Checks the cache under a context built from ctx and the full URL, the same ctx that is
        // passed to download.
        ICacheContext cacheCtx = new URLCacheContext(ctx,url);
        return cache.isCached(cacheCtx);
    }

    public void abortDl() {
        abort = true;
    }

    // inner interface
    public interface IDonwnloadNewsDetail
    {
        void onFinish();
    }
}
