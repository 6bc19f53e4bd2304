/*
 * Robolectric tests of the drawer sections for beginner lessons, professional and business skills
 * and golden rules, and of the business feed as coaching opens it. Each test logs in as anna,
 * opens a section and waits for its lists to fill from StandInServer. It then clicks rows by
 * adapter position and checks the texts shown, the intents started and the parameters of the last
 * request of a given method. A topic click can put a new list under R.id.list_news_feed, so tests
 * look the list up again after such a step. row() builds rows straight from the adapter, so they
 * reflect current data.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braririx.data.model.Vocabulary;
import com.braririx.ui.BusinessFeedFragment;
import com.braririx.ui.MVDActivity;
import com.braririx.ui.MainActivity;
import com.braririx.ui.NewsItemActivity;
import com.braririx.ui.VocabularyActivity;
import com.braririx.ui.dialog.PopUpDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.co.deanwild.flowtextview.FlowTextView;

/** Beginner lessons, professional and business skills and golden rules, from the main menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest
{
	/**
	 * Two overloads because View and Activity share no type declaring findViewById; both read the
	 * text of the TextView with that id.
	 */
	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of the TextViews under the view, in order. */
	/** From the drawer, opens the first beginner lesson. */
	private static Activity openBeginnerLesson(Activity main)
	{
		// The lesson list fills asynchronously, hence the wait before its first row is read.
		AppRun.openSection(main, R.id.ctMVD);
		LinearLayout list = main.findViewById(R.id.ct_list_mvd);
		AppRun.waitUntil(() -> list.getChildCount() > 0);
		assertEquals("Saying hello and introducing yourself", text(list.getChildAt(0), R.id.text_news_item_subject));

		list.getChildAt(0).performClick();
		// nextStarted takes the intent the row click started, and launch creates that activity,
		// which must be MVDActivity.
		Activity lesson = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(MVDActivity.class, lesson.getClass());
		// The page counter reads 1/3 once the lesson has loaded; the lesson has three pages.
		AppRun.waitUntil(() -> "1/3".equals(text(lesson, R.id.nav_num)));
		assertEquals("SAYING HELLO", text(lesson, R.id.text_title));
		assertTrue(AppRun.texts(lesson.findViewById(R.id.ct_content)).contains("Bonjour"));
		return lesson;
	}

	/**
	 * Moves to the third page, the quiz, waiting after each click for the counter so the second
	 * click acts on page 2.
	 */
	private static void goToQuiz(Activity lesson)
	{
		lesson.findViewById(R.id.btn_next).performClick();
		AppRun.waitUntil(() -> "2/3".equals(text(lesson, R.id.nav_num)));
		lesson.findViewById(R.id.btn_next).performClick();
		AppRun.waitUntil(() -> "3/3".equals(text(lesson, R.id.nav_num)));
	}

	@Test
	public void beginnerLessonAnsweredShowsServerScore()
	{
		Activity main = AppRun.logInFromStart("anna");
		Activity lesson = openBeginnerLesson(main);
		goToQuiz(lesson);

		// Second choice of the first question, a wrong text for the second.
		lesson.findViewById(25010).performClick();
		((EditText) lesson.findViewById(25100)).setText("are");
		lesson.findViewById(R.id.btn_next).performClick();

		// your_answer exists only once results are drawn, so its appearance marks the server's
		// reply.
		AppRun.waitUntil(() -> lesson.findViewById(R.id.your_answer) != null);
		// Answers are sent in question order: the second choice as "2" and the typed text as
		// "are".
		assertEquals("{\"quizzdatauserresponses\":[\"2\",\"are\"]}", AppRun.lastRequest("mvd_sendquiz").get("quizdata"));
		// Numeric ids rather than R constants; each result block holds its own your_answer and
		// correct_answer.
		View first = lesson.findViewById(24999), second = lesson.findViewById(25099);
		assertTrue(text(first, R.id.your_answer).endsWith("Hello"));
		// A right answer hides the correct answer; a wrong one shows it, here "is" under "are".
		assertEquals(View.GONE, first.findViewById(R.id.correct_answer).getVisibility());
		assertTrue(text(second, R.id.your_answer).endsWith("are"));
		assertTrue(text(second, R.id.correct_answer).endsWith("is"));
		assertEquals(View.VISIBLE, second.findViewById(R.id.correct_answer).getVisibility());
	}

	@Test
	public void beginnerQuizWithUnansweredQuestionIsNotSent()
	{
		Activity lesson = openBeginnerLesson(AppRun.logInFromStart("anna"));
		goToQuiz(lesson);
		lesson.findViewById(25010).performClick();
		lesson.findViewById(R.id.btn_next).performClick();

		// With one answer missing, the app shows a PopUpDialog and sends nothing.
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog);
		assertEquals("Please fill in all the answers.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertNull(AppRun.lastRequest("mvd_sendquiz"));
		assertNull(lesson.findViewById(R.id.your_answer));
	}

	/** The row the list shows at the position (its header counted), as its adapter makes it. */
	private static View row(ListView list, int position)
	{
		// A null convertView makes the adapter build a fresh row, so a row read after a change
		// shows current data; positions count the header.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void professionalUnitListsItemsAndOpensThem()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctProSkills);
		ListView topics = main.findViewById(R.id.list_news_feed);
		// Four rows: the two topics between a header placeholder and a footer placeholder.
		AppRun.waitUntil(() -> topics.getAdapter().getCount() == 4);
		assertEquals("Professional skills: short units for the situations of your job.", text(main, R.id.text_professional_description));
		assertEquals("Meetings", text(row(topics, 1), R.id.text_professional_item_title));

		topics.performItemClick(null, 1, 0);
		// The topic's items come in a list fetched again once the see-more button is there and the
		// adapter holds four rows.
		AppRun.waitUntil(() -> main.findViewById(R.id.bt_seemore) != null
				&& ((ListView) main.findViewById(R.id.list_news_feed)).getAdapter().getCount() == 4);
		ListView items = main.findViewById(R.id.list_news_feed);
		// Row 1, the first topic, is sent as topicid 31.
		assertEquals("31", AppRun.lastRequest("ps_getnewsfeedlist").get("topicid"));
		assertEquals("This unit shows how a short meeting is opened, led and closed.", text(main, R.id.text_professional_description));
		assertEquals("How to run a short meeting", text(row(items, 1), R.id.text_news_item_subject));
		assertEquals("12", text(row(items, 1), R.id.text_news_item_like_count));
		// The like updates asynchronously; the row is rebuilt at each poll until its count reads
		// 13.
		row(items, 1).findViewById(R.id.layout_news_item_like).performClick();
		AppRun.waitUntil(() -> text(row(items, 1), R.id.text_news_item_like_count).equals("13"));
		assertEquals("Why the sky looks blue", text(row(items, 2), R.id.text_news_item_subject));

		// Position 2 is the second item, which opens NewsItemActivity for item 503.
		items.performItemClick(null, 2, 0);
		Intent open = AppRun.nextStarted(main);
		assertEquals(NewsItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(503L, open.getLongExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, 0));

		main.findViewById(R.id.bt_seemore).performClick();
		Dialog seeMore = ShadowDialog.getLatestDialog();
		assertEquals("Open a meeting, give the floor, sum up the decisions.", ((TextView) seeMore.findViewById(R.id.ct_objective)).getText().toString());
		// The objective dialog opens the same item, 503.
		seeMore.findViewById(R.id.objective_open).performClick();
		assertEquals(503L, AppRun.nextStarted(main).getLongExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, 0));
	}

	@Test
	public void professionalListsPlaceholderRowsOpenNothing()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctProSkills);
		ListView topics = main.findViewById(R.id.list_news_feed);
		AppRun.waitUntil(() -> topics.getAdapter().getCount() == 4);
		// Rows 0 and 3 are the header and footer placeholders, which hold no item.
		topics.performItemClick(null, 0, 0);
		topics.performItemClick(null, 3, 0);
		// The same list and no see-more button show that no topic opened.
		assertSame(topics, main.findViewById(R.id.list_news_feed));
		assertNull(main.findViewById(R.id.bt_seemore));

		topics.performItemClick(null, 1, 0);
		AppRun.waitUntil(() -> main.findViewById(R.id.bt_seemore) != null
				&& ((ListView) main.findViewById(R.id.list_news_feed)).getAdapter().getCount() == 4);
		ListView items = main.findViewById(R.id.list_news_feed);
		items.performItemClick(null, 0, 0);
		items.performItemClick(null, 3, 0);
		// Neither placeholder of the item list started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void businessTopicOpensItsDocumentsPagesAndVocabulary()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctBusiness);
		LinearLayout tiles = main.findViewById(R.id.container);
		AppRun.waitUntil(() -> tiles.getChildCount() == 1);
		// Tiles sit in rows inside the container: child 0 of the first row is the Trade tile,
		// whose nb shows 3.
		View trade = ((ViewGroup) tiles.getChildAt(0)).getChildAt(0);
		assertEquals("Trade", text(trade, R.id.title));
		assertEquals("3", text(trade, R.id.nb));

		trade.performClick();
		// The topic swaps the list for an ExpandableListView, so the wait checks both the view's
		// type and its five groups.
		AppRun.waitUntil(() -> main.findViewById(R.id.list_news_feed) instanceof ExpandableListView
				&& ((ExpandableListView) main.findViewById(R.id.list_news_feed)).getExpandableListAdapter().getGroupCount() == 5);
		ExpandableListView list = main.findViewById(R.id.list_news_feed);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals("bs-trade", AppRun.lastRequest("bsfaei_detail").get("topicid"));
		assertEquals("Buying and selling: documents and the words that go with them.", text(adapter.getGroupView(0, false, null, list), R.id.subtitle));
		assertEquals("Booking a hotel room by phone", text(adapter.getGroupView(2, false, null, list), R.id.text_news_item_subject));
		assertEquals("Prices and payment", text(adapter.getGroupView(4, false, null, list), R.id.title));

		// The first document's second page.
		list.expandGroup(1);
		// performItemClick takes flat positions. With group 1 expanded, group 0 is at 0, group 1
		// at 1 and its children at 2 and 3, so child 1 of group 1 is flat position 3.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		Intent page = AppRun.nextStarted(main);
		assertEquals(NewsItemActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(501L, page.getLongExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, 0));
		// The page opened is the second of the document's two.
		assertEquals(2, page.getIntExtra("page", 0));
		assertEquals(2, page.getIntExtra("nbPages", 0));

		// Collapsed again, each group is one flat row, so position 4 is group 4, the vocabulary
		// sheet.
		list.collapseGroup(1);
		list.performItemClick(null, 4, 0);
		Intent vocabulary = AppRun.nextStarted(main);
		assertEquals(VocabularyActivity.class.getName(), vocabulary.getComponent().getClassName());
		assertEquals("Prices and payment", ((Vocabulary) vocabulary.getParcelableExtra("vocabulary")).getVocabularytitle());
		assertEquals(51L, vocabulary.getLongExtra("newsfeedid", 0));
	}

	@Test
	public void goldenRulesShowEachRuleAndOpenItsMore()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctGoldenRules);
		LinearLayout rules = main.findViewById(R.id.ct);
		// Two rules, one view each.
		AppRun.waitUntil(() -> rules.getChildCount() == 2);
		View first = rules.getChildAt(0);
		assertEquals("Rule 1", text(first, R.id.top_title));
		assertEquals("A little every day", text(first, R.id.test));
		assertEquals("Fifteen minutes a day teach more than two hours once a week.\nPick a time and keep it.",
				((FlowTextView) first.findViewById(R.id.bloc_content)).getText().toString());

		// The more part opens by itself after a second.
		FlowTextView more = first.findViewById(R.id.bloc_content_more);
		// Two seconds of clock let the delayed reveal of the more part run.
		AppRun.advance(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("Open one news item each morning and listen to it twice.", more.getText().toString());
		assertEquals("Speak out loud", text(rules.getChildAt(1), R.id.test));
	}

	@Test
	public void coachingBusinessTaskListsTopicsThenDocumentsAndVocabulary()
	{
		// Cast to MainActivity because actionCoach is declared there.
		MainActivity main = (MainActivity) AppRun.logInFromStart("anna");
		// As coaching's "BS" task opens it.
		main.actionCoach(new BusinessFeedFragment(), "Business skills", "interface.Business_Skills");
		ListView topics = main.findViewById(R.id.list_news_feed);
		// The adapter may not be set yet, so it is checked for null first.
		AppRun.waitUntil(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 4);
		assertEquals("Business skills: documents and vocabulary sheets for your sector.", text(main, R.id.text_description));
		assertEquals("Science", text(row(topics, 2), R.id.text_professional_item_title));

		topics.performItemClick(null, 1, 0);
		// Opening topic 1 sends topicid 51 and fills the list to five rows, row 0 being the
		// vocabulary header.
		AppRun.waitUntil(() -> ((ListView) main.findViewById(R.id.list_news_feed)).getAdapter().getCount() == 5);
		ListView items = main.findViewById(R.id.list_news_feed);
		assertEquals("51", AppRun.lastRequest("bs_getnewsfeedlist").get("topicid"));
		assertEquals("Vocabulary of trade", text(row(items, 0), R.id.header));
		assertEquals("How to run a short meeting", text(row(items, 1), R.id.text_news_item_subject));

		// Row 2 opens item 502, and row 4 opens the vocabulary sheet.
		items.performItemClick(null, 2, 0);
		assertEquals(502L, AppRun.nextStarted(main).getLongExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, 0));
		items.performItemClick(null, 4, 0);
		Intent vocabulary = AppRun.nextStarted(main);
		assertEquals(VocabularyActivity.class.getName(), vocabulary.getComponent().getClassName());
		assertEquals("Prices and payment", ((Vocabulary) vocabulary.getParcelableExtra("vocabulary")).getVocabularytitle());
	}

	@Test
	public void businessFeedPlaceholderRowsOpenNothingAndDoNotPileUpOnResume()
	{
		Activity login = AppRun.startApp();
		AppRun.logIn(login, "anna", "anna-pass", false);
		// Started through an ActivityController, unlike the other tests, so the test can pause and
		// resume MainActivity.
		ActivityController<MainActivity> controller = AppRun.start(AppRun.nextStarted(login));
		MainActivity main = controller.get();
		main.actionCoach(new BusinessFeedFragment(), "Business skills", "interface.Business_Skills");
		ListView topics = main.findViewById(R.id.list_news_feed);
		AppRun.waitUntil(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 4);
		topics.performItemClick(null, 0, 0);
		topics.performItemClick(null, 3, 0);
		assertSame(topics, main.findViewById(R.id.list_news_feed));
		// No bs_getnewsfeedlist request: neither placeholder row asked for a topic's items.
		assertNull(AppRun.lastRequest("bs_getnewsfeedlist"));

		// Each resume sets the list up again and reloads its two topics.
		controller.pause().resume();
		// The wrapped adapter holds the two reloaded topics. A total of 4 means one header and one
		// footer; a second pair added on resume would make 6.
		AppRun.waitUntil(() -> ((HeaderViewListAdapter) topics.getAdapter()).getWrappedAdapter().getCount() == 2);
		assertEquals(4, topics.getCount());
	}
}
