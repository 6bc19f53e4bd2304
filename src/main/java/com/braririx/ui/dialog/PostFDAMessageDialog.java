/*
 * Builds a dialog for posting a text message to one recipient chosen from checkbox rows, one row
 * per checked community in the constructor's list. Row ids 20000 and 21000 are sent as coach and
 * user targets, and the user target is picked from a favorite-contacts spinner that updateContacts
 * fills. actionSend validates the text and recipient and posts the message through the API. On
 * success, if a bitmap was handed in through attachImage, it uploads that bitmap as a JPEG on a
 * background AsyncTask keyed by the returned message id. One PopUpDialog, the dial field, shows
 * progress and outcome across these steps. The picker result reaches the host activity under
 * request code activityResult, so the image gets into this dialog only by a call to attachImage.
 */
package com.braririx.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.SoftKeyboard;
import com.braririx.data.listener.NbCarListener;
import com.braririx.data.model.Community;
import com.braririx.data.model.Contact;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.ResultData;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.CommunityRowView;
import com.braririx.ui.views.FontTextView;
import com.braririx.ui.views.SpinnerReselect;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class PostFDAMessageDialog extends Dialog {
    private EditText et_message_comment;
    private Bitmap attachImage;
    private FontTextView text_title;
    private FontTextView select_recipient;
    private LinearLayout ct_recipient;
    private CachedImageView comment_avatar_user;
    private RelativeLayout ct_comment;
    private Activity activity;
    private PopUpDialog dial;
    private SoftKeyboard softKeyboard;
    /**
     * Id of the currently checked recipient row, or -1 when none; it is also looked up as a view
     * id to uncheck the previous row, and is sent as the destination id for community posts.
     */
    private int cbtag = -1;
    private SpinnerReselect spinner_recipient;
    private SimpleListAdapter spinnerAdapter;
    /**
     * Starts as an empty list so spinner selection checks have something to test before
     * updateContacts replaces it with the API result.
     */
    private Glist<Contact> contacts;
    /**
     * Holds a contact only when the spinner selected one with a positive id; it is reset to null
     * whenever a recipient row changes.
     */
    private Contact currentContact;
    private Glist<Community> communities;
    private Button bt_recipient;
    /**
     * Request code used both for the storage permission request and for the image picker intent.
     */
    private int activityResult;
    private DialogInterface.OnDismissListener dismissListener = null;
    /**
     * Guard against double sending; set inside actionSend's synchronized block and cleared only on
     * a validation error or an API failure.
     */
    private boolean postingComment=false;

    public PostFDAMessageDialog(Activity activity, Glist<Community> communities, int activityResult, int theme) {
        super(activity, theme);
        this.activity = activity;
        this.activityResult = activityResult;
        this.communities = communities;
        this.contacts = new Glist<>();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The keyboard callback is unregistered only when a helper was assigned; the dialog itself
        // is dismissed either way.
        if (softKeyboard != null) {
            softKeyboard.unRegisterSoftKeyboardCallback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_post_fda_message);

        // bindUI must run first because translate and fillCtRecipient use the views it finds, and
        // translate's reset needs bt_recipient.
        bindUI();
        translate();
        fillCtRecipient();
    }

    /**
     * The listener is not attached here; it is set on the status popup only after a post, and its
     * attachment upload if there is one, finishes, so it fires when that popup closes.
     */
    public void setHandlerRefresh(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void bindUI() {
        ImageButton btClose = (ImageButton) findViewById(R.id.close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        text_title = (FontTextView) findViewById(R.id.text_title);
        select_recipient = (FontTextView) findViewById(R.id.select_recipient);
        ct_recipient = (LinearLayout) findViewById(R.id.ct_recipient);
        spinner_recipient = (SpinnerReselect) findViewById(R.id.spinner_recipient);
        comment_avatar_user = (CachedImageView) findViewById(R.id.comment_avatar_user);
        et_message_comment = (EditText) findViewById(R.id.et_message_comment);
        et_message_comment.setHint(Support.getText(activity, "interface.actus_titre15", R.string.empty));
        bt_recipient = (Button) findViewById(R.id.bt_recipient);

        // Needs et_message_comment, which is bound just above.
        setupNbCar(activity);

        ct_comment = (RelativeLayout) findViewById(R.id.ct_message);
        ImageButton btnAttach = (ImageButton) findViewById(R.id.btn_attach);
        Button btnSend = (Button) findViewById(R.id.btn_send);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        //Charger l'avatar dans zone texte
        String avatar = null;
        // Any failure along the user-service chain leaves avatar null, and the avatar is then
        // simply not loaded.
        try {
            avatar = ((Application) activity.getApplication().getApplicationContext()).getUserService().getUserAccount().getAvatar();
        } catch (Exception e) {
        }

        if (!Utils.isEmpty(avatar) && comment_avatar_user != null)
            ImageLoader.getInstance().displayImage(avatar, comment_avatar_user, options);
        // The spinner has no items until updateContacts delivers the favorites.
        spinnerAdapter = new SimpleListAdapter<Contact>(activity, R.layout.list_item_contact_spinner, new SpinnerItemHolder());
        spinner_recipient.setAdapter(spinnerAdapter);
        spinner_recipient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The bounds check keeps a selection event that arrives while the list is empty or
                // was just replaced from indexing past its end.
                if (bt_recipient != null && contacts != null && position >= 0 && position < contacts.getList().size()) {
                    currentContact = contacts.getList().get(position);
                    // The placeholder contact with id 0 clears currentContact, so a user-targeted
                    // post still fails validation.
                    if (currentContact.getContactid() > 0) {
                        bt_recipient.setText(currentContact.getContactName());
                    } else {
                        currentContact=null;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (btnAttach != null) {
            btnAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionClickAttachImage();
                }
            });
        }
        if (bt_recipient != null) {
            bt_recipient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button opens the spinner's dropdown through performClick, so the spinner
                    // itself is not tapped directly.
                    if (spinner_recipient != null) {
                        spinner_recipient.performClick();
                    }
                }
            });
        }

        if (btnSend != null) {
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionSend();
                }
            });
        }
    }

    private void actionSend() {
        // Serialized on the dialog together with postingComment, so a second tap while a post is
        // pending returns at once.
        synchronized (this) {
            //Si envoi en cours on ne reposte pas
            if (postingComment) {
                return;
            }
            postingComment = true;

            // The previous popup is closed first so that only one status popup is live.
            if (dial != null) {
                dial.dismiss();
            }
            dial = new PopUpDialog(activity);
            dial.setNoBt();
            TranslateText ttError = null;
            // The checks run in order and each failure overwrites ttError, so the last one wins:
            // no row checked plus a 5-character text shows the length message, not the recipient
            // one.
            if (cbtag == -1) {
                ttError = new TranslateText("interface.actus_titre24", R.string.empty);
            }
            String comment = et_message_comment.getText().toString();
            // A user-targeted post needs a real contact picked in the spinner.
            if (cbtag == 21000 && currentContact == null) {
                ttError = new TranslateText("interface.fda_select_recipient", R.string.empty);
            }
            // Texts shorter than 10 characters are rejected; a text of exactly 10 passes.
            if (comment == null || comment.length() < 10) {
                ttError = new TranslateText("interface.actus_titre10", R.string.empty);
            }
            if (ttError != null) {
                dial.setImageAndColor(Utils.getImageAndColor(ttError, getContext()));
                dial.setTimerClose(2000);
                dial.setMessage(ttError.getMessage(activity));
                dial.show();
                // The keyboard is hidden while the error popup shows; clearing the flag below lets
                // the user send again.
                et_message_comment.clearFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_message_comment.getWindowToken(), 0);
                //On peux re cliquer sur le bouton poster
                postingComment=false;
            } else {
                final TranslateText ttPost = new TranslateText("interface.posting_message", R.string.empty);
                dial.setImageAndColor(Utils.getImageAndColor(ttPost, getContext()));
                dial.setMessage(ttPost.getMessage(activity));
                dial.setTimerClose(0);
                dial.show();
                dial.setCancelable(false);
                // By default the post goes to a community with cbtag as the id, so community row
                // 1234 sends COMMUNAUTY and "1234". Row 20000 sends COACH with an empty id, and
                // row 21000 sends USER with the contact id, which validation has made non-null.
                String type="COMMUNAUTY";
                String recipientid=""+cbtag;
                if (cbtag==20000) {
                    type="COACH";
                    recipientid="";
                }
                final PostFDAMessageDialog sThis = this;
                if (cbtag==21000) {
                    type="USER";
                    recipientid=""+currentContact.getContactid();
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("TYPEDESTINATAIRECODE", type);
                params.put("destinataireID", recipientid);
                params.put("message", comment);
                new SevenAPI((Application) activity.getApplication(), "postMessage", params, null, new CallbackInterface() {
                    @Override
                    public void onSuccess(final DataObject obj) {
                        // Both callbacks hop to the UI thread because they update the popup and
                        // read dialog fields.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With an attachment the popup stays in its posting state and the
                                // upload task attaches the dismiss listener later. postingComment
                                // stays true after success, so further taps are ignored.
                                if (sThis.attachImage != null) {
                                    dial.updateMessage(Support.getText(sThis.activity, "interface.posting_attachement", R.string.empty));
                                    postAttachement((ResultData) obj);
                                } else {
                                    dial.updateMessage(new TranslateText("interface.posting_message", R.string.empty), true, 2000);
                                    if (dismissListener != null)
                                        dial.setOnDismissListener(dismissListener);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final DataError e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // A failure shows the failed state and re-enables sending.
                                dial.updateMessage(new TranslateText("interface.posting_message", R.string.empty), false, 2000);
                                //On peux re cliquer sur le bouton poster
                                postingComment = false;
                            }
                        });
                    }
                }).getReq();
            }
        }
    }


    private void actionClickAttachImage() {
        // A second tap on the attach button while an image is held drops it and restores the plain
        // icon.
        if (attachImage != null) {
            attachImage = null;
            ImageButton btnAttach = (ImageButton) findViewById(R.id.btn_attach);
            if (btnAttach != null)
                btnAttach.setImageDrawable(Utils.d(getContext(), R.drawable.fda_ic_attach));
        } else {
            et_message_comment.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_message_comment.getWindowToken(), 0);
            // Runtime permissions exist only from API 23, just above LOLLIPOP_MR1, so older
            // versions open the picker at once. On newer ones a first request only asks for the
            // permission and does not open the picker.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!checkIfAlreadyhavePermission()) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, activityResult);
                } else {
                    startPickerIntent();
                }
            } else {
                startPickerIntent();
            }
        }
    }

    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void startPickerIntent() {
        // Picks from the external image store; the result goes to the activity with request code
        // activityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        activity.startActivityForResult(i, activityResult);
    }

    private void translate() {
        text_title.setText(Support.getText(activity, "interface.actus_titre28", R.string.empty));
        select_recipient.setText(Support.getText(activity, "interface.actus_titre24", R.string.empty));

        String attach = Support.getText(activity, "interface.actus_titre15", R.string.empty);
        et_message_comment.setHint(attach);
        // Recipient state starts cleared, with the contact button hidden until the user row is
        // checked.
        razSelectRecipient();

    }

    private void razSelectRecipient()
    {
        currentContact=null;
        bt_recipient.setText(Support.getText(activity, "interface.fda_select_recipient", R.string.empty));
        // INVISIBLE rather than GONE keeps the button's layout space, so rows do not shift when it
        // appears.
        bt_recipient.setVisibility(View.INVISIBLE);
    }

    private void fillCtRecipient() {
        if (communities != null && ct_recipient != null) {
            // Only checked communities get a row; a null list or a missing container adds no rows.
            for (Community c : communities.getList()) {
                if (c.getChecked()) {
                    long cid = c.getObjId();
                    // Produces the translated community label followed by the name in guillemets,
                    // such as label « Runners ».
                    String tName = String.format("%s « %s »", Support.getText(activity, "interface.fda_community", R.string.empty), c.getName());
                    createLine(tName, cid);
                }
            }
        }
    }

    private void createLine(String tName, final long cid) {
        CommunityRowView line = new CommunityRowView(getContext(), null, true);
        line.setupLine(tName, (int) cid, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rows act as single choice: checking row B while A is checked unchecks A. That
                // fires this listener for A with false, which briefly sets cbtag to -1, before the
                // outer call sets cbtag to B.
                razSelectRecipient();
                if (cbtag>0){
                    CheckBox cb=(CheckBox)findViewById(cbtag);
                    if (cb!=null){
                        cb.setChecked(false);
                    }
                }
                // Checking row 21000 makes cbtag 21000 and shows the contact button; any other id,
                // or an uncheck, hides it.
                cbtag = isChecked ? ((int) cid) : -1;
                if (bt_recipient != null) {
                    bt_recipient.setVisibility(cbtag == 21000 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        ct_recipient.addView(line);
    }

    /**
     * Takes the picked bitmap, or null to clear it; the attach icon reflects which, and focus
     * returns to the text field.
     */
    public void attachImage(Bitmap bitmap) {
        attachImage = bitmap;

        ImageButton btnAttach = (ImageButton) findViewById(R.id.btn_attach);
        if (btnAttach != null)
            btnAttach.setImageDrawable(Utils.d(getContext(), attachImage != null ? R.drawable.fda_attachment : R.drawable.fda_ic_attach));

        if (et_message_comment != null) et_message_comment.requestFocus();
    }

    /**
     * Fetches favorite contacts and replaces the spinner items; failures go to the default error
     * handler.
     */
    public void updateContacts() {
        HashMap<String, Object> params = new HashMap<>();
        final PostFDAMessageDialog sThis = this;
        new SevenAPI((Application) this.activity.getApplication(), "getFavoriteContacts", params, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                // Skips the UI update when no activity is held.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sThis.contacts = (Glist<Contact>) obj;
                        // An empty result gets one placeholder contact with id 0 showing the
                        // no-contact text, which onItemSelected treats as no selection.
                        if (sThis.contacts.getList().size() == 0) {
                            sThis.contacts.getList().add(0,new Contact(0, Support.getText(activity,"interface.fda_no_contact",R.string.empty)));
                        }
                        sThis.spinnerAdapter.setItems(sThis.contacts.getList());
                        sThis.spinnerAdapter.notifyDataSetChanged();

                    }
                });
            }

            @Override
            public void onFailure(DataError e) {
                Utils.defaultErrorHandler(PostFDAMessageDialog.this.activity, e);
            }
        }).getReq();
    }


    private void postAttachement(ResultData obj) {
        try {
            // The upload is keyed by the "messageid" field of the post result; if it cannot be
            // read, the error is printed and no upload starts.
            long postedCommentId = obj.getResult().getInt("messageid");
            new UploadCommentAttachTask(postedCommentId).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the task's background thread. It compresses at JPEG quality 50 and names the file
     * from the id and the current time, so message 42 gives "42_<millis>.jpg", then posts a
     * multipart form.
     */
    private void uploadCommentAttach(long postedCommentId) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            attachImage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            byte[] data = bos.toByteArray();
            final String attachFilename = postedCommentId + "_" + System.currentTimeMillis() + ".jpg";
            ByteArrayBody bab = new ByteArrayBody(data, attachFilename);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Utils.getWsDomain() + "/webservice/fda_new/uploadAttachment.cfm");
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            mpEntity.addPart("attachment", bab);
            mpEntity.addPart("commentid", new StringBody(Long.toString(postedCommentId)));
            // The session id from the User singleton goes along with the file and the comment id.
            mpEntity.addPart("sessionid", new StringBody(User.getInstance().getSession()));
            httppost.setEntity(mpEntity);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"));
            String sResponse;
            StringBuilder s = new StringBuilder();
            // The response body is read to the end but not inspected, so success here means only
            // that no exception was thrown.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
        } catch (final Exception e) {
           // Every failure is rethrown unchecked so the task can capture it and report its
           // message.
           throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * doInBackground stores any exception instead of throwing it, and onPostExecute on the UI
     * thread reports the outcome on the shared popup.
     */
    class UploadCommentAttachTask extends AsyncTask<String, Void, Void> {
        private Exception exception;
        private long postedCommentId;

        public UploadCommentAttachTask(long postedCommentId) {
            this.postedCommentId = postedCommentId;
        }

        protected Void doInBackground(String... paramsTask) {
            try {
                uploadCommentAttach(postedCommentId);
            } catch (Exception e) {
                this.exception = e;
            }
            return null;
        }

        /**
         * Both branches attach the dismiss listener; on failure the exception message is also
         * shown through the message service.
         */
        protected void onPostExecute(Void feed) {
            if (this.exception == null) {
                final TranslateText ttPost = new TranslateText("interface.posting_attachement", R.string.empty);
                dial.updateMessage(ttPost, true, 2000);
                if (dismissListener != null) dial.setOnDismissListener(dismissListener);
            } else {
                dial.updateMessage(new TranslateText("interface.posting_attachement", R.string.empty), false, 2000);
                if (dismissListener != null) dial.setOnDismissListener(dismissListener);
                Support.getMessageService(activity).showError(activity, this.exception.getMessage(), false);
            }
        }
    }

    /**
     * The adapter gets one prototype instance; createForView makes a fresh holder per row view,
     * bound to item_name, and update writes the contact's name.
     */
    private class SpinnerItemHolder implements IViewHolder<Contact> {
        TextView text;

        @Override
        public IViewHolder<Contact> createForView(View view) {
            SpinnerItemHolder holder = new SpinnerItemHolder();
            holder.text = (TextView) view.findViewById(R.id.item_name);
            return holder;
        }

        @Override
        public void update(Contact com, int position) {
            text.setText(com.getContactName());
        }
    }

    /**
     * If the counter view is absent, neither a length limit nor a counter is installed.
     */
    private void setupNbCar(Context context) {
        int nbMaxInit = R.dimen.nbMax;

        final FontTextView nbMax = (FontTextView)findViewById(R.id.txt_nb_max);
        if (nbMax==null) return;
        try {
            // The limit comes from the user account; if that lookup throws, nbMaxInit keeps its
            // initial value.
            nbMaxInit = ((Application) context.getApplicationContext()).getUserService().getUserAccount().getNbMax();
        } catch (Exception eParam) {
        }
        InputFilter[] FilterArray = new InputFilter[1];
        // A LengthFilter caps the text at the limit, and the counter listener shares the same
        // value.
        FilterArray[0] = new InputFilter.LengthFilter(nbMaxInit);
        et_message_comment.setFilters(FilterArray);
        et_message_comment.addTextChangedListener(new NbCarListener(context, nbMax, nbMaxInit));
        et_message_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The counter text is cleared whenever the field loses focus.
                if (!hasFocus) {
                   nbMax.setText("");
                }
            }
        });
    }
}
