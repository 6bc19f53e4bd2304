/*
 * Shows one comment: author name, date, sender type, message with links, avatar, optional image
 * attachment and like count. It also has a like area and an add-to-favorites button, each of which
 * sends a server request. Callers should call attachActivityAndListener before setupWithComment
 * and before any tap, because the server calls, the current-user check and the name lookup all use
 * the attached activity. setupWithComment copies the comment id and sender id into public fields
 * that the click handlers send. Replies are posted to the UI thread, where updateLike and
 * updateFavorite refresh the row.
 */
package com.braririx.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.Comment;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ResultData;
import com.braririx.ui.support.IFDAMessageAndComment;
import com.braririx.ui.support.URLSpanNoUnderline;

import java.util.HashMap;

import org.json.JSONObject;

public class FDAComment extends LinearLayout {

    private FontTextView lbl_name;
    private FontTextView lbl_date;
    private FontTextView lbl_message;
    private FontTextView lbl_expert;
    private CachedImageView user_avatar;
    private CachedImageView image_attachement;
    private LinearLayout layout_fda_like;
    private Button bt_add_favorite;
    private FontTextView fda_like_count;
    private DisplayImageOptions options;
    /**
     * Set only through attachActivityAndListener; the reply callbacks check it for null before
     * touching the UI.
     */
    private Activity activity =null;
    private Comment comment;
    private IFDAMessageAndComment listener;
    /**
     * True when the sender is the logged-in user; likes on such comments are dropped without any
     * server call.
     */
    private boolean isMyComment;

    /**
     * Filled by setupWithComment and read by the click handlers at click time, so a row that is
     * set up again sends the ids of its latest comment.
     */
    public long commentId;
    public long senderid;

    public FDAComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_fda_comment, this);
        bindUI();
        // Avatar and attachment images are cached in memory and on disk and respect EXIF
        // orientation.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    public void attachActivityAndListener(Activity act, IFDAMessageAndComment listener){
        activity = act;
        this.listener = listener;
    }

    public void updateTranslations(){
        // Does nothing until an activity is attached. The label text is looked up by key, with
        // R.string.empty as the fallback.
        if (activity == null) return;
        FontTextView fda_like_lbl = (FontTextView) findViewById(R.id.fda_like_lbl);
        fda_like_lbl.setText(Support.getText(activity, "interface.like", R.string.empty));
    }

    private void bindUI() {
        lbl_name = (FontTextView) findViewById(R.id.lbl_name);
        lbl_date = (FontTextView) findViewById(R.id.lbl_date);
        lbl_message = (FontTextView) findViewById(R.id.lbl_message);
        lbl_expert = (FontTextView) findViewById(R.id.lbl_expert);
        user_avatar  = (CachedImageView) findViewById(R.id.user_avatar);
        image_attachement  = (CachedImageView) findViewById(R.id.image_attachement);
        fda_like_count = (FontTextView) findViewById(R.id.fda_like_count);
        layout_fda_like = (LinearLayout) findViewById(R.id.layout_fda_like);
        bt_add_favorite = (Button) findViewById(R.id.bt_add_favorite);
        // Listeners are installed once, at inflation; from then on only the fields they read
        // change.
        setActionsComment();
    }

    private void setActionsComment(){
        final FDAComment fdaComment = this;
        if (layout_fda_like != null) layout_fda_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMyComment) return;
                HashMap<String, Object> args = new HashMap<String, Object>();
                // The request carries only the comment id; the reply holds the comment id and the
                // new like count.
                args.put("commentid", fdaComment.commentId);
                new SevenAPI(((Application) activity.getApplication()), "addlike", args, null, new CallbackInterface() {
                    @Override
                    public void onSuccess(final DataObject obj) {
                        if(activity == null) return;
                        // The update is posted with runOnUiThread so it runs on the UI thread,
                        // whichever thread delivers the reply.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject result = ((ResultData) obj).getResult();
                                    long idcom = result.optLong("commentid", 0);
                                    int likescount = result.optInt("likescount", 0);
                                    // The id check drops replies for a comment this view no longer
                                    // shows, such as after it was set up again while the request
                                    // was pending. A missing commentid reads as 0, so such a reply
                                    // applies only if commentId is 0. Any exception, such as a
                                    // reply that is not ResultData, is caught and leaves the row
                                    // unchanged.
                                    if ((fdaComment != null) && (fdaComment.commentId == idcom))fdaComment.updateLike(likescount);
                                } catch (Exception error) {
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(DataError e) {
                        Utils.defaultErrorHandler(activity, e);
                    }
                }).getReq();
            }
        });


        if (bt_add_favorite != null) bt_add_favorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                // Sends the comment author's id; on success the row is marked as a favorite.
                args.put("useridtoadd", fdaComment.senderid);
                new SevenAPI(((Application) activity.getApplication()), "addfavoris", args, null, new CallbackInterface() {
                    @Override
                    public void onSuccess(DataObject obj) {
                        if(activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fdaComment.updateFavorite();
                            }
                            });
                    }

                    @Override
                    public void onFailure(DataError e) {
                        Utils.defaultErrorHandler(activity, e);
                    }
                }).getReq();
            }
        });
    }

    public void setupWithComment(Comment comment){
        this.comment = comment;
        commentId = comment.getCommentid();
        senderid = comment.getSenderId();
        isMyComment = false;
        // Starts from the comment's favorite flag, where null counts as false; the current-user
        // check below may turn it on.
        boolean isFDAUserIsAlreadyALocalContact = Boolean.TRUE.equals(comment.getFavoritecontact());
        try {
            // Any failure while looking up the current user, including no attached activity or no
            // account, is caught and leaves the comment treated as someone else's.
            Application app = (Application) activity.getApplication().getApplicationContext();
            Long userId = app.getUserService().getUserAccount().getId();
            // A user's own comment hides the favorite button and blocks liking.
            if(senderid == userId.longValue()) {
                isFDAUserIsAlreadyALocalContact = true;
                isMyComment = true;
            }
        } catch (Exception error){
        }

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
        if (bt_add_favorite != null) bt_add_favorite.setVisibility (isFDAUserIsAlreadyALocalContact ?  View.INVISIBLE :  View.VISIBLE );

        if (lbl_expert != null){
            String sendertype = comment.getSendertype();
            // A non-empty sender type is shown as a label, gives the avatar a bordered background
            // and hides the favorite button, overriding the choice made above.
            if (Utils.isEmpty(sendertype)){
                lbl_expert.setVisibility(View.GONE);
            } else {
                lbl_expert.setVisibility(View.VISIBLE);
                lbl_expert.setText(sendertype);
                if (user_avatar != null)  user_avatar.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.image_border_fda, null));
                if (bt_add_favorite != null) bt_add_favorite.setVisibility(View.INVISIBLE);
            }
        }

        if (lbl_name != null) lbl_name.setText(comment.getPseudoFavoriteTo(activity));

        if (lbl_date != null) lbl_date.setText(comment.getDatepost());

        if (lbl_message != null) {
            lbl_message.setText(Utils.getCorrection(getContext(), comment.getTxtoriginal(), comment.getComment()));
            // Runs after setText, so it rewrites the link spans of the text just set.
            stripUnderlines(lbl_message);
        }

        if (user_avatar != null) {
            String avatar = comment.getAvatar();
            // With no avatar, any pending load for this view is cancelled before the image is
            // cleared, so a load started for an earlier comment cannot fill it later.
            if (!Utils.isEmpty(avatar)) {
                ImageLoader.getInstance().displayImage(avatar, user_avatar, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(user_avatar);
                user_avatar.setImageDrawable(null);
            }
        }

        if (image_attachement != null) {
            String attachement = comment.getAttachment();
            if (!Utils.isEmpty(attachement)){
                image_attachement.setVisibility(VISIBLE);
                ImageLoader.getInstance().displayImage(attachement, image_attachement, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(image_attachement);
                image_attachement.setImageDrawable(null);
                // With no attachment, the view is also removed from layout, unlike the favorite
                // button.
                image_attachement.setVisibility(GONE);
            }
        }

        updateLike(comment.getLikescount());
    }


    private void stripUnderlines(FontTextView textView) {
        // Copies the text into a SpannableString and swaps each URLSpan for a URLSpanNoUnderline
        // with the same URL and range. The copy is then set back; text without links comes back
        // unchanged.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    public void updateLike(int likescount){
        // Concatenation turns the count into a string, because passing the int straight to setText
        // would treat it as a string resource id.
        if (fda_like_count != null) fda_like_count.setText(""+ likescount);
    }

    public void updateFavorite(){
        // Needs setupWithComment to have run first. It marks the stored comment as a favorite,
        // hides the button and looks the name up again with the new flag.
        if (comment == null) return;
        comment.setFavoritecontact(true);
        if (bt_add_favorite != null) bt_add_favorite.setVisibility(View.INVISIBLE);
        if (lbl_name != null) lbl_name.setText(comment.getPseudoFavoriteTo(activity));
    }
}
