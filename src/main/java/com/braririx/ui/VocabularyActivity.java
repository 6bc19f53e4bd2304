/*
 * Shows a vocabulary or note page in a Browser view and lets the user add a word from it to a
 * personal list. onCreate reads the intent extras and sets up the browser. The first data load
 * requests the feed item by newsfeedid, and updateView then downloads the page URL.
 * onDownloadComplete rewrites that HTML and appends a script that passes word fields to
 * AndroidBridge, which is given this activity. The action field is shared by loadData and
 * updateView and decides their branch: 0 for the first page load, 1 while an add is pending, and
 * -1 once the download has started.
 */
package com.braririx.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.AndroidBridge;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.WebDownloader;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Note;
import com.braririx.data.model.Status;
import com.braririx.data.model.Vocabulary;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.Browser;
import com.braririx.ui.views.CustomWebView;

import java.io.IOException;

public class VocabularyActivity extends BaseActivity<DataObject> implements Browser.ErrorHandler, Browser.BrowserActions ,WebDownloader.IDownloadListener {
    public static final String ARG_VOCABULARY = "vocabulary";
    public static final String ARG_NOTE = "note";
    public static final String ARG_LONG_NEWSFEEDID = "newsfeedid";
    public static final String ARG_FROM_BS = "from_bs";
    private Vocabulary vocabulary;
    private Note note;
    public Long newsfeedid;
    /**
     * With a note present, a value of 1 makes currentPageName report "bsvoc" instead of "svvoc".
     */
    int from_bs=0;
    /**
     * Keeps the fields from the last addVocPerso call until the confirmed add sends them through
     * loadData.
     */
    String word,translate,example;
    int wordId;
    private Browser browser;

    /**
     * Any value other than 0 or 1, such as -1, makes updateView do nothing.
     */
    int action=0;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No progress dialog is shown; the browser spinner is hidden from the web view client once
        // the page finishes.
        setSuppressProgressDialog(true);
        setContentView(R.layout.activity_vocabulary);
        setTitle(Support.getText(this, "interface.vocabulary_title", R.string.vocabulary));

        setSuppressExitOnError(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            vocabulary = bundle.getParcelable(ARG_VOCABULARY);
            note = bundle.getParcelable(ARG_NOTE);
            // getLong yields 0 when the extra is absent.
            newsfeedid = bundle.getLong(ARG_LONG_NEWSFEEDID);
            from_bs = bundle.getInt(ARG_FROM_BS,0);
        }
        bindUI();
        setBrowser();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void bindUI() {
        browser = (Browser) findViewById(R.id.browser);
    }

    private void setBrowser() {
        // Setup runs only when the view exists and a vocabulary or note was passed; otherwise the
        // browser stays unconfigured.
        if (browser != null && ((vocabulary != null) || (note != null))) {
            browser.setTitleHeaderVisiblity(View.GONE);
            browser.setErrorHandler(this);
            browser.setBrowserActionsListener(this);
            browser.getSettings().setBuiltInZoomControls(true);
            browser.getSettings().setDisplayZoomControls(false);
            browser.enableJavaScript(true);
        }
    }

    @Override
    public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
        if(action==1) {
            // The second id is derived from wordId, e.g. wordId 5 gives (5 + 100000) * -1 =
            // -100005.
            dataProvider.addVocPerso(word, translate, example, String.valueOf(wordId), String.valueOf((wordId + 100000) * -1), callback);
        }else{
            dataProvider.requestBusinessFeedItem(newsfeedid, callback);
        }
        return true;
    }

    @Override
    public void updateView(final DataObject item) {
        if(action==1){
            action=0;
            // The result is cast to Status, and only a success shows the popup; a failure passes
            // silently.
            if(((Status)item).isSuccess()){
                showSuccessPopUpMain( new TranslateText("interface.mot_ajoute_dans_liste", R.string.added_favorite),
                         new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            }
        }
        else if(action==0) {
            // Set before the download starts, so any later updateView call leaves the page alone.
            action=-1;
            // The note URL wins; when note is null, vocabulary must be non-null or this throws.
            String url = note != null ? note.getNoteurl() : vocabulary.getVocabularyurl();
            Support.getWebDownloader(this).download(item.getCacheContext(), url, this);
        }
    }

    @Override
    public String onBrowserDownloadError(DataError error) {
        // Returns an empty message while the activity is not visible.
        return isVisible() ? Support.getTextService(this).getBrowserError(this, error) : "";
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onPageLoad(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onInnerUrlLoad(String url) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDownloadingProgress(final Long progressPercentage) {

    }

    @Override
    public void onDownloadError(String url, DataError error) {
        Support.handleError(this, error, true);
    }

    @Override
    public void onDownloadComplete(String url, byte[] body) {
        try {
            // An unsupported charset raises UnsupportedEncodingException, an IOException, so it
            // reaches the catch below.
            String content = new String(body, "UTF-8");
            content = Utils.catchJsCall(content,"addVocPerso");
            content = Utils.fixLinkImages(content);
            content = content.replace("color:#050009;","color:#333333;");
            // Inserts rules into the style block, then renames every "7sbtn" to "sbtn", the added
            // rule included, so elements with class sbtn end up hidden.
            content = content.replace("<style type=\"text/css\">","<style type=\"text/css\">.addFav{width:25px;}\n.7sbtn{display:none;}").replace("7sbtn","sbtn");
            content = content.replace("font:normal 13px arial;color:#0296CA;", "font:normal 18px arial;color:#0296CA;");
            content = content.replace("font:normal 13px arial;", "font:normal 15px arial;");
            // Image ids lose their leading "i" ("img…" becomes "mg…") and gain the addFav class,
            // which gets the 25px width added above.
            content = content.replace(" id=\"img", " class=\"addFav\" id=\"mg");
            content = content.replace("font-family:'HelveticaNeueW01-55Roma';", "font-family:'HelveticaNeueW01-55Roma'; font-size:22px !important;");
            // Collects the word fields from the page and forwards them to the native bridge
            content += "<script>var getDom=function(id1,id2,id3,id4,id5){\n"
                    + "var a ='', b='',c='',d='';var d1 = document.getElementById(id1);if(d1 != null) a = d1.innerText;\n"
                    + "var d2 = document.getElementById(id2);\n"
                    + "if(d2 != null) b = d2.innerText;\n"
                    + "var d3 = document.getElementById(id3);\n"
                    + "if(d3 != null) c = d3.innerText;\n"
                    + "var d4 = document.getElementById(id4);\n"
                    + "if(d4 != null) d = d4.innerText;\n"
                    + "if(window.AndroidBridge){window.AndroidBridge.addVocPerso(a,b,c,d,id5);}}\n"
                    + "</script>";

            final CustomWebView browserWebView = this.browser.getWebView();
            browserWebView.setVisibility(View.GONE);
            browserWebView.clearCache(true);
            browserWebView.clearView();
            // The HTML is loaded from a string, so a placeholder base URL is supplied.
            browserWebView.loadDataWithBaseURL("blarg://ignored", content, "text/html", "UTF-8", "");
            browserWebView.setVisibility(View.VISIBLE);
            // Exposes the bridge under the same name the appended script looks for in
            // window.AndroidBridge.
            browserWebView.addJavascriptInterface(new AndroidBridge(this), "AndroidBridge");


            browserWebView.setWebViewClient(new WebViewClient(){

                public void onPageFinished(WebView v, String url) {
                    // The spinner is hidden one second after the page finishes loading.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            browser.hideSpinner();
                        }
                    }, 1000);
                }
            });
        } catch (IOException exp) {
            Support.handleError(this, new DataError(DataError.ErrorType.ServiceError), true);
        }
    }

    /**
     * Stores the fields for a later add and asks the user to confirm; nothing is sent until the
     * answer is yes.
     */
    public void addVocPerso(String totalTxt, String word,String translate,String example,int wordId) {
        this.word = word;
        this.translate = translate;
        this.example = example;
        this.wordId = wordId;

        showQuestionPopUpMain(new TranslateText("interface.voulez_vous_ajouter_voc", R.string.add_favorite));
    }

    @Override
    protected void alertQuestionRes(Dialog dialog,Boolean res) {
        super.alertQuestionRes(dialog,res);
        // The dialog is identified by its message text, because other questions go through this
        // same callback.
        TextView msg = ((TextView) dialog.findViewById(R.id.message));
        String msgContent = msg.getText().toString();

        if (res ) {
            // The question is matched case-insensitively against the same translated text that
            // addVocPerso showed, so a yes to any other question does not add a word.
            if (msgContent.equalsIgnoreCase(Support.getText(this, "interface.voulez_vous_ajouter_voc", R.string.add_favorite))) {
                addToFavorite();
            }
        }
    }

    private void addToFavorite() {
        // Must be set before reloading so that loadData posts the stored word and updateView shows
        // the success popup.
        action = 1;
        this.loadData();
    }

    @Override
    public String currentPageName() {
        return ((note!= null)&& (from_bs!=1)) ? "svvoc" : "bsvoc";
    }

    @Override
    public long currentNewsId() {
        // Prefers the note id; otherwise the vocabulary id is unboxed, which fails if it is null.
        return note!= null ? note.getNoteid() : vocabulary.getVocabularyid().longValue();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every item selection and takes no action.
        return true;
    }
}
