/*
 * Shows a coaching questionnaire loaded by id, lets the user answer it and posts the answers back.
 * onCreate binds the views and requests the questionnaire. The success callback then builds one
 * view per chapter, question and answer on the UI thread, giving answer widgets numeric view ids
 * derived from the question number times multi. On validation, formFilled walks the same
 * questionnaire in the same order, finds each widget again by those ids and builds a JSON string
 * that postForm sends. A confirmation popup then closes the activity with RESULT_OK.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.Chapter;
import com.braririx.data.model.CoachingQuestionnaire;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.QuestionnaireAnswer;
import com.braririx.data.model.QuestionnaireMatrice;
import com.braririx.data.model.QuestionnaireQuestion;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.AnswerCbRow;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CoachingQuizzActivity extends BaseActivity<DataObject> {

	/**
	 * Null until the fetch succeeds; formFilled reports the form as incomplete while it is null.
	 */
	private CoachingQuestionnaire questionnaire;
	/**
	 * Read from the launching intent's extras. Bundle.getLong yields 0 when the key is absent.
	 */
	private long quizzid;
	private PercentRelativeLayout	all;
	private FontTextView quizz_title;
	private LinearLayout ctQuestionnaire;
	private Button btValidate;
	private LinearLayout	loader;
	private FontTextView loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry extras, because getExtras() is dereferenced directly. bindUI runs
		// before the fetch so the views exist when the callback fills them.
		super.onCreate(savedInstanceState);
		setSuppressProgressDialog(true);
		setContentView(R.layout.activity_questionnaire);
		bindUI();
		quizzid = getIntent().getExtras().getLong("quizzid");
		setTitle(Support.getText(this,"interface.coaching_questionnaire_title",R.string.COACHING_QUESTIONNAIRE_TITLE));
		fetchQuestionnaire();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}
	private void bindUI()
	{
		all = findViewById(R.id.all);
		// Tapping the background dismisses the soft keyboard, for example after typing in an
		// answer's free-text field.
		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hide_keyboard_from(getApplicationContext(), all);
			}
		});
		quizz_title = findViewById(R.id.quizz_title);
		ctQuestionnaire = findViewById(R.id.ctQuestionnaire);
		btValidate = findViewById(R.id.validate);
		loader = findViewById(R.id.loader);
		btValidate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// formFilled both checks the answers and builds form_answers as a side effect, so
				// it must run before postForm, which sends that string.
				if(formFilled()) {
					postForm();
				}
				else{
					showSuccessPopUpMain(new TranslateText("interface.coaching_questionnaire_answer_all", R.string.COACHING_QUESTIONNAIRE_ANSWER_ALL),null);
				}
			}
		});
		loading = findViewById(R.id.loading);
		// Must come after the findViewById calls above, since it writes into btValidate and
		// loading.
		updateTranslations();
	}

	public void updateTranslations()
	{
		btValidate.setText(Support.getText(this,"interface.coaching_questionnaire_validate",R.string.COACHING_QUESTIONNAIRE_VALIDATE).toUpperCase());
		loading.setText(Support.getText(this,"interface.loading_data",R.string.LOADING_DATA));
	}

	/**
	 * Runs on the UI thread from the fetch callback. It clears any earlier content, hides the
	 * loader and enables validation. Question numbers start at 1 and continue across chapters,
	 * because addChapter returns the next free number.
	 */
	private void addQuestionnaire(CoachingQuestionnaire questionnaire)
	{
		this.quizz_title.setText(questionnaire.getIntro());
		this.questionnaire = questionnaire;
		if(ctQuestionnaire != null)
			ctQuestionnaire.removeAllViews();
		if(loader != null)
			loader.setVisibility(View.GONE);
		if(btValidate != null)
			btValidate.setEnabled(true);
		int id = 1;
		if(questionnaire.getChapters() != null) {
			for (Chapter c : questionnaire.getChapters().getList()) {
				id = addChapter(c, id);
			}
		}
	}

	/**
	 * Adds every question of the chapter under one chapter view and returns the next question
	 * number. A chapter with no questions consumes no numbers, which matches formFilled skipping
	 * it.
	 */
	private int addChapter(Chapter c, int id)
	{
		LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_questionnaire_chapter,ctQuestionnaire,false);
		FontTextView t = v.findViewById(R.id.chapter_title);
		t.setText(c.getTitle());
		if(c.getQuestions() != null) {
			for (QuestionnaireQuestion q : c.getQuestions().getList()) {
				addQuestion(q, id, v);
				id++;
			}
		}
		ctQuestionnaire.addView(v);
		return id;
	}

	private void addQuestion(QuestionnaireQuestion q, int id,LinearLayout view)
	{
		LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_questionnaire_question,view,false);
		FontTextView tq = v.findViewById(R.id.question_text);
		tq.setText(q.getQuestion());
		FontTextView tqid = v.findViewById(R.id.question_num);
		tqid.setText(String.format(Locale.getDefault(),"%d",id));
		LinearLayout ctAnswer = v.findViewById(R.id.ctAnswer);
		// Each question owns an id block of multi (10000) values, so question 3 uses ids from
		// 30000. This keeps answer ids of different questions apart as long as a question needs
		// fewer than 10000 ids.
		int num_answer = id * multi;
		if(ctAnswer != null && q.getAnswers() != null) {
			// Type 4 is a matrix, type 3 a drop-down and type 1 a radio group. Type 2 is a
			// checkbox list, and any other type gets no answer widgets.
			if(q.getTypeID() == 4){ // Matrice
				addAnswerMatrice(q,num_answer,ctAnswer);
			}
			else if(q.getTypeID() == 3){ // Select Answer
				addAnswerSelect(q,num_answer,ctAnswer);
			}
			else {
				RadioGroup ctRadio = null;
				// Only single-choice answers share a RadioGroup, which makes their buttons
				// mutually exclusive. For the other types ctRadio stays null.
				if(q.getTypeID() == 1) {
					ctRadio = new RadioGroup(this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(Utils.dpToPixels(this,-5),0,0,0);
					ctRadio.setLayoutParams(layoutParams);
					ctAnswer.addView(ctRadio);
				}

				for (QuestionnaireAnswer r : q.getAnswers().getList()) {
					switch ((int)q.getTypeID()) {
						case 1:     // QCM
							// Radio buttons take consecutive ids from the question's base, for
							// example 30000, 30001, 30002; formFilled reads them back in the same
							// answer order.
							addAnswerRadio(r,num_answer,ctRadio);
							num_answer++;
							break;
						case 2:     // MCQ
							addAnswerCb(r,num_answer,ctAnswer);
							num_answer++;
							break;
					}
				}
			}
		}
		view.addView(v);
	}

	/**
	 * The spinner itself gets the question's base id, which formFilled uses to read the selection
	 * back. Its first entry is a prompt, followed by the answer texts.
	 */
	private void addAnswerSelect(QuestionnaireQuestion q,int id, LinearLayout root)
	{
		Spinner v = new Spinner(this);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		v.setBackground(Utils.d(this,R.drawable.bg_spinner));
		v.setDropDownWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		v.setPadding(0,Utils.dpToPixels(this,10),0,0);
		v.setId(id);
		SimpleListAdapter adapter = new SimpleListAdapter<>(this,R.layout.list_questionnaire_item_spinner,new SpinnerItemHolder());
		v.setAdapter(adapter);
		v.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		Glist<String> l = new Glist<String>();
		// The prompt occupies position 0, so the adapter positions are offset by one from the
		// answer list. formFilled matches on the selected text rather than the position.
		l.getList().add(Support.getText(this,"interface.coaching_questionnaire_select_answer",R.string.COACHING_QUESTIONNAIRE_SELECT_ANSWER));
		for (QuestionnaireAnswer a : q.getAnswers().getList()) {
			l.getList().add(a.getReponse());
		}
		adapter.setItems(l.getList());
		adapter.notifyDataSetChanged();
		root.addView(v);
	}

	private void addAnswerRadio(QuestionnaireAnswer a,int id,RadioGroup ctRadio)
	{
		// The radio button's id is the lookup key formFilled uses to test whether it is checked.
		RadioButton v = new RadioButton(this);
		v.setLayoutParams(new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		v.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/MyriadPro-Regular.otf"));
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.sketch14));
		v.setText(a.getReponse());
		v.setChecked(false);
		v.setId(id);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(all!=null)
					Utils.hide_keyboard_from(getApplicationContext(),all);
			}
		});
		ctRadio.addView(v);
	}

	private void addAnswerCb(QuestionnaireAnswer a,int num_answer,LinearLayout view)
	{
		// The row receives num_answer as its id base. formFilled looks for a CheckBox at that id
		// and a FontEditView at that id plus 50 when the answer's reponse_texte flag is 1.
		AnswerCbRow v = new AnswerCbRow(this,null,false);
		v.setCbCheck(false);
		v.setupLine(a.getReponse(),num_answer,a.getReponse_texte()==1, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(all!=null)
					Utils.hide_keyboard_from(getApplicationContext(),all);
			}
		});
		view.addView(v);
	}

	/**
	 * Size of the view-id block reserved per question, shared by the builders and formFilled.
	 */
	int multi = 10000;
	/**
	 * Builds a legend listing each answer as "(n) : text", then a grid with one row per matrix
	 * item and one radio column per answer. Rows and columns are positioned with ConstraintLayout
	 * guidelines.
	 */
	private void addAnswerMatrice(QuestionnaireQuestion q,int num_answer, LinearLayout ctAnswer)
	{
		if(q.getAnswers() == null)
			return;
		int id = 1;
		for (QuestionnaireAnswer a : q.getAnswers().getList()) {
			FontTextView v = new FontTextView(this);
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			v.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/MyriadPro-Regular.otf"));
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.fda_thread_display_more));
			v.setText(String.format(Locale.getDefault(),"(%d) : %s",id,a.getReponse()));
			// Only the first legend line gets top padding, which separates the legend from the
			// question text.
			if(id == 1)
				v.setPadding(0,Utils.dpToPixels(this,10),0,0);
			id++;
			ctAnswer.addView(v);
		}
		ConstraintLayout ctMatrice = new ConstraintLayout(this);
		ctMatrice.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT));
		ConstraintLayout.LayoutParams para;
		// Three fixed guidelines frame the grid: 99000 along the top edge, 99001 on the left edge
		// and 99002 on the right edge.
		Guideline t = new Guideline(this);
		t.setId(99000);
		para = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
		para.guidePercent = 0;
		para.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
		para.validate();
		t.setLayoutParams(para);
		ctMatrice.addView(t);
		Guideline l = new Guideline(this);
		l.setId(99001);
		para = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
		para.guidePercent = 0;
		para.orientation = ConstraintLayout.LayoutParams.VERTICAL;
		para.validate();
		l.setLayoutParams(para);
		ctMatrice.addView(l);
		Guideline r = new Guideline(this);
		r.setId(99002);
		para = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
		para.guidePercent = 1;
		para.orientation = ConstraintLayout.LayoutParams.VERTICAL;
		para.validate();
		r.setLayoutParams(para);
		ctMatrice.addView(r);
		// Column guidelines share the right 40% of the width
		float p = 40;
		// After the legend loop id is one past the last answer number, so count equals the number
		// of answers.
		int count =  id - 1;
		// t_p is the width fraction of one column. With 4 answers it is 40 / 400 = 0.1, so the
		// column guidelines sit at 0.6, 0.7, 0.8 and 0.9.
		float t_p = p / (count * 100);
		for (int i = 0; i < count; i++) {
			Guideline c = new Guideline(this);
			para = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
			para.guidePercent = 0.6f + (t_p * i);
			para.orientation = ConstraintLayout.LayoutParams.VERTICAL;
			para.validate();
			c.setLayoutParams(para);
			c.setId(num_answer + 99100 + i);
			ctMatrice.addView(c);
		}
		// The first column guideline separates the item texts on the left from the radio columns
		// on the right.
		int limit_id = num_answer + 99100;
		// An invisible spacer view (id 99003) spans the text area above the first row. Its bottom
		// is tied to the first column header, so the first row starts below the headers.
		View ctAnswers = new View(this);
		ctAnswers.setId(99003);
		para = new ConstraintLayout.LayoutParams(0,0);
		para.leftToRight = l.getId();
		para.rightToLeft = num_answer + 99100;
		para.topToBottom = t.getId();
		/// Title
		for (int i = 1; i < id; i++) {
			FontTextView v = new FontTextView(this);
			ConstraintLayout.LayoutParams paraTitle = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
			Typeface tyfont = Typeface.createFromAsset(getAssets(),"fonts/MyriadPro-Regular.otf");
			v.setGravity(Gravity.CENTER);
			v.setTypeface(tyfont);
			v.setId(num_answer + 99003 + i);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.sketch14));
			v.setText(String.format(Locale.getDefault(),"(%d)",i));
			// Header i spans from column guideline i-1 to guideline i, and the last header extends
			// to the right edge.
			paraTitle.leftToRight = num_answer + 99100 + i - 1;
			if(i == count)
				paraTitle.rightToLeft = r.getId();
			else
				paraTitle.rightToLeft = num_answer + 99100 + i;
			if(i == 1)
				para.bottomToBottom = v.getId();
			paraTitle.validate();
			v.setLayoutParams(paraTitle);
			ctMatrice.addView(v);
		}
		para.validate();
		ctAnswers.setLayoutParams(para);
		ctMatrice.addView(ctAnswers);
		int current_id = 0;
		for (QuestionnaireMatrice m : q.getMatrices().getList()) {
			// The first row hangs below the spacer. Each later row hangs below the previous row's
			// text view, whose id is the returned next id minus count+1. With a base of 30000 and
			// 3 answers, row 1 uses 30000 to 30003 and row 2 is placed below 30000.
			int i = addMatrice(m,count,num_answer,ctMatrice,(current_id == 0) ? 99003 : num_answer - id,limit_id);
			num_answer = i;
			current_id++;
		}
		ctAnswer.addView(ctMatrice);
	}

	/**
	 * Adds one matrix row: the item text takes id, and its radio buttons take id+1 to id+count.
	 * The method returns id+count+1, the first id for the next row.
	 */
	private int addMatrice(QuestionnaireMatrice matrice,int count,int id,ConstraintLayout root,int previous_id,int limit_id)
	{
		FontTextView q = new FontTextView(this);
		ConstraintLayout.LayoutParams para = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
		para.topToBottom = previous_id;
		para.leftToRight = 99001;
		para.rightToLeft = limit_id;
		para.validate();
		q.setLayoutParams(para);
		q.setPadding(0,Utils.dpToPixels(this,10),0,Utils.dpToPixels(this,10));
		q.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/MyriadPro-Regular.otf"));
		q.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.sketch15));
		q.setText(matrice.getQuestion());
		q.setId(id);
		root.addView(q);
		RadioGroup ct = new RadioGroup(this);
		para = new ConstraintLayout.LayoutParams(0,ConstraintLayout.LayoutParams.WRAP_CONTENT);
		para.topToBottom = previous_id;
		para.rightToLeft = 99002;
		para.leftToRight = limit_id;
		// Aligning the group's bottom with the text's bottom keeps the buttons level with items
		// whose text wraps over several lines.
		para.bottomToBottom = id;
		para.validate();
		ct.setLayoutParams(para);
		ct.setOrientation(LinearLayout.HORIZONTAL);
		// A weight sum of count, with weight 1 per button, gives every answer column the same
		// width.
		ct.setWeightSum(count);
		root.addView(ct);
		for (int i = 1; i <= count; i++) {
			RadioButton bt = new RadioButton(this);
			bt.setLayoutParams(new RadioGroup.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT,1f));
			bt.setGravity(Gravity.CENTER);
			bt.setId(id + i);
			ct.addView(bt);
		}
		return id + count + 1;
	}


	/**
	 * JSON text built by formFilled and posted as "quizdata". It is only complete after formFilled
	 * returns true.
	 */
	private String form_answers;
	/**
	 * Returns true only when every question has at least one answer. Along the way it builds
	 * form_answers as a JSON object keyed by question ID, each value holding an "answers" array
	 * and the "typeID". The numbering here must follow addQuestionnaire exactly: the same chapter
	 * order, the same skipping of null question lists and the same id * multi bases.
	 */
	private boolean formFilled()
	{
		if(questionnaire == null)
			return false;
		boolean valide = false;
		form_answers = "{";
		String coma = "";
		if(questionnaire.getChapters() != null) {
			int id = 1;
			for (Chapter c : questionnaire.getChapters().getList()) {
				if(c.getQuestions() == null)
					continue;
				long chapitreID = c.getChapitreID();
				ArrayList<Object> listChapitreResponse = new ArrayList<>();

				for (QuestionnaireQuestion q : c.getQuestions().getList()) {
					StringBuilder answers = new StringBuilder();
					answers.append("[");
					int id_answer;
					if(q.getTypeID() == 4) { //Matrice
						String coma_a = "";
						// Matrix rows were built as one text id followed by one id per answer. So
						// row k's buttons sit at base+1 to base+size, and the base then advances
						// by size+1 per row.
						id_answer = id * multi;
						for (QuestionnaireMatrice m : q.getMatrices().getList()) {
							long questionMatriceID = m.getQuestionMatriceID();
							valide = false;
							for (int i = 0; i < q.getAnswers().getList().size(); i++) {
								RadioButton bt = ctQuestionnaire.findViewById(id_answer + i + 1);
								if(bt != null)
									if(bt.isChecked()) {
										valide = true;
										long reponseID = q.getAnswers().getList().get(i).getReponseID();
										answers.append(coma_a);
										coma_a = (coma_a.length() == 0) ? "," : coma_a;
										answers.append("{\"questionMatriceID\":" + questionMatriceID + ",\"reponseID\":" + reponseID+ ", \"chapitreID\":" + chapitreID + "}");
									}
							}
							// Every matrix row needs a checked button; a single unanswered row
							// makes the whole form incomplete.
							if(!valide)
								return false;
							id_answer += q.getAnswers().getList().size() + 1;
						}
						answers.append("]");
						if(valide) {
							String res = "{\"answers\":" + answers + ",\"typeID\": 4" + "}";
							form_answers = form_answers + coma + "\"" + q.getQuestionID() + "\": " + res;
							coma = (coma.length() == 0) ? "," : coma;
						}
						else {
							return false;
						}
					}
					else if(q.getTypeID() == 3) { // Select Answer
						id_answer = id * multi + 0;
						// The spinner was given exactly the question's base id, so the offset is
						// 0.
						Spinner sp = ctQuestionnaire.findViewById(id_answer);
						String result = sp.getSelectedItem().toString();
						valide = false;
						for (QuestionnaireAnswer a : q.getAnswers().getList()) {
							// The selected text is compared with each answer case-insensitively.
							// The prompt entry matches no answer, so leaving the prompt selected
							// counts as unanswered.
							if(a.getReponse().equalsIgnoreCase(result)) {
								valide = true;
								answers.append("{\"reponseID\":" + a.getReponseID()+ ",\"reponse_texte\":\"" + a.getReponse_texte() + "\", \"chapitreID\":" + chapitreID + "}");
							}
						}
						answers.append("]");
						if (valide) {
							String res = "{\"answers\":" + answers + ",\"typeID\": " + q.getTypeID() + "}";
							form_answers = form_answers + coma + "\"" + q.getQuestionID() + "\": " + res;
							coma = (coma.length() == 0) ? "," : coma;
						}
						else {
							return valide;
						}

					}
					else {
						String coma_b = "";
						id_answer = 0;
						valide = false;
						for (QuestionnaireAnswer a : q.getAnswers().getList()) {
							if(q.getTypeID() == 1) { // QCM
								// Radio buttons were numbered base, base+1, ... in answer order,
								// so id_answer doubles as both the answer index and the id offset.
								RadioButton bt = ctQuestionnaire.findViewById(id * multi + id_answer);
								if(bt != null) {
									if (bt.isChecked()) {
										long reponseID = a.getReponseID();
										valide = true;
										String textResponse = "";
										if(a.getReponse_texte() == 1) {
											FontEditView tv = ctQuestionnaire.findViewById(0);
											if(tv != null) {
												textResponse = tv.getText().toString();
											}
										}
										answers.append(coma_b);
										coma_b = Utils.isEmpty(coma_b) ? "," : coma_b;
										// JSONObject.quote escapes the typed text, so quotes or
										// line breaks in the user's input keep the JSON well
										// formed.
										answers.append("{\"reponseID\":" + reponseID+ ",\"reponse_texte\":" + JSONObject.quote(textResponse) + ", \"chapitreID\":" + chapitreID + "}");
									}
								}
							}
							else if(q.getTypeID() == 2) { // MCQ
								CheckBox cb = ctQuestionnaire.findViewById(id * multi + id_answer);
								if (cb != null) {
									if (cb.isChecked()) {
										long reponseID = a.getReponseID();
										valide = true;
										String textResponse = "";
										if (a.getReponse_texte() == 1) {
											// The free-text field of a checkbox row is looked up
											// 50 ids above that row's checkbox.
											FontEditView tv = ctQuestionnaire.findViewById(id * multi + id_answer + 50);
											if (tv != null) {
												textResponse = tv.getText().toString();
											}
										}
										answers.append(coma_b);
										coma_b = Utils.isEmpty(coma_b) ? "," : coma_b;
										answers.append("{\"reponseID\":" + reponseID+ ",\"reponse_texte\":" + JSONObject.quote(textResponse) + ", \"chapitreID\":" + chapitreID + "}");
									}
								}
							}
							id_answer++;
						}
						answers.append("]");
						if(valide) {
							String res = "{\"answers\":" + answers + ",\"typeID\": " + q.getTypeID() + "}";
							form_answers = form_answers + coma + "\"" + q.getQuestionID() + "\": " + res;
							coma = Utils.isEmpty(coma) ? "," : coma;
						}
						else {
							// Returns on the first question with no checked answer, so
							// form_answers is left unfinished. Validation does not post in that
							// case.
							return valide;
						}

					}
					id++;
				}
			}
		}
		// Closes the object built from "{" at the start, for example {"12":
		// {"answers":[...],"typeID": 1},"13": ...}.
		form_answers += "}";
		return true;
	}

	/**
	 * Requests the questionnaire for quizzid. A success result is cast to CoachingQuestionnaire
	 * and handed to the UI thread, because building views off it is not allowed. Failures go to
	 * the shared error handler.
	 */
	private void fetchQuestionnaire()
	{
		Activity act = this;
		HashMap<String, Object> params = new HashMap<>();
		params.put("quizzid",quizzid);
		new SevenAPI(((Application)getApplication()),"getCoachingQuizz",params,null, new CallbackInterface() {
			@Override
			public void onSuccess(final DataObject object) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addQuestionnaire((CoachingQuestionnaire) object);
					}
				});
			}

			@Override
			public void onFailure(DataError error) {
				Utils.defaultErrorHandler(act,error);
			}
		}).getReq();
	}

	/**
	 * Sends quizzid with the answers string formFilled produced. After the success popup is
	 * dismissed, the activity reports RESULT_OK and closes.
	 */
	private void postForm()
	{
		Activity act = this;
		HashMap<String, Object> params = new HashMap<>();
		params.put("quizzid",quizzid);
		params.put("quizdata",form_answers);
		new SevenAPI(((Application)getApplication()),"postCoachingQuizz",params,null, new CallbackInterface() {
			@Override
			public void onSuccess(final DataObject object) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showSuccessPopUpMain(new TranslateText("interface.quizz_confirm1",R.string.COACHING_QUESTIONNAIRE_DONE), new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				});
			}

			@Override
			public void onFailure(DataError error) {
				Utils.defaultErrorHandler(act,error);
			}
		}).getReq();
	}

	@Override
	public long currentNewsId() {
		return quizzid;
	}

	@Override
	public String currentPageName() {
		return "coaching_quizz";
	}

	/**
	 * The adapter is given one holder as a factory. createForView makes a fresh holder per
	 * inflated row, bound to that row's item_name text view.
	 */
	private class SpinnerItemHolder implements IViewHolder<String> {
		TextView text;

		@Override
		public IViewHolder<String> createForView(View view) {
			SpinnerItemHolder holder = new SpinnerItemHolder();
			holder.text = view.findViewById(R.id.item_name);
			return holder;
		}

		@Override
		public void update(String item, int index) {
			text.setText(item);
		}
	}
}
