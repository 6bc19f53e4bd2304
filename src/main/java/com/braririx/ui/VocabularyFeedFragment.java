/*
 * Shows the vocabulary categories as one scrolling list, grouped under section headers, below a
 * header with title, intro and validity legend texts. loadData asks the provider for the category
 * list. updateView then fills the header, rebuilds the flat row list from the groups and items,
 * and may open a category named by the inherited id field. Row taps and page icon taps end in
 * onItemClick, which starts VocabularyCategoryItemActivity with category, page and group ids. Quiz
 * pin taps go through gotoTest to the vocabulary quiz.
 */
package com.braririx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.data.DataProvider;
import com.braririx.data.model.VocabularyCategoryItem;
import com.braririx.data.model.VocabularyCategoryPage;
import com.braririx.data.model.VocabularyFeed;
import com.braririx.data.model.VocabularyGroupItem;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;
import com.braririx.ui.views.ExpandableHeightListView;
import com.braririx.ui.views.FontTextView;

import java.util.ArrayList;

public class VocabularyFeedFragment extends BaseFragment<VocabularyFeed> {

	/**
	 * Created in setupList during onCreateView, so updateView and checkParamsCoaching dereference
	 * it and need the view to exist first.
	 */
	private SimpleListAdapter<VocabularyCategoryItem> listAdapter;
    private ScrollView root;
        
 // @formatter:off
    private CachedImageView icon_valid;
    private CachedImageView icon_not_valid;
    private FontTextView title_feed_header;
    private FontTextView intro_feed_header;
    private FontTextView text_valid;
    private FontTextView text_not_valid;
    // @formatter:on

    private boolean isFirstStart = true;
	/**
	 * Receives taps from the icons inside rows. Category ids arrive from view tags, so the lookups
	 * here depend on the current getData() still holding that id.
	 */
	private IVocabularyClickListener mListener = new IVocabularyClickListener() {


		@Override
		public void onPageClicked(long category_id, long page_id) {
			// The category is found again by id so onItemClick gets its group id and section flag,
			// not just the raw ids.
			onItemClick(getData().findById(category_id), page_id);
			
		}

		@Override
		public void onTestClicked(long  category_id) {
			gotoTest(category_id);
		}
	};
	@Override
	public boolean loadData(final DataProvider provider, final DataProviderCallback callback) {
		// The result reaches the fragment through the callback, not through this return value.
		provider.requestVocabularyCategoryList(callback);
		return true;
	}
 
	@Override
	public void updateTranslations(TextService serviceForTextsData) {

	}
	
	/**
	 * Order matters: checkParamsCoaching scans the adapter's items, so it must run after setItems
	 * has replaced them.
	 */
	@Override
	public void updateView(VocabularyFeed data) {
		super.updateView(data);
		updateHeader();
		this.listAdapter.setItems(prepareCategoryList());
		checkParamsCoaching();
	}
	
	/**
	 * Section rows are header rows with no category behind them, so they open nothing. Other rows
	 * start the category screen with request code 700.
	 */
	private void onItemClick(VocabularyCategoryItem item, long page_id) {
        if (item.isSection()) {
            return;
        } else {
                Intent intent = new Intent(getActivity(), VocabularyCategoryItemActivity.class);
                intent.putExtra(VocabularyTestActivity.EXTRA_LONG_CATEGORY_ID, item.getCategoryid());
                intent.putExtra(VocabularyTestActivity.EXTRA_LONG_PAGE_ID, page_id);
                intent.putExtra(VocabularyTestActivity.EXTRA_LONG_GROUP_ID, item.getCategorygroup());
                startActivityForResult(intent, 700);
        }
    }

    /**
     * The list sits inside the ScrollView and is told to expand before the adapter is attached.
     */
    private void setupList(View root_view) {
        listAdapter = new SimpleListAdapter<VocabularyCategoryItem>(getActivity(), R.layout.list_item_vocabulary_category,
                new VocabularyCategoryItemViewHolder());

        ExpandableHeightListView list = (ExpandableHeightListView) root_view.findViewById(R.id.list_vocab_feed);
        list.setExpanded(true);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VocabularyCategoryItem item = (VocabularyCategoryItem) listAdapter.getItem(position);
                // A plain row tap has no page of its own, so it always opens page 1; the page
                // icons pass their real page number instead.
                VocabularyFeedFragment.this.onItemClick(item, 1);
            }
        });
    }
    
	/**
	 * Joins the two intro texts with a newline. Intro1 "A" and intro2 "B" give "A\nB"; an empty
	 * intro1 gives "B"; a null or empty intro2 leaves intro1 as it is.
	 */
	private void updateHeader() {
        if (getData() != null) {
            title_feed_header.setText(getData().getPagetitle());
            String intro = getData().getIntro1();
            String intro2 = getData().getIntro2();
            if (intro2 != null && intro2.length() > 0) {
                intro = intro.length() > 0 ? intro.concat("\n").concat(intro2) : intro2;
            }
            intro_feed_header.setText(intro);

            text_valid.setText(getData().getCategoryvalidtext());
            text_not_valid.setText(getData().getCategorynotvalidtext());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Header views are kept in fields because updateHeader and the scroll listener use them
		// after onCreateView returns.
		View v= inflater.inflate(R.layout.fragment_vocabulary_category_list, container, false);
		
        root = (ScrollView) v.findViewById(R.id.root);
        icon_valid = (CachedImageView) v.findViewById(R.id.icon_valid);
        icon_not_valid = (CachedImageView) v.findViewById(R.id.icon_not_valid);
        title_feed_header = (FontTextView) v.findViewById(R.id.title_feed_header);
        intro_feed_header = (FontTextView) v.findViewById(R.id.intro_feed_header);
        text_valid = (FontTextView) v.findViewById(R.id.text_valid);
        text_not_valid = (FontTextView) v.findViewById(R.id.text_not_valid);

        setupList(v);
        // Keep the scroll view at the top after each layout pass
        v.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        root.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!isFirstStart) {
            updateView(getData());
        } else {
            isFirstStart = false;
        }
    }

    /**
     * Emits each group as a synthetic section row, followed by the items whose group matches, in
     * their original order. Groups 1 and 2 with items in groups 2, 1, 1 give section 1, item,
     * item, section 2, item. Items whose group matches no group number are left out. Section rows
     * store the group number in their category id.
     */
    private ArrayList<VocabularyCategoryItem> prepareCategoryList() {
        ArrayList<VocabularyCategoryItem> items = new ArrayList<VocabularyCategoryItem>();
        for (VocabularyGroupItem group : getData().getGroups()) {
            VocabularyCategoryItem item = new VocabularyCategoryItem(getData().getCacheContext());
            item.setCategoryid(group.getNumber());
            item.setCategorytitle(group.getTitle());
            item.setIsSection(true);
            items.add(item);
            for (VocabularyCategoryItem feed_item:this.getData().getItems()) {
            	if(feed_item.getCategorygroup() == group.getNumber()){
            		items.add(feed_item);
            	}
            }
        }
        return items;
    }

    /**
     * The instance given to the adapter only serves as a factory with null fields. createForView
     * builds a bound holder per row view, and update runs on that bound holder.
     */
    private class VocabularyCategoryItemViewHolder implements IViewHolder<VocabularyCategoryItem> {
        FontTextView textTitle;
        FontTextView textTitleSection;
        CachedImageView imageThumbnail;
        CachedImageView imageTest;
        RelativeLayout global_ct;
        ImageView image_vocab_page1;
        ImageView image_vocab_page2;
        ImageView image_vocab_page3;
        FontTextView textTest;

        @Override
        public IViewHolder<VocabularyCategoryItem> createForView(View view) {
            VocabularyCategoryItemViewHolder holder = new VocabularyCategoryItemViewHolder();
            holder.global_ct = (RelativeLayout) view.findViewById(R.id.global_ct);
            holder.textTitle = (FontTextView) view.findViewById(R.id.text_vocab_item_title);
            holder.textTitleSection = (FontTextView) view.findViewById(R.id.text_vocab_item_title_section);
            holder.imageThumbnail = (CachedImageView) view.findViewById(R.id.image_vocab_item_thumb);
            holder.image_vocab_page1 = (CachedImageView) view.findViewById(R.id.image_vocab_page1);
            holder.image_vocab_page2 = (CachedImageView) view.findViewById(R.id.image_vocab_page2);
            holder.image_vocab_page3 = (CachedImageView) view.findViewById(R.id.image_vocab_page3);
            holder.imageTest = (CachedImageView) view.findViewById(R.id.image_vocab_item_test);
            holder.textTest = (FontTextView) view.findViewById(R.id.text_vocab_item_test);
            
            return holder;
        }

        @Override
        public void update(VocabularyCategoryItem item, int position) {
        	// Everything optional is hidden or reset first, because a recycled row may last have
        	// shown the other kind of item.
        	image_vocab_page1.setVisibility(View.GONE);
        	image_vocab_page2.setVisibility(View.GONE);
        	image_vocab_page3.setVisibility(View.GONE);

            imageThumbnail.setVisibility(View.GONE);
            imageTest.setVisibility(View.GONE);
            textTest.setVisibility(View.VISIBLE);
            
            int padding_left = getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            int padding_top = getContext().getResources().getDimensionPixelSize(R.dimen.list_margin);
            if (!item.isSection()) {

            	// Category rows use the list margin for top, right and bottom, and the horizontal
            	// margin on the left.
            	global_ct.setPadding(padding_left, padding_top, padding_top, padding_top);
            	// The quiz label shows only on section rows, as a caption above the quiz pins of
            	// the category rows below them.
            	textTest.setVisibility(View.GONE);
           	
            	textTitle.setVisibility(View.VISIBLE);
                textTitleSection.setVisibility(View.GONE);
                // Literal "<br>" markers are removed from category titles; section titles are
                // shown unchanged.
                textTitle.setText(item.getCategorytitle().replaceAll("<br>", ""));
                
                // Page numbers 1, 2 and 3 each light up their own icon; other numbers are ignored,
                // and missing pages keep their icon hidden. The id pair goes in the view tag, and
                // the click handler reads it back at click time, so a recycled row opens its
                // current item.
                for(VocabularyCategoryPage page : item.getCategoryPages()){
                	long id_page[] = {item.getCategoryid() , page.getNumber()};
                	switch( (int) page.getNumber()) {
	                    case 1: 
	                    	image_vocab_page1.setVisibility(View.VISIBLE);

	                    	image_vocab_page1.setImageResource(page.isPagevalid() ? R.drawable.serie_icon_1_valid : R.drawable.serie_icon_1_not_valid);
	                    	image_vocab_page1.setTag(id_page);
	                    	image_vocab_page1.setOnClickListener(new View.OnClickListener() {
	            	             @Override
	            	             public void onClick(View v) {
	            	                 long ids[] = (long[]) v.getTag();
	            	                 mListener.onPageClicked(ids[0], ids[1]);
	            	             }
	            	         });
	                    	break;
	                    case 2: 
	                    	image_vocab_page2.setVisibility(View.VISIBLE);

	                    	image_vocab_page2.setImageResource(page.isPagevalid() ? R.drawable.serie_icon_2_valid : R.drawable.serie_icon_2_not_valid);
	                    	image_vocab_page2.setTag(id_page);
	                    	image_vocab_page2.setOnClickListener(new View.OnClickListener() {
	            	             @Override
	            	             public void onClick(View v) {
	            	                 long ids[] = (long[]) v.getTag();
	            	                 mListener.onPageClicked(ids[0], ids[1]);
	            	             }
	            	         });
	                    	break;
	                    case 3: 
	                    	image_vocab_page3.setVisibility(View.VISIBLE);

	                    	image_vocab_page3.setImageResource(page.isPagevalid() ? R.drawable.serie_icon_3_valid : R.drawable.serie_icon_3_not_valid);
	                    	image_vocab_page3.setTag(id_page);
	                    	image_vocab_page3.setOnClickListener(new View.OnClickListener() {
	            	             @Override
	            	             public void onClick(View v) {
	            	                 long ids[] = (long[]) v.getTag();
	            	                 mListener.onPageClicked(ids[0], ids[1]);
	            	             }
	            	         });
	                    	break;
                	}
                }
                imageTest.setVisibility(View.VISIBLE);
                // Stored as a boxed Long so the click handler can cast the tag back and unbox it.
                imageTest.setTag(Long.valueOf(item.getCategoryid()));
                imageTest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onTestClicked((Long) v.getTag());
                    }
                });
                // A green pin marks a valid category, a blue pin any other.
                if (item.isCategoryvalid())imageTest.setImageResource(R.drawable.test_pin_green);
                else imageTest.setImageResource(R.drawable.test_pin_blue);
                imageThumbnail.setVisibility(View.VISIBLE);
                imageThumbnail.setURL(item.getCacheContext(), item.getCategoryicon());
            } else {
            	// Section rows get a smaller bottom padding and none at top or right.
            	padding_top =  getContext().getResources().getDimensionPixelSize(R.dimen.only_ten_dp);
            	global_ct.setPadding(padding_left, 0, 0, padding_top);
            	textTitle.setVisibility(View.GONE);
                textTitleSection.setVisibility(View.VISIBLE);
                textTitleSection.setText(item.getCategorytitle());
                textTest.setText(Support.getText(getActivity(), "interface.quiz", R.string.quiz));
            }
        }
    }
    /**
     * Callbacks used by the row icons: a page tap carries the category and page numbers, and a
     * quiz tap only the category.
     */
    private interface IVocabularyClickListener {
        void onPageClicked(long category_id, long page_id);

        void onTestClicked(long category_id);
    }
	
    private void gotoTest(long  category_id) {
    	// The category is looked up by id in the current data to get the group passed on to the
    	// quiz.
    	goToQuizzVocabulary(1L, category_id, getData().findById(category_id).getCategorygroup());
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Runs only when the inherited id is positive. Each row whose category id equals it opens on
     * page 1. Section rows carry group numbers as ids, so one can match too, but onItemClick
     * ignores it.
     */
    private void checkParamsCoaching() {
		if(this.id>0){
			for (VocabularyCategoryItem item : this.listAdapter.getItems()){
				if(item.getCategoryid() == this.id){
					clearParamsCoaching();
					onItemClick(item, 1);
				}					
			}
		}
	}
	/**
	 * The fixed name "vocabularycategorylist" identifies this screen to the base class.
	 */
	@Override
	public String currentPageName() {
		return "vocabularycategorylist";
	}
}
