/*
 * A compound layout that shows a paged thread of messages, loads more on request, searches
 * messages and opens a dialog to post a new one. The host must call attachActivityAndListener
 * first, because fetching, searching and posting all need the activity or the listener. It then
 * calls setupThread, which stores the list type and page size and calls refresh. Each fetch sends
 * the id of the last message of the previous batch to get the next page, and SevenAPI callbacks
 * are moved to the UI thread before addMessages builds one FDAMessage view per message. Search
 * runs separately: bt_search toggles its form, and its results fill their own container without
 * touching the paged list.
 */
package com.braririx.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.Community;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.Message;
import com.braririx.ui.MainActivity;
import com.braririx.ui.dialog.PostFDAMessageDialog;
import com.braririx.ui.support.IFDAMessageAndComment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FDA Message & Comments
 * 
 * This view allow to set a new message or to trigger a search in messages or
 * comments:</br> <h4>To use it</h4>
 * 
 * </br> <li>
 * -<strong>fetchThread()</strong>:void method.
 * Update messages list.
 * </li>
 * <li>
 * -<strong>addMessages(collectionOfMessage:Glist)</strong>:void method.
 * Update display adding list of messages.
 * </li>
 * <li>
 * -<strong>findMessage(idMessage:long)</strong>:FDAMessage method.
 * Retrieve FDAMessage view and allow to extract data of message.
 * </li> 
 * </br>
 */
public class FDAThread extends LinearLayout {

	// Datas
	private Glist<Message> listMessages = new Glist<Message>();
	
	
	
	/**
	 * List type sent to the server as typelist; it also picks the post dialog theme, where
	 * "experts" in any case selects the experts image code.
	 */
	private String typelist;
	/**
	 * Page size sent as nbperpage; setupThread overwrites this default.
	 */
	private int nbpp = 3;
	/**
	 * Counts non-empty pages received since the last refresh, plus one; addMessages shows the
	 * no-result text only while it is still 1.
	 */
	private int currentPage = 1;

	// Views
	private Activity activity;

	// Container
	public LinearLayout ct_list_messages;

	// Button
	private Button bt_display_more;
	private Button bt_post;
	private Button bt_search;
	
	/**
	 * Progress row shown in place of bt_display_more while a page request is in flight.
	 */
	private LinearLayout loading_more;
	
	private FontTextView thread_no_result;
	
	/**
	 * Search form toggled by bt_search; showHideSearch reads its visibility to decide whether to
	 * open or close it.
	 */
	private LinearLayout form_search;
	/**
	 * Holds the search result views apart from ct_list_messages, so findMessage never returns a
	 * search result.
	 */
	private LinearLayout ct_search_res;

	private ProgressBar loading_search;
	
	private FontEditView form_search_tv_keyword;
	private FontCheckBox form_search_cb_corrected;
	private Spinner form_search_tv_limit;
	private Button form_search_bt_submit;

	private FontTextView form_search_keyword;
	private FontTextView form_search_limit;
	private FontTextView form_search_corrected;
	private FontTextView txt_loading;

	/**
	 * Most recently opened post dialog, kept so attachImageToPopUp can hand it an image after it
	 * is shown.
	 */
	private PostFDAMessageDialog dial;
	
	// Adapter
	private SimpleListAdapter spinnerAdapter;

	// Listener
	private IFDAMessageAndComment listener;

	/**
	 * Inflates the layout into this view and binds its children; no data loads until
	 * attachActivityAndListener and setupThread have been called.
	 */
	public FDAThread(Context context, AttributeSet attrs) {
		super(context, attrs);

		// View initialization
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_fda_thread, this);

		bindUI();

	}

	// UI Binding
	private void bindUI() {
		bt_post = (Button) findViewById(R.id.bt_post);
		bt_search = (Button) findViewById(R.id.bt_search);
		ct_search_res = (LinearLayout) findViewById(R.id.ct_search_res);
		form_search = (LinearLayout) findViewById(R.id.form_search);
		ct_list_messages = (LinearLayout) findViewById(R.id.ct_list_messages);
		bt_display_more = (Button) findViewById(R.id.bt_display_more);
		loading_more = (LinearLayout) findViewById(R.id.loading_more);
		thread_no_result = (FontTextView) findViewById(R.id.thread_no_result);
		
		form_search_tv_keyword = (FontEditView) findViewById(R.id.form_search_tv_keyword);
		form_search_tv_limit = (Spinner) findViewById(R.id.form_search_tv_limit);
		form_search_cb_corrected = (FontCheckBox) findViewById(R.id.form_search_cb_corrected);
		loading_search = (ProgressBar) findViewById(R.id.loading_search);
		
		form_search_keyword = (FontTextView) findViewById(R.id.form_search_keyword);
		form_search_limit = (FontTextView) findViewById(R.id.form_search_limit);
		form_search_corrected = (FontTextView) findViewById(R.id.form_search_corrected);
		form_search_bt_submit = (Button) findViewById(R.id.form_search_bt_submit);

		// Display more messages
		bt_display_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While a request runs, loadingThread hides this button, so one click yields one
				// request.
				fetchThread();
			}
		});
		
		txt_loading =  (FontTextView) findViewById(R.id.txt_loading);

		bt_post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionPostFDAMessage();
			}
		});

		// Search
		bt_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without the results container bound from the layout, the search form is not
				// toggled at all.
				if (ct_search_res == null) {
					return;
				}
				showHideSearch();
			}
		});

		form_search_bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSubmitSearch();
			}
		});

	}

	/*
	 * Init activity and listener for the view.
	 */
	public void attachActivityAndListener(Activity activity, IFDAMessageAndComment listener) {
		// Both must be set before any fetch or search: fetchThread returns early without the
		// activity, and actionSubmitSearch and actionPostFDAMessage return early without the
		// listener.
		this.activity = activity;
		this.listener = listener;

		// Spinner init
		String[] values = {"5", "10", "20", "50", Support.getText(activity, "interface.form_recherche_tous", R.string.news_search_all, "")};
		// The five labels become spinner items in this order: 5, 10, 20, 50, then the translated
		// all label; index 0 ("5") is what resetFormSearch restores, and actionSubmitSearch
		// compares the selection against the same all label.
		ArrayList<String> data = new ArrayList<String>();
		for(String v: values){
			data.add(v);
		}
		// The SpinnerLimit passed here acts as a factory, since its createForView builds a fresh
		// holder for each row view.
		this.spinnerAdapter = new SimpleListAdapter<String>(activity, R.layout.list_item_spinner_fda_search, new SpinnerLimit());
		this.spinnerAdapter.setItems(data);		
		form_search_tv_limit.setAdapter(this.spinnerAdapter);		
		this.spinnerAdapter.notifyDataSetChanged();
	}
	
	
	
	/*
	 * Update translation
	 */
	public void updateTranslations() {
		// Each label is looked up by its translation key through the activity, so this must run
		// after attachActivityAndListener.
		bt_post.setText(Support.getText(activity, "interface.actus_titre28", R.string.empty));
		bt_search.setText(Support.getText(activity, "interface.rechercher", R.string.empty));
		thread_no_result.setText(Support.getText(activity, "interface.recherche_aucun_message", R.string.empty));
		bt_display_more.setText(Support.getText(activity, "interface.actus_titre56", R.string.empty));
		form_search_keyword.setText(Support.getText(activity, "interface.Publication_keywords", R.string.empty));
		form_search_limit.setText(Support.getText(activity, "interface.search_limit", R.string.empty));
		form_search_corrected.setText(Support.getText(activity, "interface.Messages_corriges", R.string.empty));
		form_search_bt_submit.setText(Support.getText(activity, "interface.rechercher", R.string.empty));
		
		txt_loading.setText(Support.getText(activity, "interface.loading_data", R.string.empty));
	}

	/*
	 * Set up the thread with datas
	 */
	public void setupThread(String typeList, int nbPerPage, String title, String description) {
		// Stores the list type and page size used by every later fetch, then reloads from page
		// one.
		this.typelist = typeList;
		this.nbpp = nbPerPage;
		
		// We set up title & description
		setTitleAndDescription(title, description);
		// The thread starts again from its first page, as the screen shows it anew.
		refresh();

	}
	
	/**
	 * Same as setupThread except description is passed as Spannable.
	 */
	public void setupThread(String typeList, int nbPerPage, String title, Spannable description) {
		// Same flow as the String overload; only the description setter differs, keeping the
		// Spannable's styling.
		this.typelist = typeList;
		this.nbpp = nbPerPage;

		// We set up title & description
		setTitleAndDescription(title, description);

		refresh();
	}
	/*
	 * Set up title and description of thread
	 */
	private void setTitleAndDescription(String title, String description) {
		// Title and description views are optional in the layout; a missing one is skipped.
		FontTextView tv_title = (FontTextView) findViewById(R.id.thread_title);
		if (tv_title != null) tv_title.setText(title);

		FontTextView tv_description = (FontTextView) findViewById(R.id.thread_description);
		if (tv_description != null) tv_description.setText(description);
	}

	/*
	 * Set up title and description of thread
	 */
	private void setTitleAndDescription(String title, Spannable description) {
		FontTextView tv_title = (FontTextView) findViewById(R.id.thread_title);
		if (tv_title != null) tv_title.setText(title);

		FontTextView tv_description = (FontTextView) findViewById(R.id.thread_description);
		if (tv_description != null) tv_description.setText(description);
	}

	/**
	 * Restarts paging: it removes the shown messages, resets the page counter and forgets the last
	 * batch, so the next fetch sends no lastid and gets the first page.
	 */
	public void refresh() {
		clearStackMessages();
		this.currentPage = 1;
		this.listMessages = null;
		fetchThread();
	}
	
	/*
	 * Fetch thread
	 */
	private void fetchThread() {
		// Without an attached activity there is no Application to build the request, so nothing is
		// fetched and the loading state is never entered.
		if (activity == null) {
			return;
		}

		// Shows the progress row and hides the display-more button and the no-result text until a
		// callback ends loading.
		loadingThread(true);

		String method = "getmessageslist";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("typelist", typelist);
		params.put("nbperpage", nbpp);
		
		// lastid comes from the most recent batch only, because addMessages replaces listMessages
		// each time; after a batch ending with id 412, the next request carries lastid 412. With
		// no batch, or an empty one, the key is left out.
		if(this.listMessages  != null && this.listMessages.getList().size() > 0){
			params.put("lastid", this.listMessages.getList().get(this.listMessages.getList().size() - 1).getMessageId());
		}

		// Captured so the UI-thread runnable can reach this view's fields.
		final FDAThread thread = this;

		new SevenAPI((Application) activity.getApplication(), method, params, null, new CallbackInterface() {

			@Override
			public void onSuccess(final DataObject obj) {
				// The reply is handled on the UI thread because it changes views.
				activity.runOnUiThread(new Runnable() {

					@SuppressWarnings("unchecked")
					public void run() {
						Glist<Message> mes = (Glist<Message>) obj;
						// Only a non-empty batch advances currentPage, and it does so before
						// addMessages runs. On the first empty reply after a refresh, currentPage
						// is still 1 and the no-result text appears; an empty reply after earlier
						// pages leaves it hidden.
						if(mes != null && mes.getList() != null && mes.getList().size() > 0){
							thread.currentPage++;
						}
						thread.addMessages(mes);
					}
				});

			}

			@Override
			public void onFailure(DataError error) {
				activity.runOnUiThread(new Runnable() {

					public void run() {
						// The display-more button comes back so the user can try again.
						loadingThread(false);
					}
				});
				// The shared error handler runs after the UI reset has been posted.
				Utils.defaultErrorHandler(activity, error);
			}
		}).getReq();

	}

	/*
	 * Clear loaded messages (In case of need)
	 */
	public void clearStackMessages() {
		// Only removes views; listMessages and currentPage stay as they are, and refresh resets
		// those.
		if (ct_list_messages != null) ct_list_messages.removeAllViews();
	}

	/*
	 * Get FDA Message with view by its message id
	 */
	public FDAMessage findMessage(long idMessage) {
		// addMessages gives each message view its message id as view id, so lookup is by that id
		// cast to int. Only the paged list is searched, and null is returned when the view or the
		// container is missing.
		if (ct_list_messages != null) {
			View viewMessage = ct_list_messages.findViewById((int)idMessage);
			if(viewMessage != null){
				return (FDAMessage) viewMessage;
			}
		}
		return null;
	}

	/*
	 * Add multiple messages
	 */
	public void addMessages(Glist<Message> messages) {
		// Ends the loading state first, which also hides the no-result text before it may be shown
		// again below.
		loadingThread(false);

		// Only the latest batch is kept; fetchThread reads its last element for lastid.
		this.listMessages = messages;
		if (thread_no_result != null && messages.getList().size() == 0 && currentPage == 1) {
			thread_no_result.setVisibility(View.VISIBLE);
		}

		// An empty batch disables display-more; loadingThread has just made it visible, so it
		// stays shown but inactive.
		bt_display_more.setEnabled((messages.getList().size() > 0) ? true : false);
		for (Message mes : messages.getList()) {

			FDAMessage dispMessage = new FDAMessage(getContext(), null);
			// The message id becomes the view id through Integer.parseInt, which throws
			// NumberFormatException for an id outside int range; findMessage depends on this id.
			dispMessage.setId(Integer.parseInt(""+mes.getMessageId()));
			dispMessage.attachActivityAndListener(activity, listener);
			dispMessage.updateTranslations();
			dispMessage.setupWithMessage(mes);
			// Finish
			if (ct_list_messages.getChildCount() == 0) {
				// Only the first message added since the container was last emptied gets its
				// add-comment area shown; later batches are appended below without it.
				dispMessage.setAddCommentVisibility(View.VISIBLE);
			}
			ct_list_messages.addView(dispMessage);
		}
	}

	/**
	 * true shows the progress row and hides display-more, false does the reverse; both cases hide
	 * the no-result text, so a caller must show that text afterwards.
	 */
	private void loadingThread(boolean b) {

		if (thread_no_result != null) thread_no_result.setVisibility(View.GONE);
		if (loading_more != null) loading_more.setVisibility(b ? View.VISIBLE : View.GONE);
		if (bt_display_more != null) bt_display_more.setVisibility(!b ? View.VISIBLE : View.GONE);
		
	}

	/*
	 * Show or hide search form
	 */
	private void showHideSearch() {
		// The form's current visibility decides the direction: if it is visible, this click closes
		// it.
		int v = form_search.getVisibility();
		boolean hide = (v == View.VISIBLE);

		if (bt_search != null) {
			// The right-hand icon shows what the next click does: the magnifier once the form is
			// hidden, the close icon while it is open.
			bt_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, hide ? R.drawable.fdaloupe : R.drawable.fdaclose, 0);
		}

		form_search.setVisibility(hide ? View.GONE : View.VISIBLE);

		// Reset form search
		if (hide) resetFormSearch();
	}
	
	/*
	 * Submit search in messages
	 */
	private void actionSubmitSearch() {
		// Needs the form widgets and a listener; otherwise the click is ignored and no loading is
		// shown.
		if (form_search_tv_keyword == null || form_search_tv_limit == null || form_search_cb_corrected == null
				|| listener == null) {
			return;
		}
		// Set loading visibility
		loading_search.setVisibility(View.VISIBLE);

		// Retrieve search data
		String keyword = form_search_tv_keyword.getText().toString();
		// The selected spinner label: one of 5, 10, 20, 50 or the translated all label.
		String limit = form_search_tv_limit.getSelectedItem().toString();
		String all = Support.getText(activity, "interface.form_recherche_tous", R.string.news_search_all,"");
		int nb = 5;

		// Limit
		if(limit.equalsIgnoreCase(all)){
			// The all label maps to a limit of 1000.
			nb = 1000;
		}else{
			// Numeric labels parse directly, so "20" gives 20; a label that fails to parse falls
			// back to 5, the same as the initial value.
			try {
				nb = Integer.parseInt(limit);
			} catch (Exception e) {
				nb = 5;
			}
		}

		// Sent as "1" or "0"; resetFormSearch leaves the box checked.
		boolean corrected = form_search_cb_corrected.isChecked();

		String method = "searchMessage";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", keyword);
		params.put("limit", nb);
		params.put("corrected", corrected?"1":"0");
		params.put("from", "");
		params.put("to", "");
		
		new SevenAPI((Application) activity.getApplication(), method, params, null, new CallbackInterface() {

			@Override
			public void onSuccess(final DataObject obj) {
				activity.runOnUiThread(new Runnable() {
					
					public void run() {
						// updateSearch clears the form and old results before adding the new ones.
						updateSearch(obj);						
					}
				});
				
			}

			@Override
			public void onFailure(DataError error) {
				if(activity == null){
					return;
				}
				activity.runOnUiThread(new Runnable() {
					
					public void run() {
						// End loading
						if (loading_search != null) loading_search.setVisibility(View.GONE);						
					}
				});				
				// The error handler runs after the request to hide the spinner has been posted.
				Utils.defaultErrorHandler(activity, error);				
			}
		}).getReq();

	}
	
	/*
	 * Reset search form
	 */
	private void resetFormSearch() {
		// Skipped entirely if any form widget is missing.
		if (form_search_tv_keyword == null || form_search_tv_limit == null || form_search_cb_corrected == null) {
			return;
		}

		// Reset form (self value management)
		form_search_tv_keyword.setText("");
		// Back to the first spinner item (limit 5), with corrected messages checked.
		form_search_tv_limit.setSelection(0);
		form_search_cb_corrected.setChecked(true);

		// Removes and hides old results and stops the spinner; after a successful search, this is
		// also what ends loading.
		if (ct_search_res != null && loading_search != null) {
			ct_search_res.removeAllViews();
			ct_search_res.setVisibility(View.GONE);
			loading_search.setVisibility(View.GONE);
		}

	}
	
	/*
	 * Display search results
	 */
	@SuppressWarnings("unchecked")
	public void updateSearch(DataObject dto) {
		// Resetting first clears the keyword and the previous results, so each search shows only
		// its own results and the form is ready for the next query.
		resetFormSearch();
		
		Glist<Message> messages = (Glist<Message>) dto;
		if (this.ct_search_res != null) {

			// An empty result adds a single styled no-result text instead of message views.
			if(messages.getList().size() == 0){
				// Display no result content
				FontTextView no_result = new FontTextView(new ContextThemeWrapper(getContext(), R.style.no_result), null, 0);
				no_result.setText(Support.getText(this.activity, "interface.recherche_aucun_message", R.string.empty));
				this.ct_search_res.addView(no_result);
			}else{
				
				for (Message mes: messages.getList()) {
					FDAMessage dispMessage = new FDAMessage(getContext(), null);
					// Ids become view ids as in addMessages, but these views live in
					// ct_search_res.
					dispMessage.setId(Integer.parseInt(mes.getMessageId()+""));
					dispMessage.attachActivityAndListener(activity, listener);
					dispMessage.updateTranslations();
					// After setup, each search result also gets the comments that came with it,
					// which the paged list does not add.
					dispMessage.setupWithMessage(mes);
					
					// Finish
					dispMessage.addComments(mes.getCommentlist());

					this.ct_search_res.addView(dispMessage);
					

				}
			}
			// Made visible even for an empty result, so the no-result text shows.
			this.ct_search_res.setVisibility(View.VISIBLE);
		}		
	}
	
	/*
	 * The user want to post a new message
	 */
	private void actionPostFDAMessage() {
		// Needs the listener for the community list; typelist must already be set by setupThread,
		// because it picks the dialog theme.
		if (listener == null) return;

		Glist<Community> listComs = this.listener.getCommunities();

		
		// A typelist of "experts" selects the experts' code; any other value the community's.
		int theme = (typelist.equalsIgnoreCase("experts") ? MainActivity.FDA_IMAGE_POSTMESSAGE_EXPERTS : MainActivity.FDA_IMAGE_POSTMESSAGE_COMMUNITY );
		dial = new PostFDAMessageDialog(activity, listComs, theme, 0 );
		// A transparent window background means only the dialog's own layout is drawn.
		dial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		dial.setHandlerRefresh(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Has the listener reload the thread, then dismisses the dialog.
				if (listener != null) listener.refreshAfterPostMessage();
				dial.dismiss();
			}
		});
		dial.updateContacts();		
		dial.show();

		
		// The window is 85% of the screen width (a 1080 px wide screen gives 918) and the full
		// screen height.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
		int height = getResources().getDisplayMetrics().heightPixels;
		
		 dial.getWindow().setLayout(width, height);
		 dial.getWindow().setGravity(Gravity.CENTER);
		
		// Gravity is also set on the window attributes and written back, which centers the window.
		WindowManager.LayoutParams lp = dial.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		
		dial.getWindow().setAttributes(lp);

	}

	public void attachImageToPopUp(Bitmap bmp) {

		// A null bitmap, or no dialog opened yet, makes this a no-op; the image goes to the most
		// recently created dialog.
		if (bmp == null) {return;}
		
		if (this.dial != null) {
			this.dial.attachImage(bmp);
		}
	}
	
	

	/**
	 * Row holder for the limit spinner: the instance given to the adapter serves as a factory, and
	 * createForView makes a new holder bound to a row's item_name text.
	 */
	private class SpinnerLimit implements IViewHolder<String> {
		
		TextView text;

		@Override
		public IViewHolder<String> createForView(View view) {
			SpinnerLimit sl = new SpinnerLimit();
			sl.text =  (TextView) view.findViewById(R.id.item_name);
			return sl;
		}

		@Override
		public void update(String item, int position) {
			// Shows the label unchanged, so the spinner and actionSubmitSearch see the same
			// strings.
			text.setText(item);
		}

	}
	
}
