/*
 * A LinearLayout card that shows one feed message: sender, date, text, avatar, optional image
 * attachment, like count, a favourite button, an optional newsfeed link, and a paged list of
 * comments. It also holds an inline box for writing a comment with an optional picked image. The
 * host must call attachActivityAndListener before setupWithMessage or any click, because almost
 * every path reaches the activity. Likes, favourites and comment pages go through SevenAPI
 * requests whose callbacks move back to the UI thread with activity.runOnUiThread before touching
 * views. Posting is handed to the IFDAMessageAndComment listener, and commentPosted then clears
 * the input and reloads comments from the first page.
 */
package com.braririx.ui.views;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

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
import com.braririx.data.listener.NbCarListener;
import com.braririx.data.model.Comment;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Message;
import com.braririx.data.model.PaginatedList;
import com.braririx.data.model.ResultData;
import com.braririx.ui.MainActivity;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.IFDAMessageAndComment;
import com.braririx.ui.support.PaddingableImageSpan;
import com.braririx.ui.support.URLSpanNoUnderline;

import java.util.HashMap;

import org.json.JSONObject;

public class FDAMessage extends LinearLayout {

	private Activity activity;
	private IFDAMessageAndComment listener;
	/**
	 * Id of the shown message, sent as "commentid" when liking and as "messageid" when fetching
	 * comments; also set as the tag of the comment input.
	 */
	public long messageId;
    public long newsfeedid;
    public long senderid;
	/**
	 * Incremented once per non-empty page received in addComments and reset to 1 by commentPosted;
	 * nothing in this class reads it.
	 */
	public int currentCommentPage = 1;
	/**
	 * Page size sent as "nbperpage"; the "5" passed into the "more comments" label in addComments
	 * matches it.
	 */
	private int kCommentNbPP = 5;
	/**
	 * Paging cursor: the id of the last comment in the most recent page, sent as "lastid" only
	 * when above 0, so 0 means start from the beginning.
	 */
	private long lastId = 0;
	/**
	 * True when the sender is the logged-in user; such messages cannot be liked.
	 */
	private boolean isMyMessage;
	private Message message;
	/**
	 * Bitmap chosen for the next comment, or null when none is attached; the attach button toggles
	 * between the two states.
	 */
	private Bitmap img;
	
	private RelativeLayout ct_comment;
	private FontTextView lbl_name;
	private FontTextView lbl_date;
	private FontTextView lbl_message;
	private FontTextView lbl_expert;
	private CachedImageView user_avatar;
	private CachedImageView image_attachement;
	private FontTextView fda_like_count;
	private CachedImageView comment_avatar_user;
	public Button bt_display_comment;
	private FontTextView fdatoolbar_nb;
	private ProgressBar p_load_comment;
	private LinearLayout layout_fda_like;
	private Button bt_add_favorite;
	private Button bt_comment;
	private Button bt_newsfeed;
	private LinearLayout ct_newsfeed;
	private ImageButton btn_send;
	private ImageButton btn_attach;
	private EditText et_message_comment;
	public LinearLayout ct_list_comments;

	/**
	 * Shared by every ImageLoader call here: memory and disk caching, with EXIF orientation
	 * applied.
	 */
	private DisplayImageOptions options;

	/**
	 * Handlers are wired during bindUI, but activity is still null until attachActivityAndListener
	 * runs, so clicks before then would fail.
	 */
	public FDAMessage(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.view_fda_message, this);
		bindUI();

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

	}

	/**
	 * Must run before setupWithMessage, since setupNbCar and the user lookups read the user
	 * account through the activity.
	 */
	public void attachActivityAndListener(Activity a, IFDAMessageAndComment l) {
		activity = a;
		listener = l;
		setupNbCar();
	}

    /**
     * Returns early without an activity because Support.getText needs it to resolve the
     * translation keys.
     */
    public void updateTranslations() {
        if (activity == null)
            return;

        FontTextView fda_like_lbl = (FontTextView)findViewById(R.id.fda_like_lbl);
        fda_like_lbl.setText(Support.getText(activity,"interface.like", R.string.empty));
		bt_comment.setText(Support.getText(activity,"interface.actus_titre55", R.string.empty));
		et_message_comment.setHint(Support.getText(activity,"interface.actus_titre15", R.string.empty));
	}

	/**
	 * Caches child views first and wires handlers last, because setActionsComment null-checks
	 * these fields to decide which handlers to attach.
	 */
	private void bindUI() {

		ct_comment = (RelativeLayout)findViewById(R.id.ct_comment);
		lbl_name = (FontTextView)findViewById(R.id.lbl_name);
		lbl_date = (FontTextView)findViewById(R.id.lbl_date);
		lbl_message = (FontTextView)findViewById(R.id.lbl_message);
        lbl_expert = (FontTextView)findViewById(R.id.lbl_expert);
		user_avatar = (CachedImageView)findViewById(R.id.user_avatar);
		image_attachement = (CachedImageView)findViewById(R.id.image_attachement);
		fda_like_count = (FontTextView)findViewById(R.id.fda_like_count);
		comment_avatar_user = (CachedImageView)findViewById(R.id.comment_avatar_user);
		bt_display_comment = (Button) findViewById(R.id.bt_display_comment);
		fdatoolbar_nb = (FontTextView)findViewById(R.id.fdatoolbar_nb);
		p_load_comment = (ProgressBar)findViewById(R.id.p_load_comment);
		bt_comment = (Button) findViewById(R.id.bt_comment);
		ct_list_comments = (LinearLayout) findViewById(R.id.ct_list_comments);
		layout_fda_like = (LinearLayout) findViewById(R.id.layout_fda_like);
		bt_add_favorite = (Button)findViewById(R.id.bt_add_favorite);
		btn_send = (ImageButton) findViewById(R.id.btn_send);
		btn_attach = (ImageButton) findViewById(R.id.btn_attach);
		et_message_comment = (EditText) findViewById(R.id.et_message_comment);
		bt_newsfeed = (Button)findViewById(R.id.bt_newsfeed);
		ct_newsfeed = (LinearLayout)findViewById(R.id.ct_newsfeed);
		
		setActionsComment();
	}

	private void setActionsComment() {

		// Captured so the anonymous listeners and callbacks can refer to this card.
		final FDAMessage fdaMessage = this;

		if (layout_fda_like != null) {
			layout_fda_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Own messages cannot be liked, so no request is sent.
					if (isMyMessage)
						return;

					HashMap<String, Object> parameters = new HashMap<>();
					parameters.put("commentid", fdaMessage.messageId);

					new SevenAPI(((Application) activity.getApplication()),
							"addlike", parameters, null, new CallbackInterface() {
						@Override
						public void onSuccess(final DataObject obj) {

							if (activity == null)
								return;

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										JSONObject result = ((ResultData) obj).getResult();

										// The server echoes the liked id; the count is applied
										// only if the card still shows that message, since
										// setupWithMessage may have loaded another one while the
										// request was running.
										long commentid = result.optLong("commentid",0);
										int likescount = result.optInt("likescount", 0);

										if (fdaMessage != null && fdaMessage.messageId == commentid)
											fdaMessage.updateLike(likescount);
									} catch (Exception ex) {

									}

								}
							});
						}

						@Override
						public void onFailure(DataError error) {
							Utils.defaultErrorHandler(activity, error);
						}
					}
					).getReq();

				}
			});
		}

		if (bt_display_comment != null) {
			bt_display_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					displayMorecomments();
				}
			});
		}

		if (bt_comment != null) {
			bt_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The listener is told first; setAddCommentVisibility then shows the box and
					// disables bt_comment until the box is hidden again.
					if (listener != null) {
						listener.showAddComment(fdaMessage);
					}

					// show comment
					fdaMessage.setAddCommentVisibility(View.VISIBLE);

				}
			});
		}

		if (bt_add_favorite != null) {
			bt_add_favorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					HashMap<String, Object> parameters = new HashMap<>();
					// Adds the sender as a favourite, not the message itself.
					parameters.put("useridtoadd", senderid);

					(new SevenAPI(((Application)activity.getApplication()), "addfavoris", parameters, null,
							new CallbackInterface() {
						@Override
						public void onSuccess(final DataObject obj) {

							if (activity == null)
								return;

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// On success the favourite button is hidden and the name is
									// rendered again as a favourite.
									fdaMessage.updateFavorite();
								}
							});
						}

						@Override
						public void onFailure(DataError error) {
							Utils.defaultErrorHandler(activity, error);
						}
					})).getReq();
				}
			});
		}

		if (btn_attach != null) {
			btn_attach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					actionClickAttachImage();
				}
			});
		}

		if (btn_send != null) {
			btn_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (et_message_comment == null)
						return;

					String text = et_message_comment.getText().toString();

					// An empty text, one shorter than 10 characters, or a missing listener shows a
					// popup and sends nothing; for example "Great post" (10 characters) passes,
					// while "Great" (5) is rejected.
					if (Utils.isEmpty(text) || text.length() < 10
							|| listener == null) {
						((BaseActivity) activity).showSuccessPopUpMain(new TranslateText(
										"interface.actus_titre10",
										R.string.fda_fill_comment),
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
									}
								});
						return;
					}

					// Only the icon is reset here; img is kept so the listener can still read it
					// through getAttachImg, and commentPosted clears it afterwards.
					ImageButton v2 = (ImageButton) findViewById(R.id.btn_attach);
					if (v2 != null)
						v2.setImageDrawable(Utils.d(getContext(), R.drawable.fda_ic_attach));

					listener.postCommentForMessage(fdaMessage);
				}
			});
		}

		if (bt_newsfeed != null) {
			bt_newsfeed.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					actionClickNewsfeed();

				}
			});
		}

	}

	/**
	 * Works as a toggle: with an image attached, a click removes it and restores the default icon;
	 * otherwise the listener is told and the gallery picker opens. attachImage is where a picked
	 * bitmap comes back in.
	 */
	private void actionClickAttachImage() {

		if (listener == null)
			return;

		if (img != null) {
			img = null;
			ImageButton v = (ImageButton) findViewById(R.id.btn_attach);
			if (v != null)
				v.setImageDrawable(Utils.d(getContext(), R.drawable.fda_ic_attach));
		} else {

			listener.askImageForMessage(this);

			// Runtime permissions apply from API 23; when storage reading is not yet granted, only
			// the permission request is made here, under the same FDA_IMAGE_MESSAGE request code
			// as the picker.
			if (Build.VERSION.SDK_INT > 22) {
				if (!checkIfAlreadyhavePermission()) {
					ActivityCompat.requestPermissions(activity,new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE}, MainActivity.FDA_IMAGE_MESSAGE);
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
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void startPickerIntent() {

		Intent imagePickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		imagePickerIntent.setType("image/*");
		activity.startActivityForResult(imagePickerIntent, MainActivity.FDA_IMAGE_MESSAGE);
	}

	/**
	 * Fetches the next page of comments after lastId, showing the spinner until a success or
	 * failure callback hides it again.
	 */
	private void displayMorecomments() {

		if (p_load_comment != null)
			p_load_comment.setVisibility(View.VISIBLE);

		HashMap<String, Object> parameters = new HashMap<>();
		parameters.put("messageid", messageId);
		parameters.put("nbperpage", kCommentNbPP);
		if (lastId > 0) {
			parameters.put("lastid", lastId);
		}

		final FDAMessage fdaMessage = this;

		(new SevenAPI(((Application) activity.getApplication()),
				"getcommentslist", parameters, null, new CallbackInterface() {
			@Override
			public void onSuccess(final DataObject obj) {

				if (activity == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (p_load_comment != null)
							p_load_comment.setVisibility(View.GONE);

						// The getcommentslist request is taken to return a PaginatedList of
						// Comment, so the result is cast without a check.
						fdaMessage.addComments((PaginatedList<Comment>) obj);
					}
				});
			}

			@Override
			public void onFailure(DataError error) {

				if (activity == null)
					return;

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (p_load_comment != null)
							p_load_comment.setVisibility(View.GONE);
					}
				});

				// The error handler runs on the callback's thread, not inside the runOnUiThread
				// block above.
				Utils.defaultErrorHandler(activity, error);
			}
		})).getReq();
	}

	/**
	 * Passing null clears the attachment and restores the default icon; any bitmap switches to the
	 * attached icon. Focus moves to the input so the user can keep typing.
	 */
	public void attachImage(Bitmap ibm) {

		img = ibm;
		ImageButton v = (ImageButton) findViewById(R.id.btn_attach);
		if (v != null)
			v.setImageDrawable(Utils.d(getContext(),
					ibm != null ? R.drawable.fda_attachment
							: R.drawable.fda_ic_attach));

		if (et_message_comment != null)
			et_message_comment.requestFocus();
	}
	public Bitmap getAttachImg() { return img;    }

	public String getCommentText() {
		return (et_message_comment != null) ? et_message_comment
				.getText().toString() : null;
	}

	/**
	 * Always null; the attachment travels only as the bitmap from getAttachImg.
	 */
	public String getCommentAttachement() {
		return null;
	}

	// update ui with data

	public void setupWithMessage(Message m) {

		message = m;
		messageId = m.getMessageId();
		senderid = m.getSenderId();
        newsfeedid = m.getNewsfeedId();

		isMyMessage = false;
		et_message_comment.setTag(messageId);

		boolean already_favorite = m.getFavoritecontact();

		boolean isMine = false;
		try {
			Long userId = ((Application)activity.getApplication().getApplicationContext()).getUserService().getUserAccount().getId();
			// The Long is unboxed for the comparison; a null id throws, the catch swallows it, and
			// the message stays marked as not mine.
			if (senderid == userId) {
				isMyMessage = true;
				// Own messages count as already favourite, so the favourite button is hidden.
				already_favorite = true;
				isMine = true;
			}

		}
		catch (Exception ex) {
		}

		if (bt_add_favorite != null)
			bt_add_favorite.setVisibility(already_favorite ? View.GONE
					: View.VISIBLE);

		if (lbl_expert != null) {
			String sendertype = m.getSendertype();
			// A non-empty sender type marks a special sender: the label is shown, the avatar gets
			// a border, and the favourite button is hidden whatever the favourite flag says.
			if (!Utils.isEmpty(sendertype)) {
				lbl_expert.setText(sendertype);
				if (user_avatar != null)
					user_avatar.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.image_border_fda, null));

                if (bt_add_favorite != null)
                    bt_add_favorite.setVisibility(View.GONE);
			} else
				lbl_expert.setVisibility(View.GONE);
		}

		if (lbl_name != null)
            lbl_name.setText(m.getPseudoFavoriteTo(activity, isMine));

		if (lbl_date != null)
			lbl_date.setText(m.getDatepost());

		if (lbl_message != null) {
			lbl_message.setText(Utils.getCorrection(getContext(), m.getTxtoriginal(), m.getMessage()));
			// Runs after setText because it rebuilds the spans of the text just set.
			stripUnderlines(lbl_message);
		}


		if (user_avatar != null) {
			String photo = m.getAvatar();
			if (!Utils.isEmpty(photo))
				ImageLoader.getInstance().displayImage(photo, user_avatar, options);
		}

		if (image_attachement != null) {
			String photo = m.getAttachment();
			if (!Utils.isEmpty(photo)) {
				image_attachement.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(photo, image_attachement, options);
			}
		}

		updateLike(m.getLikescount());

		// current user

		String avatar = null;
		try {
			avatar = ((Application)activity.getApplication().getApplicationContext()).getUserService().getUserAccount().getAvatar();
 		}
		catch (Exception ex) {
		}

		// Shows the logged-in user's avatar next to the comment box, when there is one.
		if (!Utils.isEmpty(avatar) && comment_avatar_user != null)
			ImageLoader.getInstance().displayImage(avatar, comment_avatar_user, options);

		if (bt_display_comment != null) {
			// Disabled when there are no comments; the toolbar counter shows the total.
			bt_display_comment.setEnabled(m.getCommentscount() > 0);
			bt_display_comment.setText(Support.getText(activity, "interface.actus_titre14", R.string.empty));

			fdatoolbar_nb.setText("" + m.getCommentscount());

		}

		// The newsfeed link appears only for a positive newsfeed id and never hides again within
		// this method.
		if (newsfeedid > 0 && bt_newsfeed != null && ct_newsfeed != null) {
			bt_newsfeed.setText(m.getNewstitle());
			ct_newsfeed.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds "text1 #### text2", covers the four # characters with a comment icon, and colours
	 * text2. For example text1 "See" and text2 "3" give "See #### 3": pos is 4, the icon covers 4
	 * to 8, and the colour covers 9 to 10.
	 */
	public Spannable updateDisplayButtonText(String text1, String text2, boolean nb_menssge_is_in_first) {
		String value1 = text1;
		String value2 = text2;

		String finalTxt = value1 + " #### " + value2;
		SpannableString ss = new SpannableString(finalTxt);

		PaddingableImageSpan imageSpan = new PaddingableImageSpan(getContext(), R.drawable.fdacomment, 0, 0);
		int pos = value1.length() + 1;
		ss.setSpan(imageSpan, pos, pos + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		int startColorPos = finalTxt.indexOf(value2);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fda_nb_post)), startColorPos, startColorPos + value2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return  ss;
	}

	public void updateAddMessageVisibility(int visibility) {
		if (ct_comment != null)
			ct_comment.setVisibility(visibility);
	}
	
	/**
	 * Updates the stored total and the "more" button, then adds each comment row at index 0, so
	 * every later row ends up above the earlier ones. For a page [a, b, c] the view order is c, b,
	 * a, and lastId becomes c's id.
	 */
	public void addComments(PaginatedList<Comment> comments) {

		if (comments == null)
			return;

		if (bt_display_comment != null) {

			message.setCommentscount(comments.getTotal());

			// The last page is reached when the current page is at or beyond the page count; for
			// example page 2 of 2 disables the button and page 1 of 2 keeps it enabled.
			if (comments.getCurrentPage() >= comments.getPagesCount()) {
				bt_display_comment.setEnabled(false);
				bt_display_comment.setText(Support.getText(activity,"interface.actus_titre14", R.string.empty));
			}
			else {
				bt_display_comment.setEnabled(true);
				bt_display_comment.setText(Support.getText(activity,"interface.fda_display_x_comments", R.string.empty, "5"));
			}
		}

		if (p_load_comment != null)
			p_load_comment.setVisibility(View.INVISIBLE);

		if (comments.getGlist().getList().size() > 0) {
			currentCommentPage++;
			ct_list_comments.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < comments.getGlist().getList().size(); i++) {

			Comment comment = comments.getGlist().getList().get(i);

			FDAComment comment_row = new FDAComment(getContext(), null);
			// The row's view id is the comment id, parsed from its decimal string.
			comment_row.setId(Integer.parseInt("" + comment.getCommentid()));
			// Each row shares this card's activity and listener, and translations must be set
			// before setupWithComment fills it.
			comment_row.attachActivityAndListener(activity, listener);
            comment_row.updateTranslations();
			comment_row.setupWithComment(comment);
			ct_list_comments.addView(comment_row, 0);

			lastId = comment.getCommentid();

		}
	}

	/**
	 * Copies the text into a new SpannableString and swaps each URLSpan for a URLSpanNoUnderline
	 * over the same range, so links keep their URL and stay clickable.
	 */
	private void stripUnderlines(FontTextView textView) {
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

	public void updateLike(int likes) {
        if (fda_like_count != null)
            fda_like_count.setText(likes + "");
    }

	/**
	 * Marks the cached message as a favourite and redraws the name; it is called only after a
	 * successful favourite request.
	 */
	public void updateFavorite() {

		if (message == null)
			return;

		message.setFavoritecontact(true);

		if (bt_add_favorite != null)
			bt_add_favorite.setVisibility(View.GONE);		

		if (lbl_name != null)
			lbl_name.setText(message.getPseudoFavoriteTo(activity, false));
	}

	/**
	 * bt_comment is enabled only when the box is GONE; VISIBLE or INVISIBLE keeps it disabled.
	 */
	public void setAddCommentVisibility(int visibility) {
		if (ct_comment != null)
			ct_comment.setVisibility(visibility);

		if (bt_comment != null)
			bt_comment.setEnabled(visibility == View.GONE);
	}
	
	/**
	 * Clears the input, hides the keyboard and drops the image. It then restarts paging by
	 * emptying the list and resetting the page and cursor before fetching, because a fetch with
	 * the old lastId would skip newer comments.
	 */
	public void commentPosted() {
		
		if (et_message_comment != null) {
			et_message_comment.setText("");
			et_message_comment.clearFocus();

			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_message_comment.getWindowToken(), 0);
		}

		img = null;

		if (ct_list_comments != null) {

			ct_list_comments.removeAllViews();
			currentCommentPage = 1;
			lastId = 0;
			displayMorecomments();
		}
	}

	/**
	 * Does nothing for id 0; otherwise it opens a page built from Utils.getWsDomain with the
	 * document id and the current session. A missing viewer app is ignored.
	 */
	private void actionClickNewsfeed() {
		if (newsfeedid == 0) return;

		String linkURL = Utils.getWsDomain() + "/newsite/assist/index.cfm?docid="+ newsfeedid + "&sessionid="+ User.getInstance().getSession();

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}

	}


	/**
	 * Limits the comment input to the user's getNbMax characters, attaches a live character
	 * counter, and clears the counter text whenever the input loses focus.
	 */
	private void setupNbCar() {

		final FontTextView nbMax = (FontTextView)findViewById(R.id.txt_nb_max);

		if (nbMax == null)
			return;

		int nbmaxvalue = R.dimen.nbMax;
		try {
			nbmaxvalue =  ((Application)activity.getApplicationContext()).getUserService().getUserAccount().getNbMax();
		}
		catch (Exception ex) {
		}

		InputFilter[]  filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(nbmaxvalue);
		et_message_comment.setFilters(filters);
		et_message_comment.addTextChangedListener(new NbCarListener(activity, nbMax, nbmaxvalue));
		et_message_comment.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					nbMax.setText("");
				}
			}
		});

	}

}
