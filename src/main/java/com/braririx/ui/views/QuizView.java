/*
 * Builds a vertical quiz form from inflated rows and reads the answers back. Each added question
 * appends its input control to the views list: a RadioGroup for choice questions, an EditText
 * otherwise. isFilled, getResponses and getResponsesVocPerso then walk that list in the order the
 * questions were added. Section headers, result rows and the comment block are added as plain
 * children and are never tracked. refreshCommentView and the character counter look up views
 * anywhere inside this layout, so addCommentView must have attached its block first.
 */
package com.braririx.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.listener.NbCarListener;
import com.braririx.data.model.AnswerVocPerso;
import com.braririx.data.model.Correction;
import com.braririx.data.model.Glist;
import com.braririx.data.model.NewsComment;
import com.braririx.data.model.NewsCommentFeed;
import com.braririx.data.model.Question;
import com.braririx.data.model.QuestionResult;
import com.braririx.data.model.QuizVocPersoQuestion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuizView extends LinearLayout {
	/**
	 * Called when the sound button of a Question that has a sound file is tapped, with that
	 * question's cache context and sound file.
	 */
	public interface PlaybackCallback {
		void onPlaybackRequest(ICacheContext caller, String url);
	}

	/**
	 * Answer controls of the added questions, in the order they were added; that order is the
	 * order of the getResponses output.
	 */
	private List<View> views = new ArrayList<View>();
	private PlaybackCallback playbackCallback;
	/**
	 * Shared by every ImageLoader call here: images are cached in memory and on disk, and EXIF
	 * orientation is honoured.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	public QuizView(Context context) {
		super(context);

        setOrientation(LinearLayout.VERTICAL);

        // The layout takes focus only if no descendant, such as an answer field, wants it; the
        // attribute-set constructor does not set this.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public QuizView(Context context, AttributeSet attrs) {
		super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
	}

	public void setPlaybackCallback(final PlaybackCallback callback) {
		this.playbackCallback = callback;
	}

	/**
	 * Only choice questions are checked, so an empty text field still counts as filled, and a form
	 * with no questions is filled.
	 */
	public boolean isFilled() {
		for (View v : views) {
			if (RadioGroup.class.isInstance(v)) {
				RadioGroup rb = (RadioGroup)v;
				// -1 is the RadioGroup value for "nothing checked".
				if (rb.getCheckedRadioButtonId() == -1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Gives one string per tracked control, in order: an unanswered choice yields "" and text is
	 * trimmed, so a checked "Paris" and a typed "  rome " give ["Paris", "rome"].
	 */
	public String[] getResponses() {
		List<String> results = new ArrayList<String>();
		for (View v : views) {
			if (RadioGroup.class.isInstance(v)) {
				RadioGroup rb = (RadioGroup)v;
				if (rb.getCheckedRadioButtonId() == -1) {
					results.add("");
				} else {
					// The button text is the answer text set by addRadioButtons, so the answer
					// comes back as displayed.
					results.add(((RadioButton) rb.findViewById(rb.getCheckedRadioButtonId())).getText().toString());
				}
			} else {
				results.add(((EditText)v).getText().toString().trim());
			}
		}
		String[] s = new String[results.size()];
		return results.toArray(s);
	}

	/**
	 * Writes each control's answer into the question it was built from and returns the same list,
	 * changed in place. Every tracked control must carry an Integer tag, and only the
	 * QuizVocPersoQuestion overload of addQuestion sets one.
	 */
	public Glist<QuizVocPersoQuestion> getResponsesVocPerso(Glist<QuizVocPersoQuestion> questions) {
		Iterator<View> viewIterator = views.iterator();
		while (viewIterator.hasNext()) {
			View v = viewIterator.next();
			int position = (int)v.getTag();
			// The tag is the 1-based position given to addQuestion, so position 1 maps to index 0.
			QuizVocPersoQuestion q = questions.getList().get(position - 1);
			if (RadioGroup.class.isInstance(v)) {
				RadioGroup rb = (RadioGroup)v;
				// An unanswered choice leaves userresponse as it was; a checked one stores the
				// number getNumResponse gives for the button text, not the text itself.
				if (rb.getCheckedRadioButtonId() > -1) {
					q.userresponse = String.valueOf(q.getNumResponse(((RadioButton) rb.findViewById(rb.getCheckedRadioButtonId())).getText().toString()));
				}
			} else {
				q.userresponse = ((EditText)v).getText().toString().trim();
			}
		}
		return questions;
	}


	/**
	 * The header is upper-cased and is not tracked, so it has no effect on the responses.
	 */
	public void addSection(String section) {
		View _view = inflate(R.layout.view_quiz_section, this, false);
		Support.findTextView(_view, R.id.section_name).setText(section.toUpperCase());
		addView(_view);
	}

	// Newscomment
	public void addCommentView(Activity context, int position, NewsCommentFeed feed, OnClickListener onClickListener, UserService.UserAccount userAccount) {
		// Inflated with this as parent only for layout params; it is attached by addView below.
		View _view = inflate(R.layout.view_quiz_comments, this, false);
		addCommentIntro(_view, position, feed.getCommentDescription());
		addCommentInput(context, _view, feed, onClickListener, userAccount);
		addView(_view);
		// Searches the whole QuizView, so it must run after addView; if several comment blocks
		// exist, the first list found is used.
		ViewGroup layout = (ViewGroup)  QuizView.this.findViewById(R.id.layout_comment_list);
		// Only the first comment is shown at first; refreshCommentView shows the whole feed.
		if (feed.getItems().size() > 0){
			addComment(context, layout, feed.getItems().get(0), onClickListener, userAccount);
		}

		// gestion du nombre de caractères
		EditText etMessage = (EditText) _view.findViewById(R.id.et_message_comment);
		if (etMessage != null) {
			setupNbCar(etMessage, context);
		}

	}

	/**
	 * Clears the list and re-adds every comment in the feed. The load-more row is hidden once the
	 * current page reaches the page count, e.g. page 3 of 3. It is shown again below that.
	 */
	public void refreshCommentView(Activity context, NewsCommentFeed feed, OnClickListener onClickListener, UserService.UserAccount userAccount) {

		ViewGroup layout = (ViewGroup)  QuizView.this.findViewById(R.id.layout_comment_list);
		// Needs a block from addCommentView already attached; without one, findViewById gives null
		// here.
		layout.removeAllViews();
		if (feed.getItems().size() > 0){
			for (NewsComment item : feed.getItems()) {
				addComment(context, layout, item, onClickListener, userAccount);
			}
		}
		LinearLayout button = (LinearLayout) QuizView.this.findViewById(R.id.layout_load_more);
		Button bt =(Button) QuizView.this.findViewById(R.id.bt_display_comment);
		bt.setText(feed.getNextPage());
		if (feed.getCurrentPage() >= feed.getPagesCount()){
			button.setVisibility(View.GONE);
		}else{
			button.setVisibility(View.VISIBLE);
		}
	}

	public void addCommentIntro(View view, int position, String text) {
		Support.findTextView(view, R.id.number).setText(Integer.toString(position));
		Support.findTextView(view, R.id.comment_intro).setText(Html.fromHtml(text));
	}
	public void addCommentInput(Activity context, View _view, NewsCommentFeed feed, OnClickListener onClickListener, UserService.UserAccount userAccount) {

		LinearLayout button = (LinearLayout) _view.findViewById(R.id.layout_load_more);
		Button bt =(Button) _view.findViewById(R.id.bt_display_comment);
		// The same listener also gets the favorite and like clicks from addComment, so it must
		// tell its sources apart.
		bt.setOnClickListener(onClickListener);
		EditText et =(EditText) _view.findViewById(R.id.et_message_comment);
		// The first label is the load-more text; refreshCommentView replaces it with the next-page
		// text.
		bt.setText(feed.getLoadMoreText());
		et.setHint(Support.getText(context, "interface.actus_titre15", R.string.empty));

		CachedImageView imageAvatar = (CachedImageView) _view.findViewById(R.id.image_current_user);
		String link = userAccount.getAvatar();
		ImageLoader.getInstance().displayImage(link, imageAvatar, options);
	}
	/**
	 * Builds one comment row and appends it to the given layout, not to this view or to the views
	 * list.
	 */
	public void addComment(Activity context, ViewGroup layout, NewsComment comment, OnClickListener onClickListener, UserService.UserAccount userAccount) {
		View _view = inflate(R.layout.view_quiz_comment, this, false);

		TextView tvComment = Support.findTextView(_view, R.id.txt_comment_item_comment);
		TextView tvUser = Support.findTextView(_view, R.id.txt_comment_item_user);
		TextView tvSpecialUser = Support.findTextView(_view, R.id.txt_comment_item_special_user_mark);
		TextView tvLikeCount = Support.findTextView(_view, R.id.txt_comment_item_like_count);
		TextView tvLikeLabel = Support.findTextView(_view, R.id.txt_comment_item_like_label);

		CachedImageView imageUser = (CachedImageView) _view.findViewById(R.id.image_comment_item_avatar);
		CircleImageView imageFavorite = (CircleImageView) _view.findViewById(R.id.image_comment_item_add_favorite);
		CachedImageView imageRemoveFavorite = (CachedImageView) _view.findViewById(R.id.image_comment_item_favorite);
		CachedImageView imageAttachment = (CachedImageView) _view.findViewById(R.id.image_comment_attachment);;
		RelativeLayout layoutSpecialUserMark = (RelativeLayout) _view.findViewById(R.id.layout_special_comment_item_user_mark);
		LinearLayout layoutLike = (LinearLayout) _view.findViewById(R.id.layout_comment_like);

		tvSpecialUser.setText(comment.getSenderType());
		tvUser.setText(comment.getSender());
		tvComment.setText(comment.getComment());
		tvLikeCount.setText("" + comment.getLikesCount());
		tvLikeLabel.setText(Support.getText(context, "interface.like", R.string.news_comment_like));

		/** Avatar choice **/
		String link = comment.getAvatarLink();
		ImageLoader.getInstance().displayImage(link, imageUser, options);

		/** Special user mark and favorite choice **/
		if (!comment.getSenderType().isEmpty()) {
			layoutSpecialUserMark.setVisibility(View.VISIBLE);
			imageFavorite.setVisibility(View.GONE);
			imageRemoveFavorite.setVisibility(View.GONE);
		} else {
			layoutSpecialUserMark.setVisibility(View.GONE);
			if (comment.isContactFavorite()){
				imageFavorite.setVisibility(View.GONE);
				imageRemoveFavorite.setVisibility(View.VISIBLE);
			}else{
				imageFavorite.setVisibility(View.VISIBLE);
				imageRemoveFavorite.setVisibility(View.GONE);
			}
		}

		// For the user's own comments both favorite icons are hidden, whatever was chosen above.
		if (comment.getSenderId() == userAccount.getId()){
			imageFavorite.setVisibility(View.GONE);
			imageRemoveFavorite.setVisibility(View.GONE);
		}

		/** Attachment choice **/
		if(comment.getAttachmentLink().length() != 0) {
			imageAttachment.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(comment.getAttachmentLink(), imageAttachment, options);
		}else {
			imageAttachment.setVisibility(View.GONE);
		}
		/** Favorite case **/
		CircleImageView favoriteImageView = imageFavorite;
		// The comment rides on the tag so the shared listener can tell which comment was tapped;
		// the remove-favorite icon gets no tag or listener here.
		favoriteImageView.setTag(comment);
		/** Like case **/
		LinearLayout layoutlike = layoutLike;
		layoutlike.setTag(comment);

		favoriteImageView.setOnClickListener(onClickListener);
		layoutlike.setOnClickListener(onClickListener);

		layout.addView(_view);
	}

	/**
	 * Restores any saved answer from savedQuestion. Type 2 becomes a choice group, any other type
	 * a text field, and the control is tagged with its position for getResponsesVocPerso.
	 */
	public void addQuestion(int position, QuizVocPersoQuestion question, QuizVocPersoQuestion savedQuestion) {
		View _view = inflate(R.layout.view_quiz_question, this, false);
		EditText lastEditText = null;
		// Keeps the previous control if it was a text field, so its keyboard action can be
		// switched to Next below.
		if (views.size() > 0) { // Check for last view and if it was an editText we give the focus to the next editText
			Class<EditText> c = EditText.class;
			View lv = views.get(views.size() - 1);
			if (c.isInstance(lv)) {
				lastEditText = (EditText)lv;
			}
		}

		Support.findTextView(_view, R.id.number).setText(Integer.toString(position));
		Support.findTextView(_view, R.id.question).setText(question.question.trim());
		// type 2: choices, otherwise free text
		if (question.typequestion == 2) {
			_view.findViewById(R.id.answer).setVisibility(View.GONE);
			RadioGroup buttons = (RadioGroup)_view.findViewById(R.id.choices);
			// The button whose text equals the saved userresponse is pre-checked.
			addRadioButtons2(buttons, question.answers, savedQuestion);
			buttons.setTag(position);
			views.add(buttons);
		} else {
			_view.findViewById(R.id.choices).setVisibility(View.GONE);
			EditText edit = Support.findEditText(_view, R.id.answer);
			// Only a non-empty saved answer is restored.
			if (savedQuestion != null && !Utils.isEmpty(savedQuestion.userresponse)) {
				edit.setText(savedQuestion.userresponse);
			}
			// A field starts with Done and becomes Next only when a following text question is
			// added.
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			edit.setTag(position);
			views.add(edit);
		}

		if (!Utils.isEmpty(question.indice)) {
			Support.findTextView(_view, R.id.clue).setText(question.indice);
		} else {
			Support.findTextView(_view, R.id.clue).setVisibility(View.GONE);
		}
		// This overload never offers sound.
		_view.findViewById(R.id.button_sound).setVisibility(View.GONE);

		addView(_view);
		if (lastEditText != null) {
			// Only type 1 switches the previous field to Next; other non-2 types show a text field
			// but leave it on Done.
			if (question.typequestion == 1) {
				// this question is an editText so set to the previous editText an imeoptions next
				lastEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}
	}

	/**
	 * Same row as the other overload, but the controls get no tag. A sound button is wired to the
	 * playback callback when the question has a sound file.
	 */
	public void addQuestion(int position, Question question, String userResponse) {
		View _view = inflate(R.layout.view_quiz_question, this, false);
		EditText lastEditText = null;
        if (views.size() > 0) { // Check for last view and if it was an editText we give the focus to the next editText
            Class<EditText> c = EditText.class;
            View lv = views.get(views.size() - 1);
            if (c.isInstance(lv)) {
            	lastEditText = (EditText)lv;
            }
        }

		Support.findTextView(_view, R.id.number).setText(Integer.toString(position));
		Support.findTextView(_view, R.id.question).setText(question.getText().trim());
		if (question.getType() == Question.QuestionType.MultipleChoice) {
			_view.findViewById(R.id.answer).setVisibility(View.GONE);
			RadioGroup buttons = (RadioGroup)_view.findViewById(R.id.choices);
			addRadioButtons(buttons, question.getAnswers(), userResponse);
			views.add(buttons);
		} else {
			_view.findViewById(R.id.choices).setVisibility(View.GONE);
			EditText edit = Support.findEditText(_view, R.id.answer);
			// The given response is put in as is, with no empty check.
			edit.setText(userResponse);
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			views.add(edit);
		}

		// The clue is hidden only when it is null; an empty clue still shows its row.
		if (question.getClue() == null) {
			Support.findTextView(_view, R.id.clue).setVisibility(View.GONE);
		} else {
			Support.findTextView(_view, R.id.clue).setText(question.getClue());
		}

		if (question.getSoundFile() == null) {
			_view.findViewById(R.id.button_sound).setVisibility(View.GONE);
		} else {

			_view.findViewById(R.id.button_sound).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback is read at tap time, so it may be set after the question is
					// added.
					if (playbackCallback != null) {
						playbackCallback.onPlaybackRequest(question.getCacheContext(), question.getSoundFile());
					}
				}
			});
		}

		addView(_view);
		if (lastEditText != null) {
			// Uses isMultipleChoice here while the control above was chosen by getType; the two
			// decide separately.
			if (!question.isMultipleChoice()) {
				// this question is an editText so set to the previous editText an imeoptions next
				lastEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}
	}

	/**
	 * Colours the bar and number circle green or red by iscorrect. A correct answer shows only
	 * "titleAnswer userresponse" in the correct_answer slot, e.g. "Your answer: cat". A wrong one
	 * shows both the user's answer and the correct one.
	 */
	public void addQuestionVocPersoResult(int pos, Correction question, String titleAnswer, String titleCorrectAnswer) {
		View _view = inflate(R.layout.view_quiz_question_result, this, false);
		_view.findViewById(R.id.quiz_bar).setBackgroundColor(getContext().getResources().getColor(question.iscorrect ? R.color.quiz_green : R.color.quiz_red));
		TextView numberTv = (TextView) _view.findViewById(R.id.number);
		numberTv.setText(Integer.toString(pos));
		numberTv.setBackgroundResource(question.iscorrect ? R.drawable.circle_green : R.drawable.circle_red);
		Support.findTextView(_view, R.id.question).setText(question.question);
		if (question.iscorrect) {
			Support.findTextView(_view, R.id.answer).setVisibility(GONE);
			Support.findTextView(_view, R.id.correct_answer).setText(String.format("%1$s %2$s", titleAnswer, question.userresponse));
		} else {
			Support.findTextView(_view, R.id.answer).setText(String.format("%1$s %2$s", titleAnswer, question.userresponse));
			Support.findTextView(_view, R.id.correct_answer).setText(String.format("%1$s %2$s", titleCorrectAnswer, question.correctresponse));
		}
		addView(_view);
	}
	/**
	 * Same layout as the VocPerso result, but correctness comes from the result argument and the
	 * user response is passed in.
	 */
	public void addQuestionResult(int pos, QuestionResult question, String userResponse, boolean result, String titleAnswer, String titleCorrectAnswer) {
		View _view = inflate(R.layout.view_quiz_question_result, this, false);
		_view.findViewById(R.id.quiz_bar).setBackgroundColor(getContext().getResources().getColor(result ? R.color.quiz_green : R.color.quiz_red));
		TextView numberTv = (TextView) _view.findViewById(R.id.number);
		numberTv.setText(Integer.toString(pos));
		numberTv.setBackgroundResource(result ? R.drawable.circle_green : R.drawable.circle_red);
		Support.findTextView(_view, R.id.question).setText(question.getQuestion());
		if (result) {
			Support.findTextView(_view, R.id.answer).setVisibility(GONE);
			Support.findTextView(_view, R.id.correct_answer).setText(String.format("%1$s %2$s", titleAnswer, userResponse));
		} else {
			Support.findTextView(_view, R.id.answer).setText(String.format("%1$s %2$s", titleAnswer, userResponse));
			Support.findTextView(_view, R.id.correct_answer).setText(String.format("%1$s %2$s", titleCorrectAnswer, question.getCorrectAnswer()));
		}
		addView(_view);
	}

	/**
	 * Appends one button per answer into the group and checks the one whose text equals the saved
	 * non-empty userresponse.
	 */
	private void addRadioButtons2(RadioGroup buttons, List<AnswerVocPerso> answers, QuizVocPersoQuestion question) {
		Iterator<AnswerVocPerso> iter2 = answers.iterator();
		while(iter2.hasNext()) {
			AnswerVocPerso s = iter2.next();
			RadioButton button = (RadioButton)inflate(R.layout.view_radio_button, buttons, true);
			button.setText(s.getResponse());
			if (question != null && !Utils.isEmpty(question.userresponse) && s.getResponse().equals(question.userresponse)) {
				button.setChecked(true);
			}
		}
	}
	/**
	 * With selected null no text matches, so nothing is checked.
	 */
	private void addRadioButtons(RadioGroup buttons, List<Question.Answer> s, String selected) {
		Iterator<Question.Answer> iter2 = s.iterator();
		while(iter2.hasNext()) {
			Question.Answer a = iter2.next();
			RadioButton button = (RadioButton)inflate(R.layout.view_radio_button, buttons, true);
			button.setText(a.getText());
			if (a.getText().equals(selected)) {
				button.setChecked(true);
			}
		}
	}

	/**
	 * Always inflates unattached, so root only gives layout params, then adds the view to root
	 * when attach is true.
	 */
	private View inflate(int id, ViewGroup root, boolean attach) {
		LayoutInflater vi = LayoutInflater.from(getContext());
		View v = vi.inflate(id, root, false);
		if (attach) {
			root.addView(v);
		}
		return v;
	}
	//setup du compteur de  caractères
	private void setupNbCar(EditText etMessage, final Context context) {
		// Without a counter view in this layout, no length limit or listener is set.
		final FontTextView txtNbMax = (FontTextView) this.findViewById(R.id.txt_nb_max);

		if (txtNbMax == null) {
			return;
		}

		// The user account's nbMax replaces this start value; any exception in that lookup keeps
		// it.
		int nbMaxDefault = R.dimen.nbMax;
		try {
			nbMaxDefault = ((Application) context.getApplicationContext()).getUserService().getUserAccount().getNbMax();
		} catch (Exception e) {

		}
		// setFilters replaces any earlier filters with a single length cap.
		etMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nbMaxDefault)});

		etMessage.addTextChangedListener(new NbCarListener(context, txtNbMax, nbMaxDefault));

		etMessage.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The counter text is cleared whenever the field loses focus.
				if (!hasFocus) {
					txtNbMax.setText("");
				}
			}
		});
	}
}
