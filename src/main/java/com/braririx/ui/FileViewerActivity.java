/*
 * Downloads a document from the web-service host and shows it in a PDF view. onCreate reads the
 * relative path from the pdfUrl extra. bindUI then either starts the download with the loader
 * visible, or finishes when the path is empty. The downloaded bytes hide the loader and are loaded
 * into the PDF view, and download errors go to the shared error handler.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.WebDownloader;
import com.braririx.data.model.DataObject;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.FontTextView;

public class FileViewerActivity extends BaseActivity<DataObject> implements WebDownloader.IDownloadListener {

    private String pdfUrl;
    private LinearLayout ctLoader;

	@Override
	protected void onCreate(Bundle unused) {
		super.onCreate(unused);
        setSuppressProgressDialog(true);
        setContentView(R.layout.activity_file_viewer);
        // The intent must carry extras that include pdfUrl, because getExtras is used without a
        // null check.
        pdfUrl = getIntent().getExtras().getString("pdfUrl");
        setTitle(Support.getText(FileViewerActivity.this, "interface.coaching_document_title", R.string.COACHING_DOCUMENT_TITLE));
        bindUI();
	}

    @Override
	public void updateTranslations(TextService hash) {
        FontTextView ftv = (FontTextView) findViewById(R.id.coaching_title);

        if(ftv != null) {
            ftv.setText(Support.getText(FileViewerActivity.this, "interface.loading_data", R.string.LOADING_DATA));
        }
	}

    protected void onResume() {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }

    private void bindUI() {

        // An empty path closes the screen at once, without showing the loader.
        if(!Utils.isEmpty(pdfUrl)) {
            ctLoader = (LinearLayout) findViewById(R.id.ctLoader);
            ctLoader.setVisibility(View.VISIBLE);
            downloadDoc();
        }else{
            finish();
        }
    }

    private void downloadDoc(){
        // pdfUrl is a relative path appended to this base on the web-service host.
        String url = Utils.getWsDomain() + "/pics/entreprises/activities/" + pdfUrl;
        // This activity runs one download at a time, so the tag is null and the callbacks never
        // read it.
        Support.getWebDownloader(FileViewerActivity.this).download(null, url, this);
    }

    @Override
    public void onDownloadError(String tag, DataError error) {
        Support.handleError(this, error, true);
    }

    @Override
    public void onDownloadingProgress(Long progress) {

    }

    @Override
    public void onDownloadComplete(String tag, byte[] data) {
        // ctLoader was set in bindUI, which always runs before a download can complete.
        ctLoader.setVisibility(View.GONE);
        PDFView view = (PDFView) findViewById(R.id.pdfView);
        if(view != null){
            view.fromBytes(data).load();
        }
    }

    @Override
    public String currentPageName() {
        return "file";
    }
}
