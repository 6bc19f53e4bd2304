/*
 * Shows a report for one booked lesson: a header with the teacher's avatar, name, flag and slot,
 * then a column of titled sections built in code from a Report fetched over the network. onCreate
 * fills the header from the LessonItem passed in the intent, then fetchReport asks the server for
 * that lesson's report. On success updateReport rebuilds the header from the report and rebuilds
 * every section inside ctReport. Tapping a program line with a report fetches that report and
 * redraws the screen in place. Tapping a material either opens NewsItemActivity or closes this
 * screen with a result that names a page for the caller.
 */
package com.braririx.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.LessonItem;
import com.braririx.data.model.LessonMaterials;
import com.braririx.data.model.Report.EvaluationParagraph;
import com.braririx.data.model.Report.Report;
import com.braririx.data.model.Report.ReportEvaluationItem;
import com.braririx.data.model.Report.ReportProgramItem;
import com.braririx.data.model.Report.ReportTodayItem;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.MaterialsListener;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;
import java.util.List;

/**
 * Screen for one lesson report. The loader and ctReport must be bound before any fetch, because
 * fetchReport shows the loader and updateReport fills ctReport.
 */
public class LessonReportActivity extends BaseActivity<DataObject> {
    View trait;
    MaterialsListener materialListener;
    /**
     * Scale type used for both the flag's placeholder and its loaded image.
     */
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    LessonItem lesson;
    /**
     * Report currently on screen; replaced on each successful fetch, including fetches started
     * from program lines.
     */
    private Report report;
    private LinearLayout ctReport;
    private RelativeLayout loader;
    private boolean lockAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lessons_report);
        // The content view is set before the base class's onCreate runs, so the layout's views
        // already exist from the first line after it.
        super.onCreate(savedInstanceState);
        setTitle(Utils.capitalize(Support.getText(this, "interface.mybooking_rapport", R.string.KEY_TITLE_MYBOOKINGS_RAPPORT)));

        // The loader and containers are bound first because updateUI and fetchReport use them
        // right away.
        setupLoader();
        bindUI();

        // The activity must be started with a "lesson" extra holding a LessonItem; without extras
        // this line throws.
        lesson = (LessonItem) getIntent().getExtras().get("lesson");
        // The header is filled from the intent's lesson at once, so it shows something while the
        // report loads; updateLesson later overwrites it from the report.
        updateUI();
        fetchReport(lesson.getIdCours());
    }


    public void setMaterialListener(MaterialsListener materialListener) {
        this.materialListener = materialListener;
    }

    private void bindUI() {
        trait = findViewById(R.id.trait);
        ctReport = findViewById(R.id.ctReport);

        int p = Utils.percentWidthToPixels(this, 6.9);
        ctReport.setPadding(p, 0, p, 0);
    }

    private void updateUI() {
        if (lesson != null) {
            SimpleDraweeView avatar = findViewById(R.id.avatar);
            FontTextView firstname = findViewById(R.id.firstname);
            FontTextView date = findViewById(R.id.date);
            SimpleDraweeView flag = findViewById(R.id.flag);

            // handle flag configuration
            if (flag != null) {
                GenericDraweeHierarchy flagHierarchy = flag.getHierarchy();

                if (flagHierarchy != null) {
                    flagHierarchy.setPlaceholderImage(Utils.d(this, R.drawable.flag), draweeScale);
                    flagHierarchy.setActualImageScaleType(draweeScale);

                    RoundingParams roundingParams = new RoundingParams();
                    // A large corner radius makes every corner of the flag fully round.
                    roundingParams.setCornersRadius(300f);
                    flagHierarchy.setRoundingParams(roundingParams);
                }
            }

            // create uri of the avatar
            Uri uAvatar = lesson.getTeacher_pic() != null ? Uri.parse(lesson.getTeacher_pic()) : null;
            // With no picture URL the avatar keeps whatever the layout or placeholder gives it.
            if (uAvatar != null) avatar.setImageURI(uAvatar);

            String f = lesson.getTeacher_firstname();
            // Any lesson type other than 1 gets the localized masterclass label in front of the
            // name, e.g. type 2 gives "<Masterclass label> - <first name>", while type 1 shows the
            // first name alone.
            String text = lesson.getType_id() != 1 ? String.format("%s - %s", Utils.firstUCase(Support.getText(this, "interface.mybooking_masterclass", R.string.KEY_TITLE_MYBOOKINGS_MASTERCLASS)), f) : f;
            firstname.setText(text);
            date.setText(Utils.stringForMyBooking(this, Utils.critDateFor(lesson.getDate()), lesson.getSlot()));

            // An empty flag string gives no URI, and the flag is then hidden but still takes up
            // its space (INVISIBLE, not GONE).
            Uri flagUri = lesson.getFlag().isEmpty() ? null : Uri.parse(lesson.getFlag());
            if (flagUri != null) flag.setImageURI(flagUri);
            flag.setVisibility(flagUri == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Refreshes the same header views as updateUI, but from the fetched report's teacher, date and
     * slot. The report's teacher is used unguarded after the avatar step, so a report must carry
     * one.
     */
    private void updateLesson(Report lesson) {
        if (lesson != null) {
            SimpleDraweeView avatar = findViewById(R.id.avatar);
            FontTextView firstname = findViewById(R.id.firstname);
            FontTextView date = findViewById(R.id.date);
            SimpleDraweeView flag = findViewById(R.id.flag);

            // handle flag configuration
            if (flag != null) {
                GenericDraweeHierarchy flagHierarchy = flag.getHierarchy();

                if (flagHierarchy != null) {
                    flagHierarchy.setPlaceholderImage(Utils.d(this, R.drawable.flag), draweeScale);
                    flagHierarchy.setActualImageScaleType(draweeScale);

                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setCornersRadius(300f);
                    flagHierarchy.setRoundingParams(roundingParams);
                }
            }

            // create uri of the avatar
            Uri uAvatar = lesson.getTeacher() != null && lesson.getTeacher().getAvatar() != null ? Uri.parse(lesson.getTeacher().getAvatar()) : null;
            if (uAvatar != null) avatar.setImageURI(uAvatar);

            firstname.setText(lesson.getTeacher().getFirstname());

            // The date is only replaced when both date and slot are present; otherwise the text
            // set earlier stays.
            if (lesson.getDate() != null && lesson.getSlot() != null)
                date.setText(Utils.stringForMyBooking(this, lesson.getDate(), lesson.getSlot()));

            Uri flagUri = lesson.getTeacher().getFlag().isEmpty() ? null : Uri.parse(lesson.getTeacher().getFlag());
            if (flagUri != null) flag.setImageURI(flagUri);
            flag.setVisibility(flagUri != null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateReport(Report report) {
        this.report = report;

        updateLesson(this.report);
        // Old sections are cleared first, so a fetch started from a program line replaces the page
        // instead of adding to it.
        ctReport.removeAllViews();

        // Sections are added in a fixed order: level, today, homework, program, background. A list
        // section appears only when its list is non-null and non-empty, and the background section
        // only when its text is non-null.
        if (this.report.getEvaluation() != null && this.report.getEvaluation().size() > 0) {
            View level = addLevel(this.report.getEvaluation());
            // The level section reuses the "today" icon.
            LinearLayout a = createContainer(R.drawable.report_today, Support.getText(this, "interface.cours_tel_report_level", R.string.KEY_TITLE_REPORT_TITLE_LEVEL), level);
            ctReport.addView(a);
        }

        if (this.report.getToday() != null && this.report.getToday().size() > 0) {
            View today = addToday(this.report.getToday());
            LinearLayout a = createContainer(R.drawable.report_today, Support.getText(this, "interface.cours_tel_report_today", R.string.KEY_TITLE_REPORT_TITLE_TODAY), today);
            ctReport.addView(a);
        }

        if (this.report.getHomework() != null && this.report.getHomework().size() > 0) {
            View home = addHomework(this.report.getHomework(), this.report.getHomeWorkText());
            LinearLayout a = createContainer(R.drawable.report_homework, Support.getText(this, "interface.cours_tel_report_homework", R.string.KEY_TITLE_REPORT_TITLE_HOMEWORK), home);
            ctReport.addView(a);
        }

        if (this.report.getProgram() != null && this.report.getProgram().size() > 0) {
            View pro = addProgram(this.report.getProgram());
            LinearLayout a = createContainer(R.drawable.report_program, Support.getText(this, "interface.cours_tel_report_program", R.string.KEY_TITLE_REPORT_TITLE_PROGRAM), pro);
            ctReport.addView(a);
        }

        if (this.report.getBackground() != null) {
            View bg = addBackground(this.report.getBackground(), ctReport);
            LinearLayout a = createContainer(R.drawable.report_background, Support.getText(this, "interface.cours_tel_report_background", R.string.KEY_TITLE_REPORT_TITLE_BACKGROUND), bg);
            ctReport.addView(a);
        }
    }

    /**
     * Wraps one section's content in the shared framed layout with an icon and a title. Inflating
     * with ctReport as parent but not attaching gives correctly typed layout params, and the
     * caller adds the frame.
     */
    private LinearLayout createContainer(int icon, String title, View content) {
        LinearLayout a = (LinearLayout) getLayoutInflater().inflate(R.layout.view_cadre_report, ctReport, false);
        ImageView ivIcon = a.findViewById(R.id.icone);

        if (ivIcon != null) ivIcon.setImageDrawable(Utils.d(this, icon));

        FontTextView tvTitle = a.findViewById(R.id.title);
        if (tvTitle != null) tvTitle.setText(title);

        LinearLayout ctContent = a.findViewById(R.id.content);

        if (ctContent != null)
            ctContent.addView(content);

        // These params replace the inflated ones so every frame fills the width and wraps its
        // height.
        a.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return a;
    }

    /**
     * Builds a vertical list with one evaluation line per item. One params object is shared by the
     * list and all its lines, so the bottom margin set in the loop applies to each of them.
     */
    private View addLevel(List<ReportEvaluationItem> list) {
        LinearLayout a = new LinearLayout(this);
        a.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        a.setLayoutParams(p);

        int index = 0;

        for (ReportEvaluationItem lesson : list) {
            View aa = createLevelLine(lesson, a);

            // index always stays below list.size() inside the loop, so every line gets the bottom
            // margin, the last one included.
            if (index < list.size()) {
                p.setMargins(0, 0, 0, Utils.dimPx(this, R.dimen._10sdp));
            }

            aa.setLayoutParams(p);
            a.addView(aa);
            index++;
        }

        return a;
    }

    /**
     * Inflates one evaluation row. It shows the title, the score to one decimal place and a
     * completion bar. If there are paragraphs, the row is clickable and expands to show them; an
     * optional text block is shown below.
     */
    private View createLevelLine(final ReportEvaluationItem item, LinearLayout parent) {
        final ConstraintLayout a = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_report_level_line, parent, false);

        FontTextView title = a.findViewById(R.id.title);
        if (title != null) title.setText(item.getTitle());

        FontTextView step = a.findViewById(R.id.step);
        // "%.1f" rounds the note, e.g. 3.46 shows as "3.5", using the device locale's decimal
        // separator.
        if (step != null) step.setText(String.format("%.1f", item.getScore().getNote()));

        View dg = a.findViewById(R.id.completion);

        if (dg != null) {
            ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) dg.getLayoutParams();
            // The bar's width is a fraction of the parent scaled by 0.87, so a completion of 0.5
            // gives 0.435 of the width and 1 gives 87%. The params are changed in place before the
            // first layout, so no setLayoutParams call is needed.
            p.matchConstraintPercentWidth = ((float) item.getScore().getCompletion()) * .87f;
        }

        ImageView ivOpener = a.findViewById(R.id.ivOpener);
        // The opener arrow is hidden when there are no paragraphs, matching the rows that get no
        // click listener.
        if (ivOpener != null && item.getParagraphs() == null) ivOpener.setVisibility(View.GONE);

        LinearLayout ctParagraph = a.findViewById(R.id.ctParagraphs);

        if (item.getParagraphs() != null && ctParagraph != null) {
            a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility is read before toggling, so the arrow drawable is chosen from the
                    // state the section is leaving.
                    int vis = ctParagraph.getVisibility();

                    if (ivOpener != null)
                        ivOpener.setImageDrawable(Utils.d(getBaseContext(), vis == View.VISIBLE ? R.drawable.report_toggle_on : R.drawable.report_toogle_off));

                    if (vis != View.VISIBLE) {
                        ctParagraph.setVisibility(View.VISIBLE);
                    } else {
                        ctParagraph.setVisibility(View.GONE);
                    }
                }
            });

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int index = 0;
            for (EvaluationParagraph mat : item.getParagraphs()) {
                View aa = createLevelParagraph(mat, ctParagraph);

                // As in addLevel, this check holds for every paragraph, so each one gets the
                // bottom margin from the shared params.
                if (index < item.getParagraphs().size()) {
                    p.setMargins(0, 0, 0, Utils.dimPx(this, R.dimen._10sdp));
                }

                aa.setLayoutParams(p);
                ctParagraph.addView(aa);
                index++;
            }
        }

        LinearLayout ctText = a.findViewById(R.id.ctText);
        FontTextView text = a.findViewById(R.id.text);

        // The text block's visibility is changed only when there is text, so rows without text
        // keep whatever visibility the layout gives them.
        if (item.getText() != null && ctText != null && text != null) {
            ctText.setVisibility(View.VISIBLE);
            text.setText(item.getText());
        }

        return a;
    }

    /**
     * Inflates one paragraph row; its second field shows the paragraph's value in the view with id
     * date.
     */
    private View createLevelParagraph(final EvaluationParagraph item, LinearLayout parent) {
        final ConstraintLayout a = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_report_level_paragraph, parent, false);

        FontTextView title = a.findViewById(R.id.title);
        if (title != null) title.setText(item.getTitle());

        FontTextView date = a.findViewById(R.id.date);
        if (date != null) date.setText(item.getValue());

        return a;
    }

    /**
     * Same list pattern as addLevel, with one "today" line per item and the shared params carrying
     * the bottom margin.
     */
    private View addToday(List<ReportTodayItem> list) {
        LinearLayout a = new LinearLayout(this);
        a.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        a.setLayoutParams(p);

        int index = 0;

        for (ReportTodayItem lesson : list) {
            View aa = createTodayLine(lesson, a);

            if (index < list.size()) {
                p.setMargins(0, 0, 0, Utils.dimPx(this, R.dimen._10sdp));
            }

            aa.setLayoutParams(p);
            a.addView(aa);
            index++;
        }

        return a;
    }

    /**
     * One "today" row with title and value, plus its links. Each link is drawn with
     * createHomeworkLine, so tapping a link acts exactly like tapping a homework material.
     */
    private View createTodayLine(final ReportTodayItem item, LinearLayout parent) {
        final ConstraintLayout a = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_report_today_line, parent, false);

        FontTextView title = a.findViewById(R.id.title);
        if (title != null) title.setText(item.getTitle());

        FontTextView date = a.findViewById(R.id.date);
        if (date != null) date.setText(item.getValue());

        LinearLayout ctLinks = a.findViewById(R.id.ctLinks);

        if (ctLinks != null && item.getLinks() != null) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (LessonMaterials mat : item.getLinks()) {
                View aa = createHomeworkLine(mat, ctLinks);

                // Inside the loop the list always has at least one item, so every link gets the
                // margin.
                if (item.getLinks().size() > 0) {
                    p.setMargins(0, 0, 0, Utils.dimPx(this, R.dimen._10sdp));
                }

                aa.setLayoutParams(p);
                ctLinks.addView(aa);
            }
        }

        return a;
    }

    /**
     * Homework section: an optional free text comes first, drawn with the background layout,
     * followed by one clickable line per material. An empty or null text adds no block.
     */
    private View addHomework(List<LessonMaterials> list, String text) {
        LinearLayout a = new LinearLayout(this);
        a.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        a.setLayoutParams(p);

        if (text != null && text.length() > 0) {
            a.addView(addBackground(text, a));
        }

        int index = 0;

        for (LessonMaterials mat : list) {
            View aa = createHomeworkLine(mat, a);

            if (index < list.size()) {
                p.setMargins(0, 0, 0, Utils.dimPx(this, R.dimen._10sdp));
            }

            aa.setLayoutParams(p);
            a.addView(aa);
            index++;
        }

        return a;
    }

    /**
     * One clickable material row. Its icon holder is a square 9.33% of the screen width, tinted
     * green, and tapping the row goes to actionHomework.
     */
    private View createHomeworkLine(final LessonMaterials item, LinearLayout parent) {
        ConstraintLayout a = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_report_homework_line, parent, false);

        View iv = a.findViewById(R.id.ctIv);

        if (iv != null) {
            int d = Utils.percentWidthToPixels(this, 9.33);
            ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) iv.getLayoutParams();

            if (iv != null) {
                p.width = d;
                p.height = d;
                // The tint only applies when the holder's background is a GradientDrawable;
                // roundViewWithColor ignores any other background.
                roundViewWithColor(iv, R.color.GREEN);
            }
        }

        FontTextView title = a.findViewById(R.id.title);
        if (title != null) title.setText(item.getTitle());

        FontTextView date = a.findViewById(R.id.date);
        if (date != null) date.setText(item.getDescription());

        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHomework(item);
            }
        });

        return a;
    }

    /**
     * Routes a tapped material by its type. Types 1 and 12 open NewsItemActivity on top of this
     * screen, with media type 3 flagged as video. Types 6 to 11 close this screen through goTo
     * with a page constant and arguments. Any other type does nothing. Where getLink() is compared
     * with "", it must be non-null.
     */
    private void actionHomework(LessonMaterials item) {
        Bundle b = new Bundle();

        switch (item.getType()) {
            case 1: {
                boolean ifVideo = item.getTypeMedia() == 3;
                Intent a = new Intent(this, NewsItemActivity.class);
                a.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, item.getId());
                a.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, ifVideo);
                startActivity(a);
                break;
            }

            case 6: {
                // For business skills the link holds a topic name, which getBsTopicIdSwitch turns
                // into a "cat" number; parentId, if any, is passed as "subpage".
                if (!item.getLink().equalsIgnoreCase(""))
                    b.putLong("cat", getBsTopicIdSwitch(item.getLink()));

                b.putLong("id", item.getId());

                if (item.getParentId() != null)
                    b.putString("subpage", item.getParentId());

                goTo(MainActivity.MATERIAL_BUSINESSSKILL, b);
                break;
            }

            case 7: {
                goTo(MainActivity.MATERIAL_PRONONCIATION, new Bundle());
                break;
            }

            case 8: {
                if (!item.getLink().equalsIgnoreCase(""))
                    b.putString("subpage", item.getLink());

                b.putLong("id", item.getId());

                // Here parentId must hold a decimal number, or Long.parseLong throws.
                if (item.getParentId() != null)
                    b.putLong("cat", Long.parseLong(item.getParentId()));

                goTo(MainActivity.MATERIAL_GRAMMAR, b);
                break;
            }

            case 9: {
                goTo(MainActivity.MATERIAL_NEWS, new Bundle());
                break;
            }

            // The reverse of the grammar case: parentId goes in as "subpage" and the link must be
            // numeric to become "cat".
            case 10: {
                if (item.getParentId() != null)
                    b.putString("subpage", "" + item.getParentId());

                if (!item.getLink().equalsIgnoreCase(""))
                    b.putLong("cat", Long.parseLong(item.getLink()));

                b.putLong("id", item.getId());

                goTo(MainActivity.MATERIAL_VOC_SPEC, b);
                break;
            }

            case 11: {
                b.putLong("id", item.getId());
                goTo(MainActivity.MATERIAL_VOCABULARY, b);
                break;
            }

            case 12: {
                boolean ifVideo = (item.getTypeMedia() == 3);

                Intent a = new Intent(this, NewsItemActivity.class);
                a.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, item.getId());
                a.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, ifVideo);

                startActivity(a);
                break;
            }
        }
    }

    /**
     * Ends this screen with RESULT_OK and a result intent holding the given arguments plus the
     * "page" key. The starting activity sees it if it started this screen for a result.
     */
    private void goTo(int page, Bundle args) {
        Intent data = new Intent();
        data.putExtras(args);

        data.putExtra("page", page);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Maps a topic name to a category number in two steps. The name is trimmed and lower-cased and
     * matched to 0..5, and that index is then shifted to 1..6. An unknown name leaves -1, which
     * falls to default and, like "telephoning", gives 1. Example: " Meeting" → "meeting" → 1 → 2.
     */
    private int getBsTopicIdSwitch(String nameLink) {
        int result = -1;

        switch (nameLink.trim().toLowerCase()) {
            case "telephoning":
                result = 0;
                break;

            case "meeting":
                result = 1;
                break;

            case "presentations":
                result = 2;
                break;

            case "negotiations":
                result = 3;
                break;

            case "letters":
                result = 4;
                break;

            case "etiquette":
                result = 5;
                break;
        }

        switch (result) {
            case 0:
            default:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            case 4:
                return 5;

            case 5:
                return 6;
        }
    }

    /**
     * Inflates a block that shows one string; it serves both the background section and the
     * homework text.
     */
    private View addBackground(String date, LinearLayout parent) {
        ConstraintLayout a = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_report_background, parent, false);
        FontTextView tvDate = a.findViewById(R.id.date);
        if (tvDate != null) tvDate.setText(date);
        return a;
    }

    /**
     * Program section: the vertical list sits inside a ScrollView. Each line is given p2, which is
     * also the ScrollView's own params object, so the loop's margin lands on the ScrollView as
     * well.
     */
    private View addProgram(List<ReportProgramItem> list) {
        ScrollView s = new ScrollView(this);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        s.setLayoutParams(p2);

        LinearLayout a = new LinearLayout(this);
        a.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        s.addView(a, p);


        int index = 0;

        for (ReportProgramItem lesson : list) {
            View aa = createReportProgramLine(lesson, a);

            if (index < list.size()) {
                p2.setMargins(0, 0, 0, Utils.dimPx(this, R.dimen._10sdp));
            }

            aa.setLayoutParams(p2);
            a.addView(aa);
            index++;
        }

        return s;
    }

    /**
     * One program step row. Colour and markers depend on state: 0 is green, 1 is orange and also
     * shows the current marker and an orange report icon, and any other state is light grey. Rows
     * with a report reload this screen with that lesson's report.
     */
    private View createReportProgramLine(final ReportProgramItem item, LinearLayout parent) {
        ConstraintLayout a = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_report_program_line, parent, false);

        if (item.hasReport()) {
            a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchReport(item.getCours().getIdCours());
                }
            });
        }

        View step = a.findViewById(R.id.cadreStep);

        if (step != null) {
            step.getBackground().setColorFilter(Utils.c(this, item.getState() == 0 ? R.color.GREEN : item.getState() == 1 ? R.color.ORANGE : R.color.LIGHT_GREY), PorterDuff.Mode.SRC_ATOP);
        }

        FontTextView tvStep = a.findViewById(R.id.step);

        if (tvStep != null) {
            // "%02d" zero-pads the step, e.g. 3 shows as "03" and 12 as "12".
            tvStep.setText(String.format("%02d", item.getStep()));
        }

        ImageView ivCurrent = a.findViewById(R.id.ic_current);

        if (ivCurrent != null && item.getState() == 1) {
            ivCurrent.setVisibility(View.VISIBLE);
        }

        ImageView ivReport = a.findViewById(R.id.report);

        if (ivReport != null && item.getState() == 1) {
            ivReport.setVisibility(View.VISIBLE);
            ivReport.setColorFilter(ivReport.getContext().getResources().getColor(R.color.ORANGE), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        FontTextView title = a.findViewById(R.id.title);

        if (title != null) {
            title.setText(item.getTitle());
        }

        FontTextView date = a.findViewById(R.id.date);

        if (date != null) {
            // A step with no lesson attached shows the localized "not booked" text instead of a
            // date.
            if (item.getCours() == null) {
                date.setText(Support.getText(this, "interface.cours_tel_report_not_booked", R.string.KEY_TITLE_REPORT_NOT_BOOKED));
            } else {
                date.setText(Utils.stringForMyBookingDate(this, Utils.critDateFor(item.getCours().getDate())));
            }
        }
        return a;
    }

    /**
     * Sets a fill colour on the view's background. A background that is not a GradientDrawable, or
     * is null, throws inside the try and leaves the view as it was.
     */
    private void roundViewWithColor(View view, int color) {
        try {
            GradientDrawable shape = (GradientDrawable) view.getBackground();
            shape.setColor(Utils.c(this, color));
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests the report for one lesson id under the "idcours" key and shows the loader while the
     * request runs. Any exception while setting up the request is swallowed, and no request is
     * made when getApplication() returns null.
     */
    private void fetchReport(long id) {
        try {
            HashMap<String, Object> a = new HashMap<>();
            a.put("idcours", id);

            loaderVisibility(View.VISIBLE);

            // The outer instance is captured here so the error handler inside the anonymous
            // callback gets the activity, not the callback.
            LessonReportActivity sThis = this;

            if (getApplication() != null)
                new SevenAPI(((Application) getApplication()), "cours_tel_lesson_report", a, null, new CallbackInterface() {
                    @Override
                    public void onSuccess(DataObject object) {
                        // The success path moves to the UI thread before touching views. The
                        // object must be a Report, or the cast throws.
                        runOnUiThread(() -> {
                            loaderVisibility(View.GONE);
                            updateReport((Report) object);
                        });
                    }

                    @Override
                    public void onFailure(DataError error) {
                        // loaderVisibility posts to the UI thread itself, so this is fine from any
                        // thread; the error handler is called on the callback's own thread.
                        loaderVisibility(View.GONE);

                        Utils.defaultErrorHandler(sThis, error);
                    }
                }).getReq();
        } catch (Exception ignored) {
        }
    }

    /**
     * The loader starts hidden and is shown only by fetchReport.
     */
    private void setupLoader() {
        loader = findViewById(R.id.loader);

        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the loader and its spinner together. The change is posted with runOnUiThread,
     * so network callbacks can call this from any thread.
     */
    private void loaderVisibility(int v) {
        try {
            if (loader != null)
                runOnUiThread(() -> {
                    ProgressBar pr = loader.findViewById(R.id.view_spinner);
                    if (pr != null) pr.setVisibility(v);
                    loader.setVisibility(v);
                });
        } catch (Exception ignored) {
        }
    }
}
