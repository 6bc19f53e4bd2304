/*
 * Lists grammar lessons from a GrammarFeed and routes taps to lesson, quiz, detail and news
 * screens. loadData requests the main lesson feed while grammarItem is null, and the detailed feed
 * for that item's lesson otherwise. updateView either fills the header texts and the list or, when
 * a detailed feed arrives, hands it to checkParamsCoaching. Each row's four image buttons carry
 * the lesson id in their tag and call grammarListener, which resolves the id against getData()
 * before it starts an activity or shows a dialog. checkParamsCoaching uses the inherited subpage,
 * cat and id values to open a target screen automatically, and calls clearParamsCoaching once it
 * does.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.DataProvider;
import com.braririx.data.model.GrammarFeed;
import com.braririx.data.model.GrammarItem;
import com.braririx.data.model.MainLessonItem;
import com.braririx.ui.base.BaseDialogFragment;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.ExpandableHeightListView;
import com.squareup.picasso.Picasso;

public class GrammarMainLessonFragment extends BaseFragment<GrammarFeed> {

    boolean isFirstStart = true;
    @Override
    public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
        // grammarItem acts as the mode switch: only checkParamsCoaching's DETAIL path sets it, so
        // in every other case the main lesson list is requested. Always returns true.
        if(grammarItem == null) {
            dataProvider.requestGrammarMainLesson(callback);
        }else{
            dataProvider.requestGrammarDetailedLesson(grammarItem.getLessonid(), callback);
        }
        return true;
    }

    private GrammarItem grammarItem = null;

    @Override
    public void updateView(GrammarFeed feed) {

        // A null feed, or a main-list feed with no title, is ignored, so the views keep their
        // previous contents.
        if (feed == null)
            return;

        if (grammarItem == null && feed.getTitle() == null)
            return;

        // Main-list mode fills the rows and headers, then runs checkParamsCoaching without a feed,
        // so a pending DETAIL, EXERCISE or COURS target is searched among the list items just set.
        if (grammarItem == null) {
            listAdapter.setItems(feed.getItems());

            // Title and presentation are HTML strings rendered through Html.fromHtml, while the
            // four column labels are capitalized with Utils.
            title_grammar_feed_header.setText(Html.fromHtml(feed.getTitle()));
            text_grammar_feed_header.setText(Html.fromHtml(feed.getPresentation()));

            text_grammar_item_main_lesson.setText(Utils.capitalize(feed.getCours()));
            text_grammar_item_detailed_lesson.setText(Utils.capitalize(feed.getDetails()));
            text_grammar_item_test.setText(Utils.capitalize(Support.getText(getActivity(), "interface.test", R.string.empty)));
            text_grammar_item_quiz.setText(Utils.capitalize(Support.getText(getActivity(), "interface.quiz", R.string.empty)));


            text_valid_grammar.setText(feed.getGrammarvalidtext());
            text_not_valid_grammar.setText(feed.getGrammarnotvalidtext());

            checkParamsCoaching(null);

        }else{
            // Detailed-lesson mode: this feed answers the request made for grammarItem, so only
            // the coaching step uses it and the list stays unchanged.
            checkParamsCoaching(feed);
        }


    }

    /**
     * Opens GrammarItemActivity for the item, with isQuiz choosing quiz or lesson mode. A null
     * item, which findById can return, is ignored.
     */
    private void onItemClick(GrammarItem item, boolean isQuiz) {
        if (item != null) {
            Intent intent = new Intent(getActivity(), GrammarItemActivity.class);
            intent.putExtra(GrammarItemActivity.EXTRA_GRAMMAR_ITEM, item);
            intent.putExtra(GrammarItemActivity.EXTRA_STRING_GRAMMAR_ITEM_ICON, item.getLessonicon());
            intent.putExtra(GrammarItemActivity.EXTRA_LONG_GRAMMAR_ITEM_ID, item.getLessonid());
            intent.putExtra(GrammarItemActivity.EXTRA_BOOLEAN_IS_QUIZ, isQuiz);

            startActivity(intent);
        }
    }

    /**
     * Binds one list row: createForView builds a fresh holder from the row's views, and update
     * rebinds that holder for each position.
     */
    private class GrammarFeedItemViewHolder implements IViewHolder<GrammarItem> {

        TextView textTitle;
        CachedImageView imageThumbnail;
        ImageView imageMainLesson;
        ImageView imageDetailedLesson;
        CachedImageView imageTest;
        ImageView imageQuiz;

        @Override
        public IViewHolder<GrammarItem> createForView(View view) {
            GrammarFeedItemViewHolder holder = new GrammarFeedItemViewHolder();

            holder.textTitle = (TextView) view.findViewById(R.id.text_grammar_item_title);
            holder.imageThumbnail = (CachedImageView) view.findViewById(R.id.image_grammar_item_thumb);

            holder.imageMainLesson = (CachedImageView) view.findViewById(R.id.image_grammar_item_main_lesson);
            holder.imageDetailedLesson = (CachedImageView) view.findViewById(R.id.image_grammar_item_detailed_lesson);
            holder.imageTest = (CachedImageView) view.findViewById(R.id.image_grammar_item_test);
            holder.imageQuiz = (CachedImageView) view.findViewById(R.id.image_grammar_item_quiz);

            return holder;
        }

        @Override
        public void update(GrammarItem item, int position) {
            // Each button's tag holds the lesson id, and the listeners read it back with a long
            // cast, so a recycled row clicks through to the item it last displayed. The listeners
            // are replaced on every bind.
            imageMainLesson.setTag(item.getLessonid());
            imageMainLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grammarListener.onMainLessonClicked((long)v.getTag());
                }
            });
            imageDetailedLesson.setTag(item.getLessonid());
            imageDetailedLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grammarListener.onDetailedLessonClicked((long) v.getTag());
                }
            });
            imageTest.setTag(item.getLessonid());
            imageTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grammarListener.onTestClicked((long) v.getTag());
                }
            });
            imageQuiz.setTag(item.getLessonid());
            imageQuiz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grammarListener.onQuizClicked((long) v.getTag());
                }
            });

            textTitle.setText(item.getLessontitle());
            Picasso.with(getActivity()).load(item.getLessonicon()).into(imageThumbnail);

            // Only MainLessonItem rows change icons. The quiz pin is green when the main lesson is
            // valid and blue otherwise, and the test icon shows whether a newsfeed id above 0 is
            // linked, the same condition that onTestClicked checks.
            if (item instanceof MainLessonItem){
                if (((MainLessonItem) item).isMainlessonvalid())
                    imageQuiz.setImageResource(R.drawable.test_pin_green);
                else
                    imageQuiz.setImageResource(R.drawable.test_pin_blue);

                if (item.getNewsfeedid() > 0L)
                    imageTest.setImageResource(R.drawable.ic_g_pelle);
                else
                    imageTest.setImageResource(R.drawable.ic_naudio1);

            }
        }
    }

    private SimpleListAdapter<GrammarItem> listAdapter;

    private void setupList(View view) {

        listAdapter = new SimpleListAdapter<GrammarItem>(getActivity(), R.layout.list_item_grammar_main, new GrammarFeedItemViewHolder());

        ExpandableHeightListView listView = (ExpandableHeightListView) view.findViewById(R.id.list_grammar_feed);
        listView.setExpanded(true);
        listView.setAdapter(listAdapter);
        // Tapping the row itself, rather than one of its buttons, opens the lesson in non-quiz
        // mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                GrammarItem item = (GrammarItem)listAdapter.getItem(position);
                GrammarMainLessonFragment.this.onItemClick(item, false);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every header, label and status view is looked up once here. updateView writes into these
        // views and the list adapter, so it must not run before this.
        View view = inflater.inflate(R.layout.fragment_grammar_main_list, container, false);

        root = (ScrollView) view.findViewById(R.id.root);

        title_grammar_feed_header = (TextView) view.findViewById(R.id.title_grammar_feed_header);
        text_grammar_feed_header = (TextView) view.findViewById(R.id.text_grammar_feed_header);

        text_grammar_item_main_lesson = (TextView) view.findViewById(R.id.text_grammar_item_main_lesson);
        text_grammar_item_detailed_lesson = (TextView) view.findViewById(R.id.text_grammar_item_detailed_lesson);
        text_grammar_item_test = (TextView) view.findViewById(R.id.text_grammar_item_test);
        text_grammar_item_quiz = (TextView) view.findViewById(R.id.text_grammar_item_quiz);

        text_valid_grammar = (TextView) view.findViewById(R.id.text_valid_grammar);
        text_not_valid_grammar = (TextView) view.findViewById(R.id.text_not_valid_grammar);

        image_valid_grammar = (CachedImageView) view.findViewById(R.id.image_valid_grammar);
        image_not_valid_grammar = (CachedImageView) view.findViewById(R.id.image_not_valid_grammar);

        setupList(view);

        // Scrolls root to the top on each global layout pass until the first one that shows the
        // list's items; the listener then removes itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listAdapter.getCount() > 0)
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                root.fullScroll(View.FOCUS_UP);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void updateTranslations(TextService textService) {

    }

    /**
     * Row buttons report only a lesson id, and each handler looks the item up in the current data.
     */
    private interface IGrammarClickListener {
        void onMainLessonClicked(long id);
        void onDetailedLessonClicked(long id);
        void onTestClicked(long id);
        void onQuizClicked(long id);
    }

    private ScrollView root;
    private TextView title_grammar_feed_header;
    private TextView text_grammar_feed_header;

    private TextView text_grammar_item_main_lesson;
    private TextView text_grammar_item_detailed_lesson;
    private TextView text_grammar_item_test;
    private TextView text_grammar_item_quiz;

    private TextView text_valid_grammar;
    private TextView text_not_valid_grammar;

    private CachedImageView image_valid_grammar;
    private CachedImageView image_not_valid_grammar;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private IGrammarClickListener grammarListener = new IGrammarClickListener() {
        @Override
        public void onMainLessonClicked(long id) {
            // A null result is passed on to onItemClick, which then does nothing.
            GrammarItem grammarItem = getData().findById(id);
            onItemClick(grammarItem, false);
        }

        @Override
        public void onDetailedLessonClicked(long id) {
            GrammarItem grammarItem = getData().findById(id);
            // When the id is not in the current data, the host activity reloads instead of the
            // dialog opening.
            if (grammarItem == null){
                ((MainActivity)getActivity()).loadData();
                return;
            }
            // The dialog receives the item under the mainlesson key and is registered with the
            // host activity, and then the activity reloads data. The casts require the host to be
            // MainActivity.
            BaseDialogFragment<GrammarFeed> dialog = new GrammarDetailedLessonFragment();
            Bundle args = new Bundle();
            args.putSerializable("mainlesson", grammarItem);
            dialog.setArguments(args);
            dialog.show(getActivity().getSupportFragmentManager(), "GrammarDetailedLessonFragment");
            ((MainActivity) getActivity()).setDialogFragment(dialog);
            ((MainActivity)getActivity()).loadData();
        }

        @Override
        public void onTestClicked(long id) {
            GrammarItem grammarItem = getData().findById(id);
            // Only items with a newsfeed id above 0 open anything. The content type, compared
            // case-insensitively with video, decides the news screen's video flag.
            if (grammarItem != null && grammarItem.getNewsfeedid() > 0L){


                boolean isVideo = grammarItem.getContentType().equalsIgnoreCase("video");

                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, grammarItem.getNewsfeedid());
                intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
                startActivity(intent);
            }
        }

        @Override
        public void onQuizClicked(long id) {
            GrammarItem grammarItem = getData().findById(id);
            // Same lookup as the main lesson button, but it opens in quiz mode.
            onItemClick(grammarItem, true);
        }
    };

    @Override
    public String currentPageName() {
        return "grammar";
    }


    /**
     * Does nothing when subpage is empty. DETAIL runs in two passes: for subpage DETAIL, cat 3 and
     * id 12, the first call, made right after the list is filled, finds list lesson 3, stores it
     * in grammarItem and requests its detailed feed. When that feed arrives, the second call
     * resets grammarItem and opens lesson 12 from it. EXERCISE and COURS open the list lesson
     * matching id directly, as quiz or lesson respectively.
     */
    private void checkParamsCoaching(GrammarFeed feed){
        if (Utils.isEmpty(subpage))
            return;

        if (cat > 0 && id >0 && subpage.equalsIgnoreCase("DETAIL")){
            if (grammarItem == null){
                for (GrammarItem item: listAdapter.getItems()){
                    if (item.getLessonid() == cat){
                        grammarItem = item;
                        // Storing grammarItem before loadData makes loadData request the detailed
                        // lesson for it, using the provider and callback obtained from Support.
                        loadData(Support.getDataProvider(getActivity()), Support.getDataProviderCallback(getActivity()));
                    }
                }

            }else{
                // grammarItem is reset first, so the next feed is treated as the main list again
                // even when nothing in this feed matches. clearParamsCoaching runs only on a
                // match.
                grammarItem = null;
                if (feed != null){
                    for(GrammarItem item: feed.getItems()){
                        if (item.getLessonid() == id){

                            clearParamsCoaching();
                            Intent intent = new Intent(getActivity(), GrammarItemActivity.class);
                            intent.putExtra(GrammarItemActivity.EXTRA_GRAMMAR_ITEM, item);
                            intent.putExtra(GrammarItemActivity.EXTRA_STRING_GRAMMAR_ITEM_ICON, item.getLessonicon());
                            intent.putExtra(GrammarItemActivity.EXTRA_LONG_GRAMMAR_ITEM_ID, item.getLessonid());
                            intent.putExtra(GrammarItemActivity.EXTRA_BOOLEAN_IS_QUIZ, false);
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }
        }else if (id > 0 && subpage.equalsIgnoreCase("EXERCISE")){

            // EXERCISE opens the matching list lesson in quiz mode. It relies on the list that
            // updateView has already filled, and nothing happens when no lesson matches.
            for (GrammarItem item: listAdapter.getItems()){
                if (item.getLessonid() == id) {
                    clearParamsCoaching();
                    onItemClick(item, true);
                    return;
                }
            }
        }else if (id > 0 && subpage.equalsIgnoreCase("COURS")){
            // COURS does the same lookup but opens the lesson itself instead of the quiz.
            for (GrammarItem item: listAdapter.getItems()){
                if (item.getLessonid() == id) {
                    clearParamsCoaching();
                    onItemClick(item, false);
                    return;
                }
            }
        }

    }

}
