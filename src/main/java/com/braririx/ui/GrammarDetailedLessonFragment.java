/*
 * Shows a full-screen dialog listing the sub-lessons of one grammar lesson. loadData takes the
 * parent lesson from the fragment arguments and requests its detailed feed by lesson id.
 * updateView then fills the list adapter and sets the header thumbnail from the parent's icon.
 * Tapping a row opens GrammarItemActivity for that item in lesson mode, passing the parent's icon
 * and id. onCreateDialog must run before updateView, because it creates the adapter and the views
 * that updateView writes to.
 */
package com.braririx.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.data.DataProvider;
import com.braririx.data.model.GrammarFeed;
import com.braririx.data.model.GrammarItem;
import com.braririx.ui.base.BaseDialogFragment;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.views.CachedImageView;

public class GrammarDetailedLessonFragment extends
        BaseDialogFragment<GrammarFeed> {

    /**
     * Argument key under which the parent GrammarItem is stored as a Serializable.
     */
    public static final String ARG_MAIN_LESSON = "mainlesson";

    private TextView textTitle;
    private CachedImageView imageThumbnail;
    private SimpleListAdapter<GrammarItem> listAdapter;
    /**
     * Holds the parent lesson, not a tapped row. It is set in loadData and read by updateView and
     * onItemClick.
     */
    private GrammarItem grammarItem;
    private ImageView image_close;

    public GrammarDetailedLessonFragment() {
    }


    @Override
    public boolean loadData(DataProvider p,
                            DataProviderCallback callback) {

        grammarItem = (GrammarItem) getArguments().getSerializable(ARG_MAIN_LESSON);
        if (grammarItem != null) {
            // With no argument nothing is requested, but true is still returned.
            p.requestGrammarDetailedLesson(grammarItem.getLessonid(), callback);
        }

        return true;
    }

    @Override
    public void updateView(GrammarFeed feed) {
        listAdapter.setItems(feed.getItems());

        // Uses the parent lesson's icon, so grammarItem must be non-null by the time data arrives.
        imageThumbnail.setURL(feed.getCacheContext(), grammarItem.getLessonicon());
    }

    /**
     * The parameter shadows the field. The tapped item is sent as the grammar item, while
     * this.grammarItem supplies the parent's icon and id, which the activity uses for its quiz
     * request.
     */
    private void onItemClick(GrammarItem grammarItem) {
        Intent intent;
        intent = new Intent(getActivity(), GrammarItemActivity.class);
        intent.putExtra(GrammarItemActivity.EXTRA_GRAMMAR_ITEM, grammarItem);
        intent.putExtra(GrammarItemActivity.EXTRA_STRING_GRAMMAR_ITEM_ICON, this.grammarItem.getLessonicon());
        intent.putExtra(GrammarItemActivity.EXTRA_LONG_GRAMMAR_ITEM_ID, this.grammarItem.getLessonid());
        // False starts GrammarItemActivity in lesson mode, showing the lesson page before any
        // quiz.
        intent.putExtra(GrammarItemActivity.EXTRA_BOOLEAN_IS_QUIZ, false);
        startActivity(intent);
    }

    private void setupList(Dialog dialog) {

        // The view holder instance acts as a factory; createForView builds a fresh holder for each
        // row view.
        listAdapter = new SimpleListAdapter<GrammarItem>(getActivity(),
                R.layout.list_item_grammar_detailed, new GrammarFeedItemViewHolder());
        ListView listView = (ListView) dialog.findViewById(R.id.list_grammar_feed);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows map one-to-one to adapter items, so the position indexes straight into the
                // feed items.
                GrammarItem grammarItem = (GrammarItem) listAdapter.getItem(position);
                GrammarDetailedLessonFragment.this.onItemClick(grammarItem);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature has to be requested before setContentView below, or the window rejects
        // it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.fragment_grammar_detailed_list);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog cannot be dismissed by back or an outside touch; the close icon is the way
        // out.
        dialog.setCancelable(false);

        dialog.show();

        // Views are looked up on the dialog, which owns the content set above.
        imageThumbnail = (CachedImageView) dialog
                .findViewById(R.id.image_grammar_item_thumb);

        textTitle = (TextView) dialog.findViewById(R.id.title_detailed_lesson);

        image_close = (ImageView) dialog.findViewById(R.id.image_close);
        image_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing is allowed once data has arrived, or while none has arrived as long as
                // the host MainActivity reports it is not loading. This blocks closing
                // mid-request. The cast requires the host to be a MainActivity.
                if (getData() != null
                        || (getData() == null && !((MainActivity) getActivity()).isLoadingData()))
                    getActivity().onBackPressed();
            }
        });

        setupList(dialog);

        // Called last because textTitle has to be found before it can be translated.
        updateTranslations(Support.getTextService(getActivity()));

        return dialog;
    }

    @Override
    protected void updateTranslations(TextService textService) {
        textTitle.setText(textService.getText(getActivity(), "interface.grammar_title", R.string.detailed_grammar));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class GrammarFeedItemViewHolder implements
            IViewHolder<GrammarItem> {

        TextView textTitle;
        CachedImageView imageThumbnail;

        @Override
        public IViewHolder<GrammarItem> createForView(View view) {
            GrammarFeedItemViewHolder holder = new GrammarFeedItemViewHolder();
            holder.textTitle = (TextView) view
                    .findViewById(R.id.text_grammar_item_title);
            holder.imageThumbnail = (CachedImageView) view
                    .findViewById(R.id.image_grammar_item_thumb);

            return holder;
        }

        @Override
        public void update(GrammarItem object, int position) {

            // Only the title text is bound per row.
            textTitle.setText(object.getLessontitle());
        }
    }
}
