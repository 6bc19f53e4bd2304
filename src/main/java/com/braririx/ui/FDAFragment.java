/*
 * Shows two discussion threads, one for experts and one for the user's learner communities, and
 * posts comments on their messages with an optional image. onResume sets up the expert thread and
 * then fetches the community list. The callback for that list fills the community thread and turns
 * the description into text with clickable community names. Both FDAThread views call back into
 * this fragment through IFDAMessageAndComment to hide comment boxes, post comments, pick images
 * and read the community list. A comment with an image is posted through the API first, and the
 * returned comment id then drives a multipart upload on an AsyncTask.
 */
package com.braririx.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.SoftKeyboard;
import com.braririx.data.model.Community;
import com.braririx.data.model.Contact;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.ResultData;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IFDAMessageAndComment;
import com.braririx.ui.views.FDAComment;
import com.braririx.ui.views.FDAMessage;
import com.braririx.ui.views.FDAThread;
import com.braririx.ui.views.FontTextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class FDAFragment extends BaseFragment<DataObject>
		implements IFDAMessageAndComment {

	private DataProviderCallback dpc;

	private long postedCommentId;

    RelativeLayout main;
    private FDAThread thread_experts, thread_communities;
    private int action = 0;
    private DataProvider dp;

    private FontTextView no_result, description;

    private Bitmap attachImage;

    private int expertCurrentPage = 1;
    /**
     * Passed to setupThread for the expert thread, while the community thread gets kCommunityNbPP.
     */
    private int kExpertNbPP = 2;
    private int communityCurrentPage = 1;
    private int kCommunityNbPP = 3;
    private int kCommentNbPP = 5;
    /**
     * Set by askImageForMessage and read when a picked image comes back with FDA_IMAGE_MESSAGE, or
     * when handlePostCommentMessage marks a comment as posted.
     */
    private FDAMessage currentMessage = null;
    private FDAComment currentComment = null;

    private HashMap<String,String> params;
    private SoftKeyboard softKeyboard;

    /**
     * Null until the first successful getcommunautieslist response, and replaced on each later
     * one. It is read by the description, the community thread setup and getCommunities.
     */
    private Glist<Community> communities;
    private Glist<Contact> contacts;

    public FDAFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_fda, container,
				false);
        main = (RelativeLayout) rootView.findViewById(R.id.main);
		thread_experts = (FDAThread) rootView
				.findViewById(R.id.thread_experts);
        // Registers this fragment as the thread's listener, so the thread's message views can
        // reach the IFDAMessageAndComment methods below.
        thread_experts.attachActivityAndListener(getActivity(), this);
		thread_communities = (FDAThread) rootView
				.findViewById(R.id.thread_communities);
        thread_communities.attachActivityAndListener(getActivity(), this);


		no_result = (FontTextView) rootView.findViewById(R.id.no_result);
        description = (FontTextView) rootView.findViewById(R.id.text_description);

		// Tapping the hint opens community selection. The cast requires the host activity to be
		// MainActivity.
		if (no_result != null) {
			no_result.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).updateCommunities();
				}
			});
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the community selection screen rebuilds the
		// expert thread and fetches the communities again.
		setupThreadExperts();
	}

	@Override
	public void updateTranslations(TextService hash) {

		Support.findTextView(getActivity(), R.id.text_title).setText(
				Support.getText(getActivity(), "interface.actus_titre1",
						R.string.drawer_title_fda));

		Support.findTextView(getActivity(), R.id.text_date).setText(
				Support.getText(getActivity(), "interface.daydate",
						R.string.default_date));

        Support.setText(getActivity(), R.id.text_description, "interface.fda_description", R.string.drawer_title_fda);
        // This is the same text key the community update screen shows when fewer than two
        // communities are chosen, and the hint is made visible under that same condition in
        // setupThreadCommunities.
        no_result.setText(Support.getText(getActivity(), "interface.fda_at_least",
                R.string.empty));

		thread_experts.updateTranslations();
		thread_communities.updateTranslations();
	}

	/**
	 * FDA_IMAGE_POSTMESSAGE_EXPERTS routes to the expert thread's pop-up,
	 * FDA_IMAGE_POSTMESSAGE_COMMUNITY to the community thread's pop-up, and FDA_IMAGE_MESSAGE
	 * to the message set by askImageForMessage. Any other tag is ignored.
	 */
	public void setAttachImage(Bitmap bitmap, int tag) {
		switch (tag) {
		case MainActivity.FDA_IMAGE_POSTMESSAGE_EXPERTS:
			thread_experts.attachImageToPopUp(bitmap);
			break;
		case MainActivity.FDA_IMAGE_POSTMESSAGE_COMMUNITY:
            thread_communities.attachImageToPopUp(bitmap);
			break;
		case MainActivity.FDA_IMAGE_MESSAGE:
			if (currentMessage != null)
				currentMessage.attachImage(bitmap);
			break;
		}
	}

    public void refreshThreads()
    {
        // The community thread is hidden here and made visible again by setupThreadCommunities
        // once fetchCommunities succeeds.
        if(thread_experts != null)
            thread_experts.refresh();

        fetchCommunities();

        if(thread_communities != null)
            thread_communities.setVisibility(View.GONE);
    }

    private void fetchCommunities(){
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("mothertongue", User.getInstance().getLI());

        // Requests the community list for the user's mother tongue, and the result is cast to a
        // list of communities.
        SevenAPI api = new SevenAPI ( (Application) getActivity().getApplication(), "getcommunautieslist", data, null, new CallbackInterface() {
            @Override
            public void onSuccess(final DataObject obj) {
                // Skips the update once the fragment is no longer added, because getActivity could
                // then be null. The field write and the view work run on the UI thread.
                if(isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            communities = (Glist<Community>) obj;
                            setupThreadCommunities();
                        }
                    });
                }
            }

            @Override
            public void onFailure(DataError error) {
                Utils.defaultErrorHandler(getActivity(), error);
            }
        } );

        api.getReq();
    }

    private void setupThreadCommunities()
    {
        // One active community shows the hint, and two or more hide it.
        if(no_result != null) {
            if(Utils.getNbActiveCommunities(communities) < 2)
                no_result.setVisibility(View.VISIBLE);
            else
                no_result.setVisibility(View.GONE);
        }

        updateDescription();

        thread_communities.setVisibility(View.VISIBLE);

        // The community thread gets its title from actus_titre44, and its second text lists the
        // user's communities in fdablue.
        thread_communities.setupThread("communauties", kCommunityNbPP, Utils.splitTitleThread(Support
                        .getText(getActivity(),
                                "interface.actus_titre44",
                                R.string.empty)),
                                Utils.getMyCommunitiesAsString(
                                        Support.getText(
                                                getActivity(),
                                                "interface.actus_titre45",
                                                R.string.empty),communities, Utils.c(getContext(), R.color.fdablue)));

    }

    private void updateDescription()
    {
        // When no community is active or the view is missing, the description keeps its current
        // text.
        if(Utils.getNbActiveCommunities(communities) > 0 && description != null)
        {
            description.setText(getMyCommunitiesForDesc(
                    Support.getText(
                            getActivity(),
                            "interface.fda_description",
                            R.string.empty),Support.getText(
                            getActivity(),
                            "interface.fda_selected_communities",
                            R.string.empty)
                    ,communities, Utils.c(getContext(), R.color.fdatxtblue)));

            // LinkMovementMethod is what lets the ClickableSpans in this text receive taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds desc, a space, after, then " name ;" for each checked community. The appended list is
     * coloured and each checked name links to community selection. Example: desc "D", after "A"
     * and checked X and Y give "D A X ; Y ;", with the colour span over 3 to 11. A null list, or
     * one with a null inner list, returns only desc, without after.
     */
    public Spannable getMyCommunitiesForDesc(String desc, String after, Glist<Community> communities, final int color){
        if(communities != null && communities.getList() != null) {

            StringBuilder f = new StringBuilder();
            f.append(desc);

            final StringBuilder build = new StringBuilder();

            for (Community com : communities.getList()) {
                if (com.getChecked())
                    build.append(String.format(" %s ;", com.getName()));
            }

            f.append(" ");
            f.append(after);
            // l is where the community list will start, measured before build is appended.
            int l = f.toString().length();



            String total = f.append(build.toString()).toString();

            SpannableString spanned = new SpannableString(total);

            spanned.setSpan(new ForegroundColorSpan(
                            color), l,
                    l + build.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            for (final Community com : communities.getList()) {
                if (com.getChecked()) {
                    // indexOf returns the first match anywhere in the combined text, so a name
                    // that also occurs in desc or after is linked at that spot. In the example, X
                    // is found at 4 and gets a link over 4 to 5.
                    int i = total.indexOf(com.getName());

                    // The name must end before the last character of the text. Each listed name is
                    // followed by " ;", so names found in the appended list pass.
                    if(i>=0 && i + com.getName().length() < total.length()) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(color);
                                ds.setUnderlineText(true);
                            }

                            @Override
                            public void onClick(View widget) {
                                ((MainActivity) getActivity()).updateCommunities();
                            }
                        };

                        spanned.setSpan(clickableSpan, i, i + com.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            return spanned;
        }else{
            return new SpannableString(desc);
        }
    }

    private void setupThreadExperts()
    {
        // The expert thread takes both its texts straight from translations, while the community
        // thread waits for the fetched list.
        if(thread_experts != null)
            thread_experts.setupThread("experts", kExpertNbPP, Utils.splitTitleThread(Support
                    .getText(getActivity(),
                            "interface.actus_titre42",
                            R.string.empty)),
                    Support.getText(getActivity(),
                            "interface.actus_titre43",
                            R.string.empty));

        fetchCommunities();
    }


	/**
	 * Marks the comment as posted on the message chosen by askImageForMessage, and does nothing
	 * when no message is chosen.
	 */
	private void handlePostCommentMessage(DataObject object) {
		if (currentMessage != null){
            currentMessage.commentPosted();
        }
	}

    @Override
    public void showAddComment(FDAMessage activeMessage)
    {
        // Finds the thread that holds the message by looking up a child view whose id equals the
        // message id cut to int, checking experts first. It then hides the add-comment area on
        // every message of that thread, the active one included. A message found in neither thread
        // changes nothing.
        int i = 0;
        Long id = activeMessage.messageId;
        if(thread_experts != null && (FDAMessage) thread_experts.ct_list_messages.findViewById(id.intValue()) != null)
        {
            for (i = 0; i < thread_experts.ct_list_messages.getChildCount(); i++) {
                FDAMessage f = (FDAMessage) thread_experts.ct_list_messages.getChildAt(i);

                // Null children are skipped, but the cast still expects every child of the list to
                // be an FDAMessage.
                if(f != null)
                    ((FDAMessage) thread_experts.ct_list_messages.getChildAt(i)).setAddCommentVisibility(View.GONE);
            }
        }else if(thread_communities != null && (FDAMessage) thread_communities.ct_list_messages.findViewById(id.intValue()) != null)
        {
            for (i = 0; i < thread_communities.ct_list_messages.getChildCount(); i++) {
                FDAMessage f = (FDAMessage) thread_communities.ct_list_messages.getChildAt(i);

                if(f != null)
                    ((FDAMessage) thread_communities.ct_list_messages.getChildAt(i)).setAddCommentVisibility(View.GONE);
            }
        }
    }

    @Override
    public void postCommentForMessage(final FDAMessage item) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Posts the comment text as a message whose recipient is the commented message.
        data.put("TYPEDESTINATAIRECODE", "MESSAGE");
        data.put("destinataireID", item.messageId);
        data.put("message", item.getCommentText());

        SevenAPI api = new SevenAPI ( (Application) getActivity().getApplication(), "postMessage", data, null, new CallbackInterface() {
            @Override
            public void onSuccess(DataObject result) {
                // With an image, the new comment id from the response is needed before the upload
                // can refer to it.
                if(item.getAttachImg() != null)
                {
                    ResultData response = (ResultData) result;

                    int commentId;

                    try {
                        // If commentid is missing or not an int, the exception is printed, and
                        // neither the upload nor commentPosted happens.
                        commentId = response.getResult().getInt("commentid");

                        new UploadCommentAttachTask(item,commentId).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                {
                    // Stops when the fragment no longer has an activity, since runOnUiThread needs
                    // one.
                    if(getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            item.commentPosted();
                        }
                    });
                }
            }

            @Override
            public void onFailure(DataError error) {
                Utils.defaultErrorHandler(getActivity(), error);
            }
        } );

        api.getReq();
    }

    @Override
    public void refreshAfterPostMessage()
    {
        // Only the community thread is refreshed after a new message is posted.
        if(thread_communities != null)
            thread_communities.refresh();
    }

    /**
     * Runs the blocking upload off the UI thread, then marks the comment as posted in
     * onPostExecute, which runs on the UI thread.
     */
    class UploadCommentAttachTask extends AsyncTask<String, Void, Void> {
        private Exception exception;
        private FDAMessage fdamessage;
        private long postedCommentId;

        public UploadCommentAttachTask(FDAMessage fdamessage, long commentId)
        {
            super();
            postedCommentId = commentId;
            this.fdamessage = fdamessage;
        }

        protected Void doInBackground(String... urls) {
            try {
                uploadCommentAttach(fdamessage, postedCommentId);
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
            return null;
        }

        protected void onPostExecute(Void feed) {
            // exception is set only when something escapes uploadCommentAttach. Failures inside
            // that method's try block are caught and reported there, so they leave exception null.
            if(exception == null)
            {
               fdamessage.commentPosted();
            }
        }
    }

    @Override
    public Glist<Community> getCommunities() {
        return communities;
    }

    @Override
    public Glist<Contact> getContacts() {
        return contacts;
    }

    @Override
    public void askImageForMessage(FDAMessage activeMessage)
    {
        // Kept so that setAttachImage can hand the picked image to this message.
        currentMessage = activeMessage;
    }

    /**
     * Called from doInBackground, so it runs on a background thread. Any failure sets ok to false
     * and is shown on the UI thread through the message service with the exception text.
     */
    private void uploadCommentAttach(FDAMessage fdaMessage, long commentId)
    {
        boolean ok = true;
        String error = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Compresses the attached bitmap in memory as JPEG at quality 50.
            fdaMessage.getAttachImg().compress(
                    Bitmap.CompressFormat.JPEG, 50, bos);

            byte[] data;

            data = bos.toByteArray();

            // Comment 42, for example, gives "42_" plus the current milliseconds plus ".jpg", so
            // repeated uploads get distinct names.
            String filename = commentId + "_"
                    + System.currentTimeMillis() + ".jpg";

            ByteArrayBody bab = new ByteArrayBody(data, filename);

            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(Utils.getWsDomain()
                    + "/webservice/fda_new/uploadAttachment.cfm");

            MultipartEntity entity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);

            entity.addPart("attachment", bab);
            // The multipart body carries the image as attachment, plus commentid and the session
            // id, which ties the upload to the logged-in user.
            entity.addPart("commentid",
                    new StringBody(Long.toString(commentId)));

            entity.addPart("sessionid",
                    new StringBody(User.getInstance().getSession()));

            httppost.setEntity(entity);

            HttpResponse response;

            response = httpclient.execute(httppost);

            // The response body is read to the end as UTF-8 lines.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            response.getEntity().getContent(), "UTF-8"));

            StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null;) {
                builder.append(line);
            }
        } catch (Exception ex) {
            ok = false;
            error = ex.getMessage();
        }

        // The error is shown on the UI thread because this method runs in the background, and
        // getActivity must still be non-null at that point.
        if (!ok) {
            final String message = error;
            getActivity().runOnUiThread(() -> Support.getMessageService(getActivity()).showError(
                    getActivity(), message, false));
        }
    }

    private FDAMessage findMessageWithId(long messageId)
    {
        // Searches the expert thread first, so a message found there wins. It returns null when
        // neither thread has the message.
        FDAMessage msg = null;
        if(thread_experts != null)
            msg = thread_experts.findMessage(messageId);

        if(msg != null)
            return msg;
        else if(thread_communities != null)
            msg = thread_communities.findMessage(messageId);

        return msg;
    }

    @Override
    public String currentPageName() {
        return "fda";
    }
}
