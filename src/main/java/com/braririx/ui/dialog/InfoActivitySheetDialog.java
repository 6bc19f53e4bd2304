/*
 * Full-screen dialog that pages through a list of activity sheets in a ViewPager, with a close
 * button, a book button and round left and right arrows that hide at the first and last page.
 * setInfos must supply the list and starting index before the view is built, and setHandlerFinish
 * the book button's listener; bindUI reads both once. idx tracks the visible page: the pager's
 * scroll callback writes it and the arrow buttons step it.
 */
package com.braririx.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.ActivitySheet;
import com.braririx.data.model.Glist;
import com.braririx.ui.support.CardActivitySheetAdapter;

public class InfoActivitySheetDialog extends DialogFragment {

	private ViewPager pager;
    public Glist<ActivitySheet> list;
    private ScrollView sv;
    private Activity activity;
    private LinearLayout ct;
    /**
     * Stays -1 until setInfos or a page scroll sets it.
     */
    private int idx = -1;
    private View roundRight, roundLeft;
    private ImageView ivRight, ivLeft;
    private ImageButton bt_close;
    private View.OnClickListener handlerFinish = null;
    private Button bt_finish;
    /**
     * Fallback for the book button when no handlerFinish was set; it only closes the dialog.
     */
    View.OnClickListener clickHandler  = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public static InfoActivitySheetDialog newInstance() {
        InfoActivitySheetDialog f = new InfoActivitySheetDialog();
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Restored after its activity was recreated, it has lost the list and handler that only
        // setInfos and setHandlerFinish give, so it closes; a tap on a sheet opens it again.
        if (this.list == null) dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info_activitysheet, container, false);
        getActivity().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.bindUI(view);

        return view;
    }

    private void setPosition(int idx) {
        this.idx = idx;
    }

    private void bindUI(final View v) {

        this.pager = (ViewPager) v.findViewById(R.id.pager);
        // The adapter gets the list as it stands now, so a later setInfos does not reach a pager
        // that is already built.
        this.pager.setAdapter(new CardActivitySheetAdapter(this.getChildFragmentManager(), this.list) {});
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll callback, including the partial scrolls during a swipe, overwrites
                // idx with the page at the left edge.
                setPosition(position);
                // The null checks cover callbacks that arrive before the arrow views below are
                // looked up.
                if(roundLeft != null && ivLeft != null) {
                    roundLeft.setVisibility((idx == 0) ? View.INVISIBLE : View.VISIBLE);
                    ivLeft.setVisibility((idx == 0) ? View.INVISIBLE : View.VISIBLE);
                }

                if(roundRight != null && ivRight != null) {
                    // With five sheets, the right arrow hides at idx 4 and the left arrow at idx
                    // 0.
                    roundRight.setVisibility((idx == list.getList().size() - 1) ? View.INVISIBLE : View.VISIBLE);
                    ivRight.setVisibility((idx == list.getList().size() - 1) ? View.INVISIBLE : View.VISIBLE);
                }
            }
            @Override
            public void onPageSelected(int position) {
            }
        });


        // Page 0 is the pager's default, so the pager only needs moving for a later start index.
        if (this.idx > 0) 
        	this.pager.setCurrentItem(this.idx);

        this.roundLeft = v.findViewById(R.id.roundLeft);
        this.ivLeft = (ImageView)v.findViewById(R.id.ivLeft);
        this.roundRight = v.findViewById(R.id.roundRight);
        this.ivRight = (ImageView)v.findViewById(R.id.ivRight);


        int[] colors = {Color.BLACK, Color.BLACK};
        // Both colors are black, so the gradient is a solid fill; the large corner radius rounds
        // the arrow backgrounds, and the two views share one drawable.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        shape.setCornerRadius(600);
        roundLeft.setBackgroundDrawable(shape);
        roundRight.setBackgroundDrawable(shape);
		Button btFlecheLeft =  (Button)v.findViewById(R.id.btFlecheLeft);
        if(btFlecheLeft != null){
			btFlecheLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					actionSwipe(v);
				}
			});
		}
		Button btFlecheRight =  (Button)v.findViewById(R.id.btFlecheRight);
		if(btFlecheRight != null){
			btFlecheRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					actionSwipe(v);
				}
			});	
		}

        this.bt_close = (ImageButton) v.findViewById(R.id.close);
        this.bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

		Button promoBt = (Button) v.findViewById(R.id.book);
        promoBt.setText(Utils.firstUCase(Support.getText(this.getActivity(), "interface.cours_tel_book_lesson", R.string.KEY_TITLE_COURSTEL_BOOK_LESSON)));
		// The listener is chosen once here, so calling setHandlerFinish after the view is built
		// has no effect on this button.
		promoBt.setOnClickListener(this.handlerFinish == null ? clickHandler : this.handlerFinish);
    }

    public void setInfos(Glist<ActivitySheet> list, int idx) {
        this.list = list;
        this.idx = idx;
    }


    private void actionSwipe(View v){
    	// Steps idx before moving, so from 2 the left arrow shows page 1; at either end nothing
    	// happens.
    	if(v.getId() == R.id.btFlecheLeft){
    		if(this.idx > 0)
        		this.pager.setCurrentItem(--this.idx);
    	}
    	if(v.getId() == R.id.btFlecheRight){
    		if(this.idx < this.list.getList().size() - 1)
        		this.pager.setCurrentItem(++this.idx);
    	}
		
	}

    public void setHandlerFinish(View.OnClickListener handlerFinish) {
        this.handlerFinish = handlerFinish;
    }

    public int getIdx() {
        return idx;
    }
}
