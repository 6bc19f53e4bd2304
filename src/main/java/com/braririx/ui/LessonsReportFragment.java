/*
 * Shows the user's booked lessons with their reports and materials, fetched from the server, and
 * turns taps and swipes into navigation. onCreateView binds the views, starts the
 * "cours_tel_booked_lessons_reports" request and attaches a swipe detector. The success callback
 * passes the Lessons result to updateList, which stores its items in the lessons field and
 * inflates one row per item into ct. Each row's container and materials views carry integer tags
 * that encode the lesson index, and click handlers decode them to look the item up again in
 * lessons. Navigation leaves through startActivity, through startActivityForResult with RAPPORT,
 * or through the MaterialsListener supplied by the host.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.LessonItem;
import com.braririx.data.model.LessonMaterials;
import com.braririx.data.model.Lessons;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.MaterialsListener;
import com.braririx.ui.support.SlideLeftRightListener;
import com.braririx.ui.views.FontTextView;

import java.io.Serializable;
import java.util.HashMap;

public class LessonsReportFragment extends BaseFragment<DataObject> {

	/**
	 * Set by the host through setMaterialListener; it receives material clicks and the page sent
	 * back by the report screen. Several branches in actionMaterial call it without a null check,
	 * so they expect it to be set.
	 */
	MaterialsListener materialListener;
	/**
	 * Notified by the swipe detector in addGestureSlide on a rightward fling; while it is null,
	 * swipes have no effect.
	 */
	SlideLeftRightListener slideListener;
	private ScrollView sv;
	private FontTextView lbl_noLesson;
	private FontTextView tfVal1;
	private FontTextView tfVal2;
	private ImageView iv_noLesson;
	/**
	 * Vertical container that updateList clears and refills with one inflated row per lesson.
	 */
	private LinearLayout ct;

	/**
	 * Request code for the report screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	public static final int RAPPORT = 9888;

	/**
	 * Items from the last successful fetch; row tags hold indices into its list, so it has to stay
	 * in step with the rows in ct.
	 */
	private Glist<LessonItem> lessons;
	private RelativeLayout loader;


	public void setSlideListener(SlideLeftRightListener slideListener) {
		this.slideListener = slideListener;
	}

	public void setMaterialListener(MaterialsListener materialListener) {
		this.materialListener = materialListener;
	}

	@Override
	public void updateTranslations(TextService textService) {

	}

	@Override
	public String currentPageName() {
		// Fixed page identifier returned to the base fragment.
		return "coursRapports";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View root = inflater.inflate(R.layout.fragment_lessons_report, container, false);
		// setupLoader runs before fetchBookedLessons so that loaderVisibility finds the loader
		// view. bindUI also runs before it, so tfVal1, sv and ct exist when the response reaches
		// updateList.
		setupLoader(root);
		bindUI(root);
		fetchBookedLessons();

		addGestureSlide(root);

		return root;
	}

	private void bindUI(View root) {
		sv = root.findViewById(R.id.sv);
		ct =  root.findViewById(R.id.ct);
		FontTextView lbl_1 =  root.findViewById(R.id.lbl_1);
		// Labels are filled by key lookup, with a string resource passed as well; lbl_1 and lbl_2
		// are skipped when the layout lacks them.
		if(lbl_1 != null) lbl_1.setText(Support.getText(getActivity() , "interface.mybooking_lessons_done", R.string.KEY_TITLE_MYBOOKINGS_LESSONS_DONE));
		FontTextView lbl_2 =  root.findViewById(R.id.lbl_2);
		if(lbl_2 != null) lbl_2.setText(Support.getText(getActivity() , "interface.mybooking_waiting_report", R.string.KEY_TITLE_MYBOOKINGS_WAINTING_REPORT));
		tfVal1 =  root.findViewById(R.id.val_1);
		tfVal2 =  root.findViewById(R.id.val_2);

		iv_noLesson = root.findViewById(R.id.iv_noLesson);
		lbl_noLesson = root.findViewById(R.id.lbl_noLesson);
		lbl_noLesson.setText(Support.getText(getActivity() , "interface.mybooking_no_report", R.string.KEY_TITLE_MYBOOKINGS_NO_REPORT));
		// Tints the two legend circles: the first with the not-correct colour, the second with
		// dark blue.
		roundViewWithColor( root.findViewById(R.id.ctIv1), R.color.ta_bt_bg_notcorrect);
		View ctIv2 =  root.findViewById(R.id.ctIv2);
		if(ctIv2 != null)
		{
			ConstraintLayout.LayoutParams iv_2Param = (ConstraintLayout.LayoutParams) ctIv2.getLayoutParams();
			iv_2Param.setMargins(Utils.percentWidthToPixels(getActivity(), 6.9), 0,0,0);
		}
		roundViewWithColor( ctIv2, R.color.DARK_BLUE);
	}

	/**
	 * Recolours a view whose background is a GradientDrawable; any exception, such as a null view
	 * or a background of another type, is swallowed and the view keeps its old colour.
	 */
	private void roundViewWithColor(View view, int colorFrom) {
		GradientDrawable one;
		try {
			one =  (GradientDrawable) view.getBackground();
			one.setColor(Utils.c(getContext() , colorFrom));
		} catch (Exception e) {

		}
	}

	private void addGestureSlide(View view) {

		final GestureDetector gesture = new GestureDetector(getActivity(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true from onDown makes the detector keep receiving the
						// gesture, which is needed for onFling to fire.
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
										   float velocityX, float velocityY) {
						try {

							// A fling that drifts more than 250 px vertically counts as a scroll,
							// not a swipe; for example, a fling from (100,400) to (300,700) has a
							// drift of 300 and is rejected.
							if (Math.abs(e1.getY() - e2.getY()) > 250)
								return false;
							// Only rightward flings longer than 60 px with a horizontal speed
							// above 200 switch the tab; a dx of 200 at velocityX 800 calls
							// switchTab1, and leftward flings do nothing.
							if (e2.getX() - e1.getX() > 60 && Math.abs(velocityX) > 200) {
								if (slideListener != null)
									slideListener.switchTab1();
							}
						} catch (Exception e) {
						}
						// The result comes from the base listener, which returns false.
						return super.onFling(e1, e2, velocityX, velocityY);
					}

				});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch listener returns the detector's result, which onDown makes true for
				// every down event, so the root consumes the touches that reach it.
				return gesture.onTouchEvent(event);
			}
		});
	}

	private void updateLegend(String val1, String val2) {

		if (tfVal1 == null || tfVal2 == null)
			return;

		tfVal1.setText(val1);
		// val1 is shown as it is, while val2 replaces the "XXXX" placeholder in the translated
		// waiting text; a text "Waiting: XXXX" with val2 "3" becomes "Waiting: 3".
		String msg = Support.getText(getActivity() , "interface.mybooking_waiting", R.string.KEY_TITLE_MYBOOKINGS_WAINTING).replace("XXXX", val2);
		tfVal2.setText(msg);
	}
	
	/**
	 * Opens the report screen for the lesson at index id, passing the item as a Serializable
	 * "lesson" extra and waiting for a result under RAPPORT.
	 */
	private void goToRapport(int id){
		if(lessons == null || lessons.getList() == null || lessons.getList().size() < id) {
			return;
		}
		Intent intent = new Intent(getActivity(), LessonReportActivity.class);
		intent.putExtra("lesson", (Serializable) lessons.getList().get(id));
		startActivityForResult(intent, RAPPORT);
	}

	
	//#-----------------------------------------------------------------------------------------#
	//#                     ALL LESSONS
	//#-----------------------------------------------------------------------------------------#
	
	private void updateList(Lessons list) {
		// A missing or empty item list shows the no-lesson image and label and hides the scroll
		// view.
		boolean hasItems = list.getItems() != null && list.getItems().getList() != null && list.getItems().getList().size() > 0;
		setNoLessonsVisibility(hasItems ? View.GONE : View.VISIBLE);
		
		lessons = list.getItems();
		// The legend shows one-to-one credits and masterclass credits, turned into strings by
		// concatenation.
		updateLegend(list.getOnetooneCredits() + "", list.getMasterclassCredits() + "");
		// Clearing first stops rows from piling up when the list is loaded again.
		ct.removeAllViews();
		
		// count is each item's index in lessons, and addItem encodes it in the row tags.
		int count = 0;
		for (LessonItem item : lessons.getList()) {
			addItem(item, count);
			count++;
		}
	}
	
	private void addItem(LessonItem item, int id) {
		// Inflated with ct as the parent for layout params, but added only at the end, after every
		// field is filled.
		ConstraintLayout rootView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.list_item_lesson_report, ct, false);
		ConstraintLayout container = (ConstraintLayout) rootView.findViewById(R.id.container);
		SimpleDraweeView avatar = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
		FontTextView firstname = (FontTextView) rootView.findViewById(R.id.firstname);
		FontTextView date = (FontTextView) rootView.findViewById(R.id.date);
		SimpleDraweeView flag = (SimpleDraweeView) rootView.findViewById(R.id.flag);
		LinearLayout materials = (LinearLayout) rootView.findViewById(R.id.materials);

		// The flag is made round with a large corner radius and uses draweeScale for both the
		// placeholder and the loaded image.
		if(flag != null) {
			GenericDraweeHierarchy hierarchy = flag.getHierarchy();
			if (hierarchy != null) {
				hierarchy.setPlaceholderImage(Utils.d(getActivity() , R.drawable.flag), draweeScale);
				hierarchy.setActualImageScaleType(draweeScale);
				RoundingParams p = new RoundingParams();
				p.setCornersRadius(300);
				hierarchy.setRoundingParams(p);
			}
		}

		// the tag encodes the lesson index; the materials tag adds 3 to it
		container.setTag(1000 + 100*id+1);

		// A missing teacher picture leaves the avatar's default image.
		Uri uriAvatar = item.getTeacher_pic() != null ? Uri.parse(item.getTeacher_pic()) : null;
		if(uriAvatar != null) avatar.setImageURI(uriAvatar);
		String firstnameS = item.getTeacher_firstname();
		// Items whose type id is not 1 get the masterclass label as a prefix, giving "Masterclass
		// - " followed by the first name.
		if(item.getType_id()!=1) {
			firstnameS = String.format("%s - %s", Utils.firstUCase(Support.getText(getActivity(), "interface.mybooking_masterclass", R.string.KEY_TITLE_MYBOOKINGS_MASTERCLASS)), firstnameS);
		}
		firstname.setText(firstnameS);

		date.setText(Utils.stringForMyBooking(getActivity(), Utils.critDateFor(item.getDate()), item.getSlot()));

		// An empty flag string leaves the flag INVISIBLE, which keeps its space in the row.
		Uri uriFlag = !item.getFlag().isEmpty() ? Uri.parse(item.getFlag()) : null;
		if(uriFlag != null) flag.setImageURI(uriFlag);
		flag.setVisibility(uriFlag == null ? View.INVISIBLE : View.VISIBLE);

		// Rows without materials get no tag on the materials view and no material entries.
		if(item.getMaterials()!= null && item.getMaterials().getList() != null && item .getMaterials().getList().size() > 0) {
			// For index 2, the container tag is 1000+200+1 = 1201 and this tag is 1204; the click
			// handler in addMaterial then gets (1204-1000-3)/100 = 2.
			materials.setTag((int)container.getTag()+3);
			fillMaterials(item, item.getMaterials(), materials);
		}

		ct.addView(rootView);
	}


	//#-----------------------------------------------------------------------------------------#
	//#                     MATERIALS
	//#-----------------------------------------------------------------------------------------#
	
	private void fillMaterials(LessonItem item, Glist<LessonMaterials> list, LinearLayout container) {
		// Only materials of types 20 and 4 are added, but count advances for every material. It is
		// therefore the position in the full list, and the first entry shown can still get a top
		// margin when earlier ones were skipped.
		container.removeAllViews();
		int count = 0;
		for (final LessonMaterials material : list.getList()) {
			if(material.getType() == 20 || material.getType() == 4)
			{
				addMaterial(item, material, container, count);
			}
			count++;
		}
	}
	private void addMaterial(LessonItem item, LessonMaterials material, LinearLayout container, int count) {
		final int materialType = material.getType();

		ConstraintLayout rootView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_mybookings_material, container, false);
 		// The icon box and the icon are both sized to 9.33 percent of the width.
 		int dimen = Utils.percentWidthToPixels(getActivity(), 9.33);
 		View ctIv1 = rootView.findViewById(R.id.ctIv1);
 		ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams)ctIv1.getLayoutParams();
 		double start = 0.0d;
 		if(ctIv1 != null) {
			p.width = dimen;
			p.height = dimen;
			// Only entries after the first position get a top gap of 1.76 percent of the height.
			int top = count > 0 ? Utils.percentHeightToPixels(getActivity(), 1.76) : 0;
			p.setMargins(Utils.percentWidthToPixels(getActivity(), 4.635), top ,0,0);
			// start holds the 4.635 percent left margin as a fraction, so the text margin below is
			// (0.04635+0.04)*100 = 8.635 percent.
			start = 0.04635d;
			// A report entry for a lesson with status 3 or 4 is greyed out instead of taking the
			// colour of its type.
			if(material.getType()== 20 && (item.getStatus() == 4 || item.getStatus() == 3)) roundViewWithColor( ctIv1, R.color.MID_GREY);
			else roundViewWithColor( ctIv1, getColorIdForMaterialType(materialType));
 		}
 		ImageView iv = ((ImageView) rootView.findViewById(R.id.iv));
 		iv.setImageDrawable(Utils.d(getActivity() , getDrawableIdForMaterialType(materialType)));
 		ConstraintLayout.LayoutParams pIv = (ConstraintLayout.LayoutParams)iv.getLayoutParams();
		pIv.width = dimen;
		pIv.height = dimen;
 		FontTextView tv = ((FontTextView) rootView.findViewById(R.id.tv));
 		if(tv != null) {
			ConstraintLayout.LayoutParams pTv = (ConstraintLayout.LayoutParams)tv.getLayoutParams();
			pTv.setMargins(Utils.percentWidthToPixels(getActivity(), (start+0.04)*100),0,0,0);
			if(material.getType()==20)
			{
				if(item.getStatus() == 4 || item.getStatus() == 3)
				{
					// Status 3 shows the canceled text and status 4 the missed text.
					tv.setText(Support.getText(getActivity(), (item.getStatus() == 3) ? "interface.cours_tel_canceled" : "interface.cours_tel_missed", (item.getStatus() == 3) ? R.string.KEY_TITLE_MYBOOKINGS_CANCELED : R.string.KEY_TITLE_MYBOOKINGS_MISSED));
				}
				else
				{
					String text = Support.getText(getActivity(), "interface.mybooking_report", R.string.KEY_TITLE_MYBOOKINGS_REPORT);
					// Any other report entry shows the report label followed by the material
					// title, limited to three lines with an ellipsis at the end.
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setText(String.format("%s%s",text , material.getTitle()));
					tv.setMaxLines(3);
				}
			}
			else {
				tv.setText(material.getTitle());
			}
		}

		// Greyed report entries for status 3 or 4 get no click listener, so tapping them does
		// nothing.
		if(material.getType() != 20 || (item.getStatus() != 4 && item.getStatus() != 3)) rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// recover the lesson index from the materials container tag
				int id  = ((int)container.getTag() - 1000 - 3)/100;
				actionMaterial(id, material);
			}
		});

		container.addView(rootView);
	}
	
	/**
	 * Dispatches a tapped material by type. Types 0 and 4 open the support screen when the link is
	 * non-empty, 20 opens the report, 1 and 12 open a news item, and 6 to 11 go through
	 * materialListener with a page constant and a bundle.
	 */
	private void actionMaterial(int id, LessonMaterials material) {
		if(lessons == null || lessons.getList() == null || lessons.getList().size() < id)
			return;

		int materialType = material.getType();

		Intent intent;
		Bundle b = new Bundle();
		switch (materialType) {
		case 0:
		case 4:
			
			if ((material.getLink() != null) && (material.getLink().length() > 0))
				goToActivitySheet(id,material);
			
			break;
		// lesson report
		case 20:
			goToRapport(id);
			break;
			
		case 1:
		case 12:
			intent = new Intent(getActivity(), NewsItemActivity.class);
			intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, material.getId());
			// The news item opens as a video when typeMedia is 3.
			boolean isVideo = material.getTypeMedia() == 3 ? true : false;
			intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
			startActivity(intent);
			break;
			
		case 6:
			if (!material.getLink().equalsIgnoreCase("")) {
				// For business-skill materials the link names a topic, which is converted to a
				// category id.
				int catId = getBsTopicIdSwitch(material.getLink());
				b.putLong("cat", catId);
			}
			b.putLong("id", material.getId());
			materialListener.clickMaterial(MainActivity.MATERIAL_BUSINESSSKILL, b);
			break;
			
		case 7:
			if (materialListener != null)
				materialListener.clickMaterial(MainActivity.MATERIAL_PRONONCIATION, new Bundle());
			break;
			
		case 8:
			if (!material.getLink().equalsIgnoreCase("")) {
				b.putString("subpage", material.getLink());
			}
			b.putLong("id", material.getId());
			materialListener.clickMaterial(MainActivity.MATERIAL_GRAMMAR, b);
			break;
			
		case 9:
			materialListener.clickMaterial(MainActivity.MATERIAL_NEWS, new Bundle());
			break;
			
		case 10:
			if (!material.getLink().equalsIgnoreCase("")) {
				b.putString("subpage", material.getLink());
			}
			b.putLong("id", material.getId());
			materialListener.clickMaterial(MainActivity.MATERIAL_VOC_SPEC, b);
			break;
			
		case 11:
			b = new Bundle();
			b.putLong("id", material.getId());
			materialListener.clickMaterial(MainActivity.MATERIAL_VOCABULARY, b);
			break;
		}
	}
	
	/**
	 * Maps a topic name, trimmed and lower-cased, to a category from 1 to 6; " Meeting " gives 2,
	 * and any unknown name falls back to 1, the same as "telephoning".
	 */
	private int getBsTopicIdSwitch(String link) {
		int catId = 1;
		switch (link.trim().toLowerCase()) {
		case "telephoning":
			catId = 1;
			break;
		case "meeting":
			catId = 2;
			break;
		case "presentations":
			catId = 3;
			break;
		case "negotiations":
			catId = 4;
			break;
		case "letters":
			catId = 5;
			break;
		case "etiquette":
			catId = 6;
			break;
		}
		return catId;
	}

	/**
	 * Opens the support screen for the lesson at index id; only the lesson item is passed on, not
	 * the material.
	 */
	private void goToActivitySheet(int id, LessonMaterials material) {

		if(lessons == null || lessons.getList() == null || lessons.getList().size() < id)
			return;


		LessonItem item =  lessons.getList().get(id);
		Intent intent = new Intent(getActivity(), LessonSupportActivity.class);
		intent.putExtra("lesson", (Serializable) item);
		startActivity(intent);
	}


	/**
	 * The report screen can send back a target page in its "page" extra, and the whole extras
	 * bundle is forwarded with it to materialListener.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RAPPORT && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			int target = bundle.getInt("page");
			if(materialListener != null) {
				materialListener.clickMaterial(target, bundle);
			}
		}
	}

	/**
	 * Scale type applied to both the flag placeholder and the loaded flag image in addItem.
	 */
	public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;

	/**
	 * Gives the no-lesson image and label the requested visibility and the scroll view the
	 * opposite; INVISIBLE, unlike GONE, keeps the list's layout space.
	 */
	private void setNoLessonsVisibility(int visibility) {

		if(iv_noLesson == null || lbl_noLesson == null || sv == null)
			return;

		iv_noLesson.setVisibility(visibility);
		lbl_noLesson.setVisibility(visibility);
		sv.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Shows the loader before sending a request with empty params; both callbacks hide it again,
	 * and any exception thrown while setting up the request is swallowed.
	 */
	private void fetchBookedLessons() {
		try {
			HashMap<String, Object> params = new HashMap<>();
			loaderVisibility(View.VISIBLE);

			if (getActivity() != null && getActivity().getApplication() != null) {
				new SevenAPI((Application) getActivity().getApplication(), "cours_tel_booked_lessons_reports", params, null, new CallbackInterface() {
                    @Override
                    public void onSuccess(DataObject data) {
                        // A detached fragment has no activity, so the response is dropped.
                        if (getActivity() == null)
                            return;
                        // View updates are moved to the UI thread before the result is cast to
                        // Lessons and handed to updateList.
                        getActivity().runOnUiThread(() -> {
                            loaderVisibility(View.GONE);
                            Lessons obj = (Lessons) data;
                            updateList(obj);
                        });
                    }

                    @Override
                    public void onFailure(DataError error) {
                        loaderVisibility(View.GONE);
                        // Error reporting is delegated to the shared Utils handler with the
                        // current activity.
                        Utils.defaultErrorHandler(getActivity(), error);
                    }
                }).getReq();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the loader at start; fetchBookedLessons shows it again while a request runs.
	 */
	private void setupLoader(View root){
        loader = root.findViewById(R.id.loader);
        if(loader != null) loader.setVisibility(View.GONE);
	}
	/**
	 * Posts to the UI thread so callers on any thread can toggle both the spinner and its
	 * container; nothing happens once the fragment has no activity.
	 */
	private void loaderVisibility(int visibility){
		try {
			if(loader != null && getActivity() != null) {
				getActivity().runOnUiThread(() -> {
                    ProgressBar progressBar = loader.findViewById(R.id.view_spinner);
                    if (progressBar != null) progressBar.setVisibility(visibility);
                    loader.setVisibility( visibility);
                });
			}
		} catch (Exception ex) {
		}
	}


	/**
	 * Background colour for each type: 2, 3 and 20 are dark blue, 0 and 4 are orange, and all
	 * other types are green.
	 */
	private int getColorIdForMaterialType(int materialType) {
		switch (materialType) {
			case 2:
			case 3:
			case 20:
				return R.color.DARK_BLUE;
			case 0:
			case 4:
				return R.color.ORANGE;
			default:
				return R.color.GREEN;
		}
	}
	/**
	 * Icon for each type; 0 and 4 share the document icon, and unlisted types fall back to the
	 * generic activity icon.
	 */
	private int getDrawableIdForMaterialType(int materialType) {
		switch (materialType) {
			case 20:
				return R.drawable.activity;
			case 1:
				return R.drawable.a_seven;
			case 2:
				return R.drawable.a_topic;
			case 3:
				return R.drawable.a_files;
			case 0:
			case 4:
				return R.drawable.a_doc;
			default:
				return R.drawable.a_activity;
		}
	}
}
