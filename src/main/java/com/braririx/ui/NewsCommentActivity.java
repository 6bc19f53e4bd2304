/*
 * Shows one news item's header and its paged comment list, and lets the user post a comment with
 * an optional picked image, like the news item, like a comment, or add a commenter as a favourite.
 * Which provider request the loadData and postData overrides issue depends on the isAddLike flag
 * and the requestType field, which callers set first. The results come back through updateView,
 * for loads, and handlePostResponse, for posts. A comment with an image takes two steps: first the
 * text is posted and the returned comment id is kept; then UploadCommentAttachTask sends the
 * bitmap as a multipart upload off the UI thread and reloads the comments.
 */
package com.braririx.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.SoftKeyboard;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.listener.NbCarListener;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.NewsComment;
import com.braririx.data.model.NewsCommentFeed;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.ResultData;
import com.braririx.debug.Log;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * The class listens to list scrolling to show or hide the "load more" bar, and it is the single
 * click listener for the send, attach, close, load-more and like views.
 */
public class NewsCommentActivity extends BaseActivity<DataObject> implements AbsListView.OnScrollListener, View.OnClickListener {

	private SimpleListAdapter<NewsComment> listAdapter;
	private ListView listView;
	private LinearLayout layoutLoadMore;
	private Button txtLoadMore;
	private DisplayImageOptions options;
	/**
	 * This field comes from the "newsItem" intent extra and must not be null, because
	 * refreshNewsDetails and every request read its id.
	 */
	private NewsItem newsItem;
	/**
	 * Holds the lastItem value from the previous onScroll call, so the load-more bar is shown once
	 * per arrival at the bottom, not on every scroll event.
	 */
	private int preLast;
	private UserService.UserAccount currentUser;
	LinearLayout layoutLike;
	private EditText edtCommentInput;
	private ImageButton btnClose;
	private ImageButton btnSend;
	private RelativeLayout ct_comment;
	private String themeString;
	private SoftKeyboard softKeyboard;
	private ScrollView sc;
	TextView textCategory,
			textSubject,
			textLikeCount,
			textCommentCount;
	CachedImageView imageThumbnail,
			imageAvatar,
			imageTimeSpend,
			imageType,
			imageDifficulty;
	ImageView imageBritishInfoOnly,
			imageCached;
	private LinearLayout ct;
	/**
	 * Set by postData for a text comment and read in updateView, which then scrolls to the newest
	 * comment and clears the flag.
	 */
	Boolean isCommentPosted = false;
	/**
	 * Sent as the page number in requestNewsComment. The load-more click increments it, then
	 * updateView overwrites it with the page the feed reports.
	 */
	private int currentPage = 1;
	private int pagesCount = 1;
	/**
	 * Holds the comment whose favourite or like control was last tapped; postData reads it for
	 * AddFavorite and AddLike.
	 */
	private NewsComment selectedComment = null;
	private String strCommentLengthAlert = "";
	private boolean isLastPage = false;
	/**
	 * While true, loadData sends a like for the news item instead of fetching comments. updateView
	 * and onError reset it.
	 */
	private boolean isAddLike = false;
	/**
	 * Copied from the provider in loadData and sent with the attachment upload, so at least one
	 * loadData must run before an upload.
	 */
	String sessionId;
	/**
	 * The request code for the image picker, matched in onActivityResult.
	 */
	private static final int RESULT_LOAD_IMAGE = 221;
	private ImageButton btnAttach;
	/**
	 * Set only after a comment with an image has been posted and its id read. clearAttach acts
	 * only while it is true.
	 */
	private boolean wantToPostImage = false;
	/**
	 * A downscaled copy of the picked image. When non-null at the time a comment is posted, it
	 * triggers the attachment upload.
	 */
	Bitmap attachImage;
	/**
	 * Chooses what postData sends. It must be assigned before each postData call.
	 */
	private WebServiceRequestType requestType;
	/**
	 * The id the server returned for the last posted comment. It names the upload file and is sent
	 * with the attachment.
	 */
	private long postedCommentId;
	/**
	 * Blocks a second send tap while a comment post is in flight. handlePostResponse and onError
	 * release it.
	 */
	private boolean postingComment = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_comment);
		super.onCreate(savedInstanceState);

		setSuppressExitOnError(true);

		Intent intent = getIntent();
		// themeString is optional; when it is present and non-empty, it replaces the item's own
		// category in the header.
		newsItem = (NewsItem)intent.getSerializableExtra("newsItem");
		themeString = intent.getStringExtra("themeString");
		// The image loader options are shared by the header and every list row: images are cached
		// in memory and on disk, and their EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		currentUser = Support.getUserService(this).getUserAccount();
		sc = (ScrollView) findViewById(R.id.sc);

		layoutLoadMore = (LinearLayout) findViewById(R.id.layout_load_more);
		// The load-more bar starts hidden; onScroll shows it only once the end of the list is
		// visible.
		layoutLoadMore.setVisibility(View.GONE);

		layoutLike = (LinearLayout) findViewById(R.id.layout_news_item_like);
		layoutLike.setOnClickListener(this);

		txtLoadMore = (Button) findViewById(R.id.bt_display_comment);
		txtLoadMore.setOnClickListener(this);

		edtCommentInput = (EditText) findViewById(R.id.et_message_comment);
		edtCommentInput.setHint(Support.getText(this, "interface.actus_titre15", R.string.empty));
		// This must run after edtCommentInput is assigned, because it puts the length filter and
		// listeners on that field.
		setupNbCar();
		btnClose = (ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		btnSend = (ImageButton)findViewById(R.id.btn_send);
		// The send and attach buttons may be absent from the layout, so they are null-checked
		// here; onClick then compares the clicked view against these fields.
		if (btnSend != null) {
			btnSend.setOnClickListener(this);
		}
		btnAttach = (ImageButton)findViewById(R.id.btn_attach);
		if (btnAttach != null) {
			btnAttach.setOnClickListener(this);
		}

		// This needs newsItem and currentUser to be set, both of which happen above.
		refreshNewsDetails();

		listView = (ListView) findViewById(R.id.list_news_comment);
		// The list sits inside a ScrollView. On press, the parent is told not to intercept
		// touches, so the list scrolls itself; on release, the parent may intercept again. The
		// event is forwarded to the list, and returning true marks it as handled.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Disallow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Handle ListView touch events.
				v.onTouchEvent(event);
				return true;
			}
		});

		// Each row is bound by a NewsCommentViewHolder, which createForView creates fresh for
		// every inflated row.
		listAdapter = new SimpleListAdapter<NewsComment>(this, R.layout.list_item_news_comment, new NewsCommentViewHolder());
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);

		updateTranslations(Support.getTextService(this));

		// This runs last so that the views it measures are already found.
		fixedheight();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 1:{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					startPickerIntent();
				}
				break;
			}
		}
	}

	/**
	 * Gives the screen height minus the content view's top and the action bar height; for example,
	 * 1920 - 0 - 112 = 1808. Older APIs read the height directly from the display.
	 */
	public int getDisplayContentHeight() {
		WindowManager wm = this.getWindowManager();
		Point point = new Point();
		int actionBarHeight = 0;
		if (this.getActionBar() != null)
			actionBarHeight = this.getActionBar().getHeight();
		int contentViewTop = ((ViewGroup) findViewById(android.R.id.content)).getTop();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			wm.getDefaultDisplay().getSize(point);
			return point.y - contentViewTop - actionBarHeight;
		} else{
			return wm.getDefaultDisplay().getHeight() - contentViewTop - actionBarHeight;
		}
	}

	/**
	 * Stretches layoutaaugmenter so that ct fills the screen. The available height is fixed now,
	 * because ct.getTop() is read during onCreate, before the first layout, while ct's own height
	 * is read once layout has measured it.
	 */
	private void fixedheight() {


		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final RelativeLayout layoutaaugmenter = (RelativeLayout) findViewById(R.id.layoutaaugmenter);
		ct =  (LinearLayout) findViewById(R.id.ct);
		// Either view may be missing from the layout, in which case no resizing happens.
		if(layoutaaugmenter!= null && ct!=null) {
			Point point = new Point();
			WindowManager wm = this.getWindowManager();
			int actionBarHeight = 0;
			if (this.getActionBar() != null)
				actionBarHeight = this.getActionBar().getHeight();
			int contentViewTop = ct.getTop();
			final int contentViewbottom;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				wm.getDefaultDisplay().getSize(point);
				contentViewbottom = point.y;
			} else {
				contentViewbottom = wm.getDefaultDisplay().getHeight();
			}
	final int availableHeight = contentViewbottom - contentViewTop - actionBarHeight;

			ViewTreeObserver vto = ct.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int i = ct.getHeight();
		            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutaaugmenter.getLayoutParams();
					// For example, a screen 1920 high with top 0 and no action bar, and a ct
					// height of 1500, gives 1920 - 0 - 0 - 1500 + 30 = 450.
					params.height = availableHeight - i + 30;
		            layoutaaugmenter.setLayoutParams(params);
					// The listener removes itself so that the resize runs once; changing the
					// layout params triggers another layout pass, which would otherwise call it
					// again.
					ct.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						});
		}
	}
	/**
	 * Binds the header views to newsItem and to the current user's avatar. It dereferences both,
	 * so neither may be null.
	 */
	private void refreshNewsDetails() {
		textCategory = (TextView)findViewById(R.id.text_news_item_category);
		textSubject = (TextView)findViewById(R.id.text_news_item_subject);
		imageThumbnail = (CachedImageView)findViewById(R.id.image_news_item_thumb);
		imageType = (CachedImageView)findViewById(R.id.image_news_item_category);
		imageDifficulty = (CachedImageView)findViewById(R.id.image_news_item_difficulty);
		imageTimeSpend = (CachedImageView)findViewById(R.id.image_news_item_time_spend);
		imageBritishInfoOnly = (ImageView)findViewById(R.id.image_news_item_flag);
		imageCached = (ImageView)findViewById(R.id.image_news_item_offline);
		textLikeCount = (TextView)findViewById(R.id.text_news_item_like_count);
		textCommentCount = (TextView)findViewById(R.id.text_news_item_comment_count);

		if (themeString != null && !themeString.isEmpty()) {
			textCategory.setText(themeString);
		} else {
			// Without a theme string, the category is upper-cased using the device's current
			// locale.
			textCategory.setText(newsItem.getCategory().toUpperCase(getResources().getConfiguration().locale));
		}

		textSubject.setText(newsItem.getSubject());
		ImageLoader.getInstance().displayImage(newsItem.getThumbnailLink(), imageThumbnail, options);
		ImageLoader.getInstance().displayImage(newsItem.getDifficultyPictureLink(), imageDifficulty, options);
		ImageLoader.getInstance().displayImage(newsItem.getTimeToSpendPictureLink(), imageTimeSpend, options);
		imageBritishInfoOnly.setVisibility(newsItem.isBritishInfoOnly() ? View.VISIBLE : View.GONE);
		imageCached.setVisibility(newsItem.isCached() ? View.VISIBLE : View.GONE);

		// Every type other than Video gets the audio icon.
		if (newsItem.getType() == NewsItem.Type.Video) {
			imageType.setImageResource(R.drawable.ic_video1);
		} else {
			imageType.setImageResource(R.drawable.ic_audio1);
		}

		// Concatenating with "" turns the int into text, so setText does not treat the count as a
		// string resource id.
		textLikeCount.setText("" + newsItem.getLikeCount());
		textCommentCount.setText("" + newsItem.getCommentCount());

		imageAvatar = (CachedImageView) findViewById(R.id.image_current_user);
		String avatar=currentUser.getAvatar();
		ImageLoader.getInstance().displayImage(avatar,imageAvatar, options);
	}

	/**
	 * Runs only once a posted comment's image has been handled (wantToPostImage true). It drops
	 * the bitmap and puts the plain attach icon back. The local variable btnSend actually holds
	 * the attach button.
	 */
	private void clearAttach() {
		if (wantToPostImage) {
			wantToPostImage = false;
			attachImage = null;
			ImageButton btnSend = (ImageButton) findViewById(R.id.btn_attach);
			if (btnSend != null) {
				btnSend.setImageDrawable(Utils.d(this, R.drawable.fda_ic_attach));
			}
		}
	}

	@Override
	public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
		sessionId=dataProvider.getUserData().getSessionId();
		if (isAddLike) {
			dataProvider.requestNewsLike(callback, newsItem.getId());
		} else {
			dataProvider.requestNewsComment(newsItem.getId(), currentPage, callback);
		}

		return true;
	}

	@Override
	public void updateView(DataObject dataObject) {
		if (isAddLike) {
			isAddLike = false;
			ResultData resultData = (ResultData)dataObject;

			try {
				textLikeCount.setText(resultData.getResult().getString("likescount"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				NewsCommentFeed newsCommentFeed = (NewsCommentFeed) dataObject;
				currentPage = newsCommentFeed.getCurrentPage();
				pagesCount = newsCommentFeed.getPagesCount();
				strCommentLengthAlert = newsCommentFeed.getCommentAlertText();
				txtLoadMore.setText(newsCommentFeed.getLoadMoreText());
				// setItems replaces the list rather than appending to it, so each load shows only
				// the page it returned.
				listAdapter.setItems(newsCommentFeed.getItems());
				listAdapter.notifyDataSetChanged();
				if (isCommentPosted) {
					// After the user's own post, the list jumps to the last row, where the new
					// comment is expected to be.
					listView.setSelection(listAdapter.getCount() - 1);
				}
				isCommentPosted = false;
				// clearAttach checks wantToPostImage itself, so a picked image that has not been
				// sent yet survives a reload.
				if (attachImage != null) {
					clearAttach();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean postData(DataProvider provider, DataProviderCallback callback) {
		if (this.requestType == WebServiceRequestType.PostComment) {
			isCommentPosted = true;
			String commentText = edtCommentInput.getText().toString();
			provider.requestPostComment(callback, newsItem.getId(), commentText);
		} else if (this.requestType == WebServiceRequestType.PostCommentAttachment) {
			// the attachment is uploaded by UploadCommentAttachTask
		}

		if (this.requestType == WebServiceRequestType.AddFavorite) {
			if (selectedComment != null) {
				provider.requestAddFavorite(callback, selectedComment.getSenderId());
			}
		} else if (this.requestType == WebServiceRequestType.AddLike) {
			if (selectedComment != null) {
				provider.requestCommentLike(callback, selectedComment.getCommentId());
			}
		}

		return true;
	}

	@Override
	protected void onError(DataError dataError) {
		// A refused comment lifts the double-send guard too, so a corrected one can be sent. A failed
		// like is not sent again by the next load, which fetches comments.
		postingComment = false;
		isAddLike = false;
	}

	@Override
	protected void handlePostResponse(DataObject dataObject) {
		ResultData resultData = (ResultData)dataObject;
		switch (resultData.getRequestType()) {
			case PostComment:
				// The input is cleared as soon as the text post succeeds, before any attachment
				// upload.
				edtCommentInput.setText("");
				if (attachImage != null) {
					try {
						// "commentid" ties the upload to the comment just created. If it is
						// missing, wantToPostImage stays false, but the upload still starts with
						// the previous id.
						postedCommentId = resultData.getResult().getInt("commentid");
						wantToPostImage = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The request type is switched away from PostComment, so a later postData will
					// not resend the text.
					this.requestType = WebServiceRequestType.PostCommentAttachment;
		 new UploadCommentAttachTask().execute();
				} else {
					// With no image attached, the comment list is reloaded at once; otherwise the
					// upload task reloads it when it finishes.
					loadData();
				}
				postingComment = false;
				break;
			case AddFavorite:
				loadData();
			break;
			case AddLike:
				loadData();
			break;
		}
	}

	@Override
	public long currentNewsId() {
		// Returns 0 when there is no news item.
		return newsItem != null ? newsItem.getId() : 0;
	}

	@Override
	public String currentPageName() {
		return "newscomment";
	}

	@Override
	public void updateTranslations(TextService textService) {
		Support.findTextView(this, R.id.text_news_comment_header).setText(Support.getText(this, "interface.daydate", R.string.default_date));
		Support.findTextView(this, R.id.text_date).setText(Support.getText(this,"interface.annonce_programme_personnel",R.string.news_feed_header));
	}

	///////////////////////////////////////////////////////////
	// ListView list scrolling
	//

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll (AbsListView view, int firstVisibleItem,
						  int visibleItemCount, int totalItemCount) {
		if (view.getId() == R.id.list_news_comment) {

			final int lastItem = firstVisibleItem + visibleItemCount;

			if (lastItem == totalItemCount) {
				if (preLast != lastItem) { // last item reached
					preLast = lastItem;
					layoutLoadMore.setVisibility(View.VISIBLE);
				}
			} else {
				preLast = lastItem;
				if (layoutLoadMore.getVisibility() == View.VISIBLE) {
					layoutLoadMore.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			// Ignores taps while a comment post is pending.
			if (postingComment) {
				return;
			}
			postingComment = true;
			Utils.hide_keyboard_from(this, edtCommentInput);
			edtCommentInput.clearFocus();

			// postData reads requestType, so it must be set before the call.
			this.requestType = WebServiceRequestType.PostComment;
			postData();
		} else if (v == btnAttach) {
			// Tapping attach while an image is held discards it and restores the icon instead of
			// opening the picker.
			if (attachImage != null) {
				attachImage = null;
				wantToPostImage = false;
				ImageButton img = (ImageButton)findViewById(R.id.btn_attach);
				if (img != null) {
					img.setImageDrawable(Utils.d(this, R.drawable.fda_ic_attach));
				}
			} else {
				Utils.hide_keyboard_from(this, edtCommentInput);
				edtCommentInput.clearFocus();

				// From API 23 on, storage access must be granted at runtime; request code 1 comes
				// back in onRequestPermissionsResult.
				if(Build.VERSION.SDK_INT > 22){
					if(checkIfAlreadyhavePermission()){
						startPickerIntent();
					}else{
						ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
					}
				} else {
					// permissions are granted at install time
					startPickerIntent();
				}
			}
		} else if (v == btnClose) {
            finish();
	  } else if (v == txtLoadMore) {
		// Moves to the next page; the server's reply then sets currentPage to the page it actually
		// returned.
		currentPage++;
		loadData();
	} else if (v == layoutLike) {
			// The flag makes loadData send a like for the news item instead of fetching comments.
			isAddLike = true;
			loadData();
		}
}
	private boolean checkIfAlreadyhavePermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the system image picker over external images; the choice arrives in onActivityResult
	 * under RESULT_LOAD_IMAGE.
	 */
	private void startPickerIntent() {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");

		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE) {
			if (resultCode != RESULT_CANCELED && data != null) {
				if (resultCode == RESULT_OK && data != null) {
					// data.getData returns the content URI for the selected Image
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					// Get the cursor
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						try {
							// Move to first row
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							String imgDecodableString = cursor.getString(columnIndex);
							attachImage = getThumbnailBitmap(imgDecodableString, 300);

							ImageButton btnAttach = (ImageButton) findViewById(R.id.btn_attach);
							if (btnAttach != null) {
								btnAttach.setImageDrawable(Utils.d(this, R.drawable.fda_attachment));
							}
						} catch (Exception e) {
							Log.e("onActivityResult", "image path");
						} finally {
							cursor.close();
						}
					}
				}
			} else {
				attachImage = null;
				ImageButton btnAttach = (ImageButton) findViewById(R.id.btn_attach);
				if (btnAttach != null) {
					btnAttach.setImageDrawable(Utils.d(this, R.drawable.fda_ic_attach));
				}
			}
			if (edtCommentInput != null) {
				edtCommentInput.requestFocus();
			}
		}
	}

	/**
	 * Reads only the image bounds first, then decodes with inSampleSize set to the longer side
	 * divided by thumbnailSize. For example, 4000x3000 with 300 gives 13, which the decoder rounds
	 * down to 8, producing 500x375. An image smaller than 300 gives 0, which is treated as 1.
	 */
	private Bitmap getThumbnailBitmap(String path, int thumbnailSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);

		int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
				: bounds.outWidth;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = originalSize / thumbnailSize;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);

		return bmp;
	}

	/**
	 * Picks the largest power-of-two scale that keeps both sides at least 70 pixels after halving.
	 * For example, 1000x800 steps through scales 2, 4 and 8, then stops because 1000/8/2 = 62 is
	 * under 70, so it decodes at 125x100. It returns null when the file is missing.
	 */
	private Bitmap decodeFile(File f) {
		try {
			//decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			//Find the largest power of 2 scale that keeps both sides at least REQUIRED_SIZE
			final int
					REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
					|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}

		return null;
	}

	/**
	 * Holds one row's views. createForView builds a new holder for each inflated row view, and
	 * update fills it from a comment.
	 */
	private class NewsCommentViewHolder implements IViewHolder<NewsComment> {

		CachedImageView imageAvatar,
				imageFavorite,
				imageAttachment;
		TextView txtSpecialMarker,
				txtUser,
				txtComment,
				txtLikeLabel,
				txtLikeCount;
		RelativeLayout  layoutUserMark;
		CircleImageView imageAddFavorite;
		LinearLayout layoutCommentLike;



		@Override
		public IViewHolder<NewsComment> createForView(View view) {
		NewsCommentViewHolder holder = new NewsCommentViewHolder();

		holder.imageAvatar = (CachedImageView) view.findViewById(R.id.image_comment_item_avatar);
		holder.imageAddFavorite = (CircleImageView)view.findViewById(R.id.image_comment_item_add_favorite);
		holder.imageFavorite = (CachedImageView)view.findViewById(R.id.image_comment_item_favorite);
		holder.txtSpecialMarker = (TextView)view.findViewById(R.id.txt_comment_item_special_user_mark);
		holder.txtUser = (TextView)view.findViewById(R.id.txt_comment_item_user);
		holder.txtComment = (TextView)view.findViewById(R.id.txt_comment_item_comment);
		holder.txtLikeCount = (TextView)view.findViewById(R.id.txt_comment_item_like_count);
		holder.txtLikeLabel = (TextView)view.findViewById(R.id.txt_comment_item_like_label);
		holder.layoutCommentLike = (LinearLayout)view.findViewById(R.id.layout_comment_like);
		holder.layoutUserMark = (RelativeLayout) view.findViewById(R.id.layout_special_comment_item_user_mark);
		holder.imageAttachment = (CachedImageView) view.findViewById(R.id.image_comment_attachment);
		return holder;
		}

		@Override
		public void update(final NewsComment newsComment, int position) {
			txtUser.setText(newsComment.getSender());
			txtSpecialMarker.setText(newsComment.getSenderType());
			txtLikeCount.setText("" + newsComment.getLikesCount());
			txtComment.setText(newsComment.getComment());
			txtLikeLabel.setText(Support.getText(NewsCommentActivity.this, "interface.like", R.string.news_comment_like));
			ImageLoader.getInstance().displayImage(newsComment.getAvatarLink(), imageAvatar, options);

			// An empty sender type means a regular user: the badge is hidden, and either the
			// favourite mark or the add-favourite button is shown. Any other sender type shows the
			// badge and neither favourite control.
			if (newsComment.getSenderType().isEmpty()) {
				layoutUserMark.setVisibility(View.GONE);
				if (newsComment.isContactFavorite()) {
					imageAddFavorite.setVisibility(View.GONE);
					imageFavorite.setVisibility(View.VISIBLE);
				} else {
					imageAddFavorite.setVisibility(View.VISIBLE);
					imageFavorite.setVisibility(View.GONE);
				}
			} else {
				layoutUserMark.setVisibility(View.VISIBLE);
				imageAddFavorite.setVisibility(View.GONE);
				imageFavorite.setVisibility(View.GONE);
			}

			// This runs after the block above, so the user's own comments never show a favourite
			// control.
			if (newsComment.getSenderId() == currentUser.getId()) {
				imageAddFavorite.setVisibility(View.GONE);
				imageFavorite.setVisibility(View.GONE);
			}

			// The attachment link must not be null; an empty link hides the image.
			if (newsComment.getAttachmentLink().length() != 0) {
				imageAttachment.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(newsComment.getAttachmentLink(), imageAttachment, options);
			} else {
				imageAttachment.setVisibility(View.GONE);
			}
			// The listeners are reassigned on every bind because rows are reused, so each one must
			// capture the comment currently shown in that row.
			imageAddFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestType = WebServiceRequestType.AddFavorite;
					selectedComment = newsComment;
					postData();
				}
			});
			layoutCommentLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestType = WebServiceRequestType.AddLike;
					selectedComment = newsComment;
					postData();
				}
			});
		}
	}

	/**
	 * Runs on the task's background thread. It compresses the held bitmap to JPEG at quality 50
	 * and posts it as multipart with the comment id and session id. The file is named from the
	 * comment id and current time, for example 42_1700000000000.jpg.
	 */
	private void uploadCommentAttach() {
		// attach bitmap as rawbytes
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				attachImage.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				byte[] bitmapdata = bos.toByteArray();
				String filename = postedCommentId+"_"+System.currentTimeMillis()+".jpg";
				// rawbytes attached
				ByteArrayBody bab = new ByteArrayBody(bitmapdata, filename);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Utils.getWsDomain() + "/webservice/fda_new/uploadAttachment.cfm");

				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				// add rawbytes
				reqEntity.addPart("attachment", bab);

				// add Comment id
				StringBody srrCommentId = new StringBody(Long.toString(postedCommentId));
				reqEntity.addPart("commentid", srrCommentId);
				// add user Session

				StringBody srrSessionId = new StringBody(sessionId);
				reqEntity.addPart("sessionid", srrSessionId);

				httppost.setEntity(reqEntity);

				HttpResponse response = httpclient.execute(httppost);
				BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder total = new StringBuilder();
				for (String line; (line = r.readLine()) != null; ) {
					total.append(line);
				}
				// The server's reply is only printed; it does not affect what happens next.
				System.out.println("Response: " + total);
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage());
				// Errors are caught here and shown on the UI thread, since views cannot be touched
				// from the background thread.
				runOnUiThread(() -> Support.getMessageService(this).showError(this, e.getMessage(), false));
			}

	}


	/**
	 * Caps the comment length with a LengthFilter and drives the remaining-characters counter
	 * through NbCarListener. It falls back to R.dimen.nbMax if the account lookup throws, and does
	 * nothing when the counter view is absent.
	 */
	private void setupNbCar() {
		final FontTextView tv = (FontTextView)findViewById(R.id.txt_nb_max);
		if (tv == null) {
			return;
		}
		int nb = R.dimen.nbMax;
		try {
			nb = ((Application) getApplication()
					.getApplicationContext())
					.getUserService()
					.getUserAccount()
					.getNbMax();
		} catch (Exception e) {
		}
		InputFilter[] filterArray = new InputFilter[] { new InputFilter.LengthFilter(nb) };
		edtCommentInput.setFilters(filterArray);
		edtCommentInput.addTextChangedListener(new NbCarListener(NewsCommentActivity.this, tv, nb));
		edtCommentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field loses focus, the counter text is cleared.
				if (!hasFocus) {
					tv.setText("");
				}
			}
		});
	}

	/**
	 * Moves the attachment upload off the UI thread; the urls argument is not used.
	 */
	class UploadCommentAttachTask extends AsyncTask<String, Void, Void> {

		private Exception exception;

	@Override
	protected Void doInBackground(String... urls) {
		try {
		uploadCommentAttach();
	} catch (Exception e) {
		this.exception = e;
		return null;
	}
		return null;
	}

	@Override
	protected void onPostExecute(Void feed) {
		// onPostExecute runs on the UI thread and reloads the comments only when no exception was
		// recorded.
		if (exception != null) {
            //do nothing
		} else {
        loadData();
	}
	}
	}


}
