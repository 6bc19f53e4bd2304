/*
 * Shows the user's signature history. On creation it labels the screen, prepares a loading overlay
 * and requests the history. From the reply it builds one vertically chained row per signature and
 * three count labels. Rows that carry an image can be tapped to ask whether to delete that
 * signature; a yes sends a delete request and, on success, fetches the history again to redraw.
 * The lockWs flag keeps one request in flight at a time, and asking keeps one delete question
 * open; the callbacks clear both, not the callers.
 */
package com.braririx.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.AttendanceHistory;
import com.braririx.data.model.AttendanceSign;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.CustomTypefaceSpan;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

public class AttendancesHistoryActivity  extends BaseActivity<ValuesMap> {

    /**
     * lockWs is set before a request is sent and cleared in its success or failure callback, so a
     * fetch or delete started while one is pending returns without doing anything. asking stays
     * true from askSure until the delete question is answered.
     */
    private boolean lockWs = false, asking =false;
    private RelativeLayout loader;
    private ConstraintLayout history;

    /**
     * -1 means no signature has been chosen, and deleteSign returns early in that case; otherwise
     * it holds the id passed to askSure until the next tap replaces it.
     */
    private int toDeleteId =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attendances_history);
        super.onCreate(savedInstanceState);
        bindUI();
        setupLoader();
        fetchHistory();
    }

    private void bindUI() {
        history = findViewById(R.id.history);
        updateTranslations();
    }

    private void updateTranslations() {
        setTitle(Support.getText(this, "interface.attendances_title", R.string.KEY_ATTENDANCES_TITLE));
        Support.setText(this, R.id.form_name, "interface.attendances_name", R.string.KEY_ATTENDANCES_NAME);
        Support.setText(this, R.id.form_date, "interface.attendances_date", R.string.KEY_ATTENDANCES_DATE);
        Support.setText(this, R.id.form_duree, "interface.attendances_time", R.string.KEY_ATTENDANCES_TIME);
        Support.setText(this, R.id.desc, "interface.attendances_history_already", R.string.KEY_ATTENDANCES_HISTORY_ALREADY);
        Support.setText(this, R.id.howto, "interface.attendances_history_how", R.string.KEY_ATTENDANCES_HISTORY_HOW);
    }

    /**
     * Rebuilds the list from scratch each time, so a refetch after a delete replaces the old rows
     * instead of adding to them.
     */
    private void updateUI(AttendanceHistory object) {
        ((TextView) findViewById(R.id.val_name)).setText(object.getFirstname());
        ((TextView) findViewById(R.id.val_date)).setText(object.getType());
        ((TextView) findViewById(R.id.val_duree)).setText(object.getDuree());

        history.removeAllViews();
        // totales counts every sign in the reply, while totalS and totalM count only rows actually
        // added; status 1 feeds the label shown as signed, status 2 the label shown as missed, and
        // any other status neither.
        int totales = object.getList().getList().size();
        // Rows get ids 1000, 1001 and so on, so each row can serve as the top anchor of the row
        // after it.
        int id = 1000;
        int totalS=0, totalM=0;
        int lastId = -1;
        for(final AttendanceSign sign : object.getList().getList()){
            ConstraintLayout child = createSignLine(sign, history);
            if(child != null){
                child.setId(id++);
                // A width of 0 with both side constraints set makes the row stretch across the
                // full width of the history container.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                int devider = Utils.dimPx(Application.getContext(), R.dimen._10sdp);
                // The first row has no top margin; each later row sits 10sdp below the one before
                // it.
                params.setMargins(0, lastId == -1 ? 0: devider, 0, devider);
                params.leftToLeft = history.getId();
                params.rightToRight = history.getId();
                // The first row is pinned to the container top, and every later row is placed
                // under the row added just before it.
                if(lastId == -1) {
                    params.topToTop = history.getId();
                } else {
                    params.topToBottom = lastId;
                }
                child.setMinimumHeight(Utils.dimPx(Application.getContext(), R.dimen._25sdp));
                params.validate();
                child.setLayoutParams(params);

                history.addView(child);

                lastId = child.getId();
                if(sign.getStatusSign() == 1) totalS++;
                if(sign.getStatusSign() == 2) totalM++;
            }
        }

        history.setVisibility(View.VISIBLE);

        setSpan(R.id.nb_total, Support.getText(this, "interface.attendances_history_total", R.string.KEY_ATTENDANCES_HISTORY_TOTAL), totales+"");
        setSpan(R.id.nb_sign, Support.getText(this, "interface.attendances_history_total_sign", R.string.KEY_ATTENDANCES_HISTORY_TOTAL_SIGN), totalS+"");
        setSpan(R.id.nb_missed, Support.getText(this, "interface.attendances_history_total_missed", R.string.KEY_ATTENDANCES_HISTORY_TOTAL_MISSED), totalM+"");

    }

    /**
     * Writes "text part" into the view with only the label styled. For example, text "Total" and
     * part "5" give "Total 5", and the colour, 0.9 size and typeface spans cover offsets 0 to 5,
     * leaving " 5" in the view's own style. Does nothing if the view is missing or the label is
     * empty.
     */
    private void setSpan(int id, String text, String part){
        TextView lbl = findViewById(id);
        if(lbl != null && !text.isEmpty()) {
            // The typeface is loaded from the assets on every call, so three times per updateUI.
            Typeface t = Typeface.createFromAsset(getAssets(),"fonts/MyriadPro-Regular.otf");

            String toDraw = String.format("%s %s", text, part);
            SpannableString s = new SpannableString(toDraw);
            s.setSpan(new ForegroundColorSpan(Utils.c(Application.getContext(), R.color.fdacommunitycolor)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan (new RelativeSizeSpan(0.9f), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan (new CustomTypefaceSpan(t), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            lbl.setText(s);
        }
    }

    /**
     * Inflates one row without attaching it, because the caller adds it with its own layout
     * params. Only signs with a non-empty image become tappable and show the image and the icon.
     */
    private ConstraintLayout createSignLine(final AttendanceSign sign, ConstraintLayout history){
        ConstraintLayout child = (ConstraintLayout)(LayoutInflater.from(Application.getContext()).inflate(R.layout.view_attendance_sign, history, false));
        if(sign.getImage() != null && !sign.getImage().isEmpty()) {
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askSure(sign.getSignatureId());
                }
            });
            SimpleDraweeView image = child.findViewById(R.id.sign);
            if(image != null) {
                Uri parse = null;
                String values = sign.getImage();
                if (values != null) parse = Uri.parse(values);
                if (parse != null) {
                    // Removing the URI from the memory cache and from both disk caches forces a
                    // fresh download, so a new image served at the same address is not hidden by a
                    // cached copy.
                    Fresco.getImagePipeline().evictFromMemoryCache(parse);
                    Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(parse.toString()));
                    Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(parse.toString()));
                    image.setImageURI(parse);
                }
            }
            image.setVisibility(View.VISIBLE);
            child.findViewById(R.id.icone).setVisibility(View.VISIBLE);
        }
        // Joins type, date and duration with newlines and skips empty ones: type "A", an empty
        // date and duration "1h" give "A\n1h". None of these getters may return null, since
        // isEmpty is called on each.
        StringBuilder builder = new StringBuilder();
        String concat = "";
        if(!sign.getType().isEmpty()){builder.append(sign.getType()); concat = "\n";}
        if(!sign.getDate().isEmpty()){builder.append(concat); builder.append(sign.getDate()); concat = "\n";}
        if(!sign.getDuree().isEmpty()){builder.append(concat); builder.append(sign.getDuree());}
        Utils.tryTextviewSet(builder.toString(), R.id.form_date, child);
        return child;
    }

    /**
     * Ignores taps while a question is open, so a second tap cannot overwrite toDeleteId before
     * the first answer arrives.
     */
    private void askSure(int parentId){
        if(!asking) {
            asking = true;
            toDeleteId = parentId;
            TranslateText text = new TranslateText("interface.attendances_history_delete", R.string.KEY_ATTENDANCES_HISTORY_DELETE);
            showQuestionPopUpMain(text);
        }
    }

    /**
     * Receives answers to every question dialog, so it compares the dialog message with the delete
     * question text and acts only on that one. A yes triggers the delete, and either answer lets
     * askSure open a new question.
     */
    @Override
    protected void alertQuestionRes(Dialog dialog, Boolean value) {
        super.alertQuestionRes(dialog, value);
        String values = ((TextView)dialog.findViewById(R.id.message)).getText().toString();
        String str = Support.getText(this, "interface.attendances_history_delete", R.string.KEY_ATTENDANCES_HISTORY_DELETE);
        if(values.equalsIgnoreCase(str)) {
            if(value) {
                deleteSign();
            }
            asking = false;
        }
    }

    /**
     * Sends a request with an empty body. On success the reply is cast to AttendanceHistory, so
     * the API must return that type for this call name.
     */
    private void fetchHistory() {
        try {
            if(lockWs) return;
            lockWs = true;
            HashMap<String, Object> post = new HashMap<>();
            loaderVisibility(View.VISIBLE);
            final AttendancesHistoryActivity st = this;
            new SevenAPI((Application) getApplication(), "signaturesHistory", post, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {
                    // The callback may arrive off the UI thread, so the view updates are posted to
                    // it.
                    st.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lockWs = false;
                            loaderVisibility(View.GONE);
                            updateUI((AttendanceHistory) obj);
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
     * Needs a chosen signature and no request in flight. toDeleteId is not reset after success, so
     * it keeps the removed signature's id until the next tap.
     */
    private void deleteSign() {
        try {
            if(lockWs || toDeleteId == -1) return;
            lockWs = true;
            HashMap<String, Object> post = new HashMap<>();
            post.put("signatureId", toDeleteId);
            loaderVisibility(View.VISIBLE);
            final AttendancesHistoryActivity st = this;
            new SevenAPI((Application) getApplication(), "signaturesDelete", post, null, new CallbackInterface() {
                @Override
                public void onSuccess(final DataObject obj) {
                    st.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // lockWs must be cleared before fetchHistory, or the refetch would
                            // meet the lock and return without reloading the list.
                            lockWs = false;
                            loaderVisibility(View.GONE);
                            fetchHistory();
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
     * Posts the change to the UI thread, which lets the failure callbacks call it directly from
     * whatever thread they run on.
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
