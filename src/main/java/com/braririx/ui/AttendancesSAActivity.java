/*
 * Lets the user read and sign an attendance document. On creation it fetches the document, fills
 * the labels, colours text written between braces and shows up to two signature images. The user
 * draws on a signature pad, and the reset and validate buttons are enabled only while the pad
 * holds a drawing. Validate scales the drawing into a PNG no larger than 300 pixels per side in
 * app storage and uploads it with ids taken from the fetched document. A successful upload fetches
 * the document again, and the lockWs flag allows one request at a time.
 */
package com.braririx.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.AttendanceSA;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.FontTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttendancesSAActivity extends BaseActivity<ValuesMap> {
    private Button bt_reset, bt_validate;
    private SignaturePad cadre;
    private LinearLayout loader;
    /**
     * Set when a fetch or upload starts and cleared in its callback; a call made while it is set
     * returns without sending anything.
     */
    private boolean lockWs = false;

    /**
     * Null until the first fetch succeeds, so validate does nothing before then; the ids sent with
     * the upload come from this object.
     */
    private AttendanceSA attendance;

    @Override
    public String currentPageName() {
        return "bs";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attendances_sa);
        super.onCreate(savedInstanceState);
        setTitle(Support.getText(this, "interface.attendances_title", R.string.KEY_ATTENDANCES_TITLE));
        bindUI();
        setupLoader();
        fetchAttendances();
    }

    private void bindUI() {
        updateTranslations();
        cadre = findViewById(R.id.cadre);
        bt_reset = findViewById(R.id.bt_reset);
        bt_validate = findViewById(R.id.bt_validate);

        // The pad listener ties the buttons to the pad's content: starting to draw enables both,
        // and clearing disables both.
        if(cadre != null){
            cadre.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onStartSigning() {
                    bt_reset.setEnabled(true);
                    bt_validate.setEnabled(true);
                }

                @Override
                public void onSigned() {
                }

                @Override
                public void onClear() {
                    bt_reset.setEnabled(false);
                    bt_validate.setEnabled(false);
                }
            });
        }

        if(bt_reset != null) {
            bt_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cadre != null) {
                        cadre.clear();
                    }
                }
            });
        }

        if(bt_validate != null){
            bt_validate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attendance != null) {
                        // The drawing is first written to a file, and the file path is what gets
                        // uploaded.
                        uploadSignatureSA(attendance.getSignatureID(), attendance.getLastOffreTarifID(), attendance.getLastOffreTELTarifID(), saveBitmap(cadre.getSignatureBitmap()));
                    }
                }
            });
        }
    }

    /**
     * Scales the drawing so its longer side is 300 pixels and keeps the aspect ratio: 600x400
     * gives 300x200, 400x600 gives 200x300, and a square gives 300x300. Both the source and the
     * scaled bitmap are recycled after writing, so the caller must not use the pad's bitmap
     * afterwards. The same file is overwritten on every call.
     */
    private String saveBitmap(Bitmap bitmap){
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int newHeight = 300, newWidth = 300;

        if (width > height) {
            newHeight = (height * 300) / width;
        } else if (height > width) {
            newWidth = (width * 300) / height;
        }

        // Obtain the resized bitmap
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        File file = new File(getFilesDir(), "resize.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            resized.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
            resized.recycle();
        } catch (Exception e) {
            Toast.makeText(this,"Impossible de sauvegarder le fichier", Toast.LENGTH_LONG).show();
        }
        return file.getAbsolutePath();
    }

    /**
     * Clicking reset first clears any drawing left from before, so the pad starts empty after each
     * fetch.
     */
    private void updateUI(AttendanceSA object) {
        if(bt_reset != null) bt_reset.performClick();
        attendance = object;
        setTextTo(R.id.lbl_desc, attendance.getParagraphe1());
        setTextTo(R.id.lbl_dte, attendance.getDte());
        setTextTo(R.id.lbl_title, attendance.getTitle());
        setTextTo(R.id.lbl_paragraphe, attendance.getParagraphe2());
        setTextTo(R.id.lbl_from, attendance.getFrom());
        setTextTo(R.id.lbl_to, attendance.getTo());

        SimpleDraweeView image = findViewById(R.id.mysign);
        // When the document already carries the user's own image, it is shown and a success pop-up
        // appears. A finished upload also lands here, because the upload's success path fetches
        // again.
        if(image != null && attendance.getMyImage() != null && !attendance.getMyImage().equalsIgnoreCase("")) {
            Uri parse = null;
            String values = attendance.getMyImage();
            if (values != null) parse = Uri.parse(values);
            if (parse != null) {
                Fresco.getImagePipeline().evictFromMemoryCache(parse);
                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(parse.toString()));
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(parse.toString()));
                image.setImageURI(parse);
            }
            showSuccessPopUpMain(new TranslateText("interface.attendances_all_done",  R.string.notification_popup, true), null);
        }
        // The image from getImageresp goes into the second view. The caches are evicted first so
        // that a newer image at the same URI is downloaded and not taken from a cached copy.
        image = findViewById(R.id.sign);
        if(image != null && attendance.getImageresp() != null && !attendance.getImageresp().equalsIgnoreCase("")) {
            Uri parse = null;
            String values = attendance.getImageresp();
            if (values != null) parse = Uri.parse(values);
            if (parse != null) {
                Fresco.getImagePipeline().evictFromMemoryCache(parse);
                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(parse.toString()));
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(parse.toString()));
                image.setImageURI(parse);
            }
        }
    }

    /**
     * Strips the braces and colours each braced part. Offsets in the raw text shift left by 2 for
     * each earlier pair: for "a{bc}d{e}" the cleaned text is "abcde", the first match at 1..5 maps
     * to 1..3 ("bc"), and the second at 6..9, with removeText at -2, maps to 4..5 ("e"). Null text
     * or a missing view leaves the label unchanged.
     */
    private void setTextTo(int id, String text){
        FontTextView tmp = findViewById(id);
        if(tmp != null && text != null){
            String cleanedText = text.trim();
            cleanedText = cleanedText.replace("{", "");
            cleanedText = cleanedText.replace("}", "");
            SpannableString spanTxt = new SpannableString(cleanedText);

            // Colour the parts written between braces, shifting offsets for the removed braces
            Matcher m = Pattern.compile("\\{(.*?)\\}").matcher(text);
            int removeText = 0, start, end;
            while(m.find()) {
                start = m.start() + removeText;
                end = m.end() + removeText - 2;
                spanTxt.setSpan(new ForegroundColorSpan(Utils.c(this, R.color.attendaces_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeText -= 2;
            }
            tmp.setText(spanTxt);
        }
    }

    private void updateTranslations() {

    }

    /**
     * Fetches the document with an empty request body; the reply is cast to AttendanceSA and
     * passed to updateUI on the UI thread.
     */
    private void fetchAttendances() {
        try {
            if(lockWs) return;
            lockWs = true;
            HashMap<String, Object> post = new HashMap<>();
            loaderVisibility(View.VISIBLE);
            final AttendancesSAActivity st = this;
            new SevenAPI((Application) getApplication(), "signaturesGetSA", post, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {
                    st.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lockWs = false;
                            loaderVisibility(View.GONE);
                            updateUI((AttendanceSA) obj);
                        }
                    });
                }

                @Override
                public void onFailure(DataError error) {
                    loaderVisibility(View.GONE);
                    lockWs = false;
                    Utils.defaultErrorHandler(st, error);
                }
            }).getReq();
        }
        catch (Exception e){

        }
    }

    /**
     * Ids that are null or 0 are left out of the request. The attachment is the local file path,
     * and the filename matches the name saveBitmap writes.
     */
    private void uploadSignatureSA(String signatureID, int lastOffreTarifID, int lastOffreTELTarifID, String path) {
        try {
            if(lockWs) return;
            lockWs = true;
            HashMap<String, Object> post = new HashMap<>();
            if(signatureID != null) post.put("signatureID", signatureID);
            if(lastOffreTarifID != 0) post.put("LastOffreTarifID", lastOffreTarifID);
            if(lastOffreTELTarifID != 0) post.put("LastOffreTELTarifID", lastOffreTELTarifID);
            post.put("attachment", path);
            post.put("filename", "resize.png");
            loaderVisibility(View.VISIBLE);

            final AttendancesSAActivity st = this;
            new SevenAPI((Application) getApplication(), "uploadSA", post, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {
                    st.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // lockWs must be cleared before fetchAttendances, or the refetch would
                            // meet the lock and return without reloading.
                            lockWs = false;
                            loaderVisibility(View.GONE);
                            fetchAttendances();
                        }
                    });
                }

                @Override
                public void onFailure(DataError error) {
                    loaderVisibility(View.GONE);
                    lockWs = false;
                    Utils.defaultErrorHandler(st, error);
                }
            }).getReq();
        }
        catch (Exception e){

        }
    }

    /**
     * The overlay stays hidden until a request starts; its title and wait texts come from the
     * translation lookup, with local strings as fallback.
     */
    private void setupLoader(){
        loader = findViewById(R.id.loader);
        if(loader != null) {
            loader.setVisibility(View.GONE);
            FontTextView tmp = loader.findViewById(R.id.title);
            if (tmp != null)
                tmp.setText(Support.getText(this, "interface.loading_data", R.string.dialog_load));
            tmp = loader.findViewById(R.id.wait);
            if (tmp != null)
                tmp.setText(Support.getText(this, "interface.please_wait", R.string.dialog_wait));
        }
    }

    /**
     * Posts the change to the UI thread, so the failure callbacks can call it from any thread.
     */
    private void loaderVisibility(int visibility){
        try {
            if (loader != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressBar progress = loader.findViewById(R.id.view_spinner);
                        if (progress != null) progress.setVisibility(visibility);
                        loader.setVisibility(visibility);
                    }
                });
            }
        }
        catch (Exception e){

        }
    }
}
