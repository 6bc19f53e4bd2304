package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.ui.MVDActivity;
import com.braririx.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Beginner lessons, professional and business skills and golden rules, from the main menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest
{
	private static Map<String, String> lastRequest(String method)
	{
		Map<String, String> found = null;
		for (Map<String, String> request : StandInServer.requests())
			if (method.equals(request.get("method")))
				found = request;
		return found;
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of the TextViews under the view, in order. */
	private static List<String> texts(View view)
	{
		List<String> all = new ArrayList<>();
		if (view instanceof TextView)
			all.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return all;
	}

	@Test
	public void beginnerLessonAnsweredShowsServerScore()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctMVD);
		LinearLayout list = main.findViewById(R.id.ct_list_mvd);
		AppRun.waitUntil(() -> list.getChildCount() > 0);
		assertEquals("Saying hello and introducing yourself", text(list.getChildAt(0), R.id.text_news_item_subject));

		list.getChildAt(0).performClick();
		Activity lesson = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(MVDActivity.class, lesson.getClass());
		AppRun.waitUntil(() -> "1/3".equals(text(lesson, R.id.nav_num)));
		assertEquals("SAYING HELLO", text(lesson, R.id.text_title));
		assertTrue(texts(lesson.findViewById(R.id.ct_content)).contains("Bonjour"));

		lesson.findViewById(R.id.btn_next).performClick();
		AppRun.waitUntil(() -> "2/3".equals(text(lesson, R.id.nav_num)));
		lesson.findViewById(R.id.btn_next).performClick();
		AppRun.waitUntil(() -> "3/3".equals(text(lesson, R.id.nav_num)));

		// Second choice of the first question, a wrong text for the second.
		lesson.findViewById(25010).performClick();
		((EditText) lesson.findViewById(25100)).setText("are");
		lesson.findViewById(R.id.btn_next).performClick();

		AppRun.waitUntil(() -> lesson.findViewById(R.id.your_answer) != null);
		assertEquals("{\"quizzdatauserresponses\":[\"2\",\"are\"]}", lastRequest("mvd_sendquiz").get("quizdata"));
		View first = lesson.findViewById(24999), second = lesson.findViewById(25099);
		assertTrue(text(first, R.id.your_answer).endsWith("Hello"));
		assertEquals(View.GONE, first.findViewById(R.id.correct_answer).getVisibility());
		assertTrue(text(second, R.id.your_answer).endsWith("are"));
		assertTrue(text(second, R.id.correct_answer).endsWith("is"));
		assertEquals(View.VISIBLE, second.findViewById(R.id.correct_answer).getVisibility());
	}
}
