/*
 * Shows the user's booked lessons as a scrollable list of rows, each of which can slide open to
 * reveal cancel and edit-phone squares. onCreateView makes sure the country list is cached on User
 * before fetching lessons, and each lessons response rebuilds the header legend and every row
 * through updateList and addItem. Rows, their materials lists, phone forms and form fields are
 * found again through integer view tags derived from the row position. lessonEdit,
 * currentEditLayout, canClick and menuOpened are shared by the slide animations, the cancel
 * confirmation and the phone-edit form, and a soft-keyboard observer hides the header while
 * typing.
 */
package com.braririx.ui;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.LessonContact;
import com.braririx.data.model.LessonItem;
import com.braririx.data.model.LessonMaterials;
import com.braririx.data.model.Lessons;
import com.braririx.data.model.SelectableItem;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.dialog.SelectOptionDialog;
import com.braririx.ui.support.SimpleListAdapter;
import com.braririx.ui.support.SlideLeftRightListener;
import com.braririx.ui.views.FontButton;
import com.braririx.ui.views.FontEditView;
import com.braririx.ui.views.FontTextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class LessonBookedFragment extends BaseFragment<DataObject> implements View.OnFocusChangeListener, View.OnKeyListener {
    
    /**
     * Scale type applied to both the placeholder and the loaded image of each row's flag view in
     * addItem.
     */
    public ScalingUtils.ScaleType draweeScale = ScalingUtils.ScaleType.FOCUS_CROP;
    
    private LinearLayout ct;
    private FontTextView tfVal1, tfVal2;
    /**
     * Lesson items from the latest response; index i in this list is the row position used to
     * build that row's view tags, and the material click handler maps a tag back to an index here.
     */
    private Glist<LessonItem> lessons;
    private ListView localListView;
    private SimpleListAdapter listAdapter;
    
    /**
     * Receives switchTab2 when addGestureSlide detects a leftward fling over the fragment's root
     * view; when it is null the fling does nothing.
     */
    SlideLeftRightListener slideListener;
    public void setSlideListener(SlideLeftRightListener listener) {
        slideListener = listener;
    }
    
    /**
     * Row whose edit button was last used to slide it; a rightward fling on any row closes this
     * one, and actionEdit closes it before opening a different row.
     */
    private ConstraintLayout currentEditLayout;
    
    private ScrollView sv;
    
    private FontTextView lbl_noLesson;
    private ImageView iv_noLesson;
    private Button bt_noLesson;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mybookings, container, false);
        // The layout observer and loader are set up before any fetch so the loader can already be
        // shown by fetchBookedLessons.
        addObserver(view);
        setupLoader(view);
        
        bindUI(view);
        
        // Countries must be cached on User before rows are built, since each phone form's country
        // dropdown reads User.getInstance().getCountries(); when missing, fetchCountries stores
        // them and then chains into fetchBookedLessons.
        if (User.getInstance().getCountries() == null || User.getInstance().getCountries().getList() == null || User.getInstance().getCountries().getList().size() == 0) {
            fetchCountries();
        }
        else {
            fetchBookedLessons();
        }
        
        // The swipe detector is attached to the root view; rows get their own detector in
        // addGestureContainer.
        addGestureSlide(view);
        return view;
    }
    
    private void bindUI(View view) {
        
        // --------------------------- ScrollView
        sv = (ScrollView) view.findViewById(R.id.sv);
        
        // --------------------------- Titles
        ct = (LinearLayout) view.findViewById(R.id.ct);
        
        FontTextView tfTitle;
        tfTitle = (FontTextView) view.findViewById(R.id.lbl_1);
        if (tfTitle != null)
            tfTitle.setText(Support.getText(getActivity(), "interface.mybooking_remaining_credits", R.string.KEY_TITLE_MYBOOKINGS_CREDITS));
        tfTitle = (FontTextView) view.findViewById(R.id.lbl_2);
        if (tfTitle != null)
            tfTitle.setText(Support.getText(getActivity(), "interface.mybooking_next_lesson", R.string.KEY_TITLE_MYBOOKINGS_NEXT_LESSON));
        
        tfVal1 = (FontTextView) view.findViewById(R.id.val_1);
        tfVal2 = (FontTextView) view.findViewById(R.id.val_2);
        
        iv_noLesson = (ImageView) view.findViewById(R.id.iv_noLesson);
        lbl_noLesson = (FontTextView) view.findViewById(R.id.lbl_noLesson);
        lbl_noLesson.setText(Support.getText(getActivity(), "interface.mybooking_no_lesson", R.string.KEY_TITLE_MYBOOKINGS_NO_LESSON));
        
        bt_noLesson = (Button) view.findViewById(R.id.bt_noLesson);
        bt_noLesson.setText(Support.getText(getActivity(), "interface.mybooking_book", R.string.KEY_TITLE_MYBOOKINGS_BOOK));
        if (bt_noLesson != null) {
            
            // The booking action only reaches MainActivity; hosted in any other activity the
            // button does nothing.
            bt_noLesson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    FragmentActivity fa = getActivity();
                    if (fa != null) {
                        if (fa instanceof MainActivity) {
                            ((MainActivity) fa).actionMenuBook(v);
                        }
                    }
                    
                }
            });
            
        }
        
        // Tints the circular backgrounds behind the two header icons; roundViewWithColor leaves
        // views alone whose background is not a GradientDrawable.
        roundViewWithColor(view.findViewById(R.id.ctIv1), R.color.ta_bt_bg_notcorrect);
        
        View v = view.findViewById(R.id.ctIv2);
        if (v != null) {
            // The left margin of the second header circle is 6.9% of the screen width, as computed
            // by Utils.percentWidthToPixels, and is written into the existing layout params
            // object.
            int sideMargin = Utils.percentWidthToPixels(getActivity(), 6.9);
            
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) v.getLayoutParams();
            layoutParams.setMargins(sideMargin, 0, 0, 0);
        }
        roundViewWithColor(view.findViewById(R.id.ctIv2), R.color.ORANGE);
        
        View v0 = view.findViewById(R.id.ctshadow);
        View v1 = view.findViewById(R.id.ctIv1);
        View iv1 = view.findViewById(R.id.iv1);
        
        View v2 = view.findViewById(R.id.lbl_1);
        View v3 = view.findViewById(R.id.val_1);
        View v4 = view.findViewById(R.id.sep);
        
        View v5 = view.findViewById(R.id.ctIv2);
        View v6 = view.findViewById(R.id.iv2);
        View v7 = view.findViewById(R.id.lbl_2);
        View v8 = view.findViewById(R.id.val_2);
        
        // These header views are hidden together by setVisibilityBottom while the soft keyboard is
        // open and shown again when it closes or Enter is pressed in a phone field.
        bottomViews = new View[]{v0, v1, iv1, v2, v3, v4, v5, v6, v7, v8};
        
    }
    
    /**
     * Recolours a view's background in place; any failure, such as a null view or a background
     * that is not a GradientDrawable, is swallowed and leaves the view unchanged.
     */
    private void roundViewWithColor(View view, int color) {
        try {
            Drawable background = view.getBackground();
            GradientDrawable shapeDrawable = (GradientDrawable) background;
            shapeDrawable.setColor(Utils.c(getContext(), color));
        }
        catch (Exception err) {
        }
    }
    
    /**
     * Lets a leftward swipe across the fragment switch tabs through slideListener. onDown returns
     * true so the detector keeps receiving the gesture and onFling can fire.
     */
    private void addGestureSlide(View v) {
        final GestureDetector gesture;
        gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
            
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    // Forbid when the vertical scroll is preponderant
                    if (Math.abs(e1.getY() - e2.getY()) > 250) {
                        return false;
                    }
                    
                    // Example: a fling from x=500 to x=400 with velocityX -900 passes both the 60
                    // px distance and the 200 px/s speed thresholds; any exception, such as a null
                    // start event, is swallowed.
                    if (e1.getX() - e2.getX() > 60 && Math.abs(velocityX) > 200) {
                        // right to left swipe
                        if (slideListener != null) {
                            slideListener.switchTab2();
                        }
                    }
                }
                catch (Exception e) {
                    
                }
                
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            
        });
        
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gesture.onTouchEvent(motionEvent);
            }
        });
    }
    
    /**
     * Per-row detector: while a row is slid open, a rightward fling on any row closes the
     * currently opened row (currentEditLayout), not necessarily the one touched.
     */
    private void addGestureContainer(View v) {
        final GestureDetector gesture;
        gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
            
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (menuOpened && currentEditLayout != null) {
                    try {
                        // Forbid when the vertical scroll is preponderant
                        if (Math.abs(e1.getY() - e2.getY()) > 250) {
                            return false;
                        }
                        
                        // left to right swipe closes the opened item
                        if (e2.getX() - e1.getX() > 5) {
                            // Only 5 px of rightward travel is needed, far less than the 60 px
                            // used for tab switching, and velocity is not checked.
                            resetOpenedItem(currentEditLayout);
                        }
                    }
                    catch (Exception e) {
                        
                    }
                }
                
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            
        });
        
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gesture.onTouchEvent(motionEvent);
            }
        });
    }
    
    /**
     * Both values are written only when both header fields were found; updateList passes the
     * one-to-one credits count as val1 and the next lesson's date text as val2.
     */
    private void updateLegend(String val1,String val2) {
        if (tfVal1 != null && tfVal2 != null) {
            tfVal1.setText(val1);
            tfVal2.setText(val2);
        }
    }
    
    /**
     * Type 1 materials open a news item, flagged as video when the media type is 3; every other
     * type opens the lesson support screen for the lesson at position, not for the material
     * itself.
     */
    private void actionMaterial(int position,LessonMaterials material) {
        
        if (lessons == null || lessons.getList() == null || lessons.getList().size() < position)
            return;
        
        switch (material.getType()) {
            
            // real news
            case 1:
                
                boolean isVideo = (material.getTypeMedia() == 3);
                
                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                intent.putExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, material.getId());
                intent.putExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, isVideo);
                startActivity(intent);
                
                break;
            
            default:
                goToActivitySheet(position,material);
                break;
        }
        
    }
    
    private void goToActivitySheet(int position,LessonMaterials material) {
        if (lessons == null || lessons.getList() == null || lessons.getList().size() < position)
            return;
        
        Intent intent = new Intent(getActivity(), LessonSupportActivity.class);
        // The whole LessonItem travels as a Serializable extra under the key lesson, so the cast
        // throws unless LessonItem implements Serializable.
        intent.putExtra("lesson", (Serializable) lessons.getList().get(position));
        startActivity(intent);
    }
    
    /**
     * Inflates one booked-lesson row and appends it to ct. Tags derived from baseTag = 1000 +
     * position * 100 identify its parts: the container gets baseTag, the cancel square plus or
     * minus (baseTag + 1), the materials list baseTag + 3 and the phone form baseTag + 5; for
     * position 2 these are 1200, 1201, 1203 and 1205.
     */
    private void addItem(LessonItem item,int position) {
        
        ConstraintLayout itemView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.list_item_lesson_booked, ct, false);
        
        ConstraintLayout container = itemView.findViewById(R.id.container);
        
        // Each row's container gets its own fling detector so a rightward swipe can close an
        // opened row.
        addGestureContainer(container);
        
        SimpleDraweeView avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        FontTextView firstname = (FontTextView) itemView.findViewById(R.id.firstname);
        FontTextView date = (FontTextView) itemView.findViewById(R.id.date);
        ImageView phone = (ImageView) itemView.findViewById(R.id.phone);
        FontTextView phoneValue = (FontTextView) itemView.findViewById(R.id.phone_value);
        SimpleDraweeView flag = (SimpleDraweeView) itemView.findViewById(R.id.flag);
        
        View editBt = itemView.findViewById(R.id.btEdit);
        LinearLayout materiels = (LinearLayout) itemView.findViewById(R.id.materials);
        
        View squareCancel = itemView.findViewById(R.id.square_cancel);
        if (squareCancel != null)
            squareCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling acts on lessonEdit, which is set when a row's edit button is
                    // tapped.
                    actionCancel(container);
                }
            });
        
        View squareEdit = itemView.findViewById(R.id.square_edit_phone);
        
        if (flag != null) {
            GenericDraweeHierarchy hierarchy = flag.getHierarchy();
            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(getActivity(), R.drawable.flag), draweeScale);
                hierarchy.setActualImageScaleType(draweeScale);
                
                RoundingParams roundingParams = new RoundingParams();
                float radius = 300f;
                roundingParams.setCornersRadius(radius);
                hierarchy.setRoundingParams(roundingParams);
            }
        }
        
        int baseTag = 1000 + position * 100;
        
        container.setTag(baseTag);
        
        Uri uri = null;
        if (item.getTeacher_pic() != null)
            uri = Uri.parse(item.getTeacher_pic());
        if (uri != null)
            avatar.setImageURI(uri);
        
        String teacher_firstname = item.getTeacher_firstname();
        
        // Any type other than 1 is shown as a masterclass: the teacher name is prefixed with the
        // translated masterclass label and the phone controls are replaced below.
        if (item.getType_id() != 1)
            teacher_firstname = String.format("%s - %s", Utils.firstUCase(Support.getText(getActivity(), "interface.mybooking_masterclass", R.string.KEY_TITLE_MYBOOKINGS_MASTERCLASS)), teacher_firstname);
        
        firstname.setText(teacher_firstname);
        
        date.setText(Utils.stringForMyBooking(this.getActivity(), Utils.critDateFor(item.getDate()), item.getSlot()));
        
        if (item.getType_id() != 1) {
            // A negative cancel-square tag marks rows without the edit-phone square;
            // resetOpenedItem and actionEdit double the slide distance only for positive tags, so
            // masterclass rows open by one square's width instead of two.
            squareCancel.setTag(-1 * (baseTag + 1));
            hideSquareEditPhone(container);
            // Masterclass rows show a video-call icon and the translated call label in place of a
            // phone number.
            phone.setImageDrawable(Utils.d(this.getActivity(), R.drawable.visio));
            phoneValue.setText(Utils.firstUCase(Support.getText(getActivity(), "interface.mybooking_masterclass_call", R.string.KEY_TITLE_MYBOOKINGS_MASTERCLASS_CALL)));
        }
        else {
            squareCancel.setTag(baseTag + 1);
            final String formattedPhone = item.getPhones();
            phone.setImageDrawable(Utils.d(this.getActivity(), R.drawable.phone));
            phoneValue.setText(formattedPhone);
        }
        
        Uri uriFlag = null;
        // getFlag() is dereferenced directly, so it must be non-null; an empty value leaves the
        // flag INVISIBLE, which keeps its space in the layout.
        if (!item.getFlag().isEmpty())
            uriFlag = Uri.parse(item.getFlag());
        if (uriFlag != null)
            flag.setImageURI(uriFlag);
        
        flag.setVisibility(uriFlag != null ? View.VISIBLE : View.INVISIBLE);
        
        if (item.getMaterials() != null && item.getMaterials().getList() != null && item.getMaterials().getList().size() > 0) {
            // The materials list is tagged baseTag + 3 only when the lesson has materials, so
            // switchVisibilityCt finds nothing to hide or show for rows without them.
            materiels.setTag(((Integer) container.getTag()) + 3);
            fillMaterials(item.getMaterials(), materiels);
        }
        // lessonEdit is assigned before the slide starts so the cancel and edit-phone squares that
        // appear act on this lesson.
        editBt.setOnClickListener(v -> {
            lessonEdit = item;
            actionEdit(v, container);
        });
        
        if (squareEdit != null) {
            squareEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionEditPhone(container);
                }
            });
        }
        
        ct.addView(itemView);
        
    }
    
    private void fillMaterials(Glist<LessonMaterials> materials,LinearLayout materialsLayout) {
        // Clears previous material views, then adds one per material with i as its index, which
        // decides the top spacing.
        materialsLayout.removeAllViews();
        int i = 0;
        for (LessonMaterials material : materials.getList()) {
            addMaterial(material, materialsLayout, i);
            i++;
        }
    }
    
    /**
     * Builds one material row: the icon circle and the icon are each 9.33% of the screen width,
     * the circle sits 4.635% of the width from the left, and rows after the first get a top margin
     * of 1.76% of the screen height.
     */
    private void addMaterial(LessonMaterials material,LinearLayout container,int position) {
        ConstraintLayout materialView;
        materialView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_mybookings_material, container, false);
        
        int type = material.getType();
        
        View v0 = materialView.findViewById(R.id.ctIv1);
        
        int dim = Utils.percentWidthToPixels(getActivity(), 9.33);
        
        double mmargin = 0.0;
        
        ConstraintLayout.LayoutParams layoutParams;
        
        layoutParams = (ConstraintLayout.LayoutParams) v0.getLayoutParams();
        
        if (v0 != null) {
            
            layoutParams.width = dim;
            layoutParams.height = dim;
            
            mmargin = 0.04635;
            
            int mTop = 0;
            if (position > 0)
                mTop = Utils.percentHeightToPixels(getActivity(), 1.76);
            int sideMargin = Utils.percentWidthToPixels(getActivity(), 4.635);
            layoutParams.setMargins(sideMargin, mTop, 0, 0);
            roundViewWithColor(v0, getColorIdForMaterialType(type));
        }
        
        ImageView iv = (ImageView) materialView.findViewById(R.id.iv);
        iv.setImageDrawable(Utils.d(getActivity(), getDrawableIdForMaterialType(type)));
        
        layoutParams = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.width = dim;
        layoutParams.height = dim;
        
        FontTextView txt = (FontTextView) materialView.findViewById(R.id.tv);
        
        if (txt != null) {
            layoutParams = (ConstraintLayout.LayoutParams) txt.getLayoutParams();
            // The text margin adds 4% to the circle's 4.635%: 0.04635 + 0.04 = 0.08635, which
            // becomes 8.635% of the screen width.
            mmargin += 0.04;
            int sideMargin = Utils.percentWidthToPixels(getActivity(), mmargin * 100);
            layoutParams.setMargins(sideMargin, 0, 0, 0);
            txt.setText(material.getTitle());
        }
        
        // Only material types 0, 1, 3 and 4 are clickable; type 2 and any other type get no
        // listener.
        if (material.getType() == 0 || material.getType() == 1 || material.getType() == 3 || material.getType() == 4) {
            
            materialView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recovers the lesson index from the materials list tag baseTag + 3: for the
                    // row at position 2 the tag is 1203 and (1203 - 1003) / 100 = 2.
                    int position = (((Integer) container.getTag()) - 1003) / 100;
                    actionMaterial(position,material);
                }
            });
        }
        
        container.addView(materialView);
    }
    
    /**
     * Asks for confirmation before cancelling; a Yes answer reaches cancelLesson through
     * alertQuestionRes.
     */
    private void sure() {
        TranslateText alertTranslate = new TranslateText("interface.mybooking_really_warning", R.string.KEY_MYBOOKINGS_REALLY_WARNING);
        showQuestionPopUpMain(alertTranslate);
    }
    
    /**
     * Does nothing until some row's edit button has set lessonEdit; otherwise it closes the opened
     * row and then asks for confirmation.
     */
    void actionCancel(ConstraintLayout layout) {
        if(lessonEdit!=null){
            resetOpenedItem(layout);
            sure();
        }
    }
    
    /**
     * Opens the phone form inside the row: the slide is closed first, the materials list hidden,
     * and the form tagged baseTag + 5 so its field tags can be derived. canClick blocks this while
     * a slide animation runs.
     */
    void actionEditPhone(ConstraintLayout layout) {
        if (!canClick)
            return;
        
        resetOpenedItem(layout);
        
        switchVisibilityCt(layout, false);
        
        LinearLayout form = (LinearLayout) layout.findViewById(R.id.form);
        form.setTag(((int) layout.getTag()) + 5);
        if (form != null && lessonEdit != null && lessonEdit.getContacts() != null && (lessonEdit.getContacts().getList().size() > 0))
            fillFormPhone(form);
    }
    
    /**
     * Rebuilds the form from lessonEdit's contacts, one row per contact, then appends a validate
     * button made in code: 30.9% of the screen width wide, the _23sdp dimension tall, with a
     * _10sdp top margin, centred horizontally.
     */
    private void fillFormPhone(LinearLayout layout) {
        if (lessonEdit == null)
            return;
        
        layout.removeAllViews();
        
        Glist<LessonContact> contacts = lessonEdit.getContacts();
        if (contacts != null && contacts.getList() != null) {
            int i = 0;
            for (LessonContact contact : contacts.getList()) {
                addFormLineContact(contact, layout, i);
                i++;
            }
            
            Button val = new FontButton(this.getActivity());
            
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Utils.percentWidthToPixels(this.getActivity(), 30.9), Utils.dimPx(this.getActivity(), R.dimen._23sdp));
            
            p.setMargins(0, Utils.dimPx(getActivity(), R.dimen._10sdp), 0, 0);
            
            p.gravity = Gravity.CENTER_HORIZONTAL;
            val.setLayoutParams(p);
            val.setMinHeight(0);
            val.setAllCaps(false);
            val.setGravity(Gravity.CENTER);
            val.setText(Utils.firstUCase(Support.getText(getActivity(), "interface.signinlbl", R.string.login_button_validate)));
            val.setPadding(0, 0, 0, 0);
            
            Drawable background = Utils.d(getContext(), R.drawable.bt_ta_next_state);
            val.setBackground(background);
            
            int color = Utils.c(getContext(), R.color.white);
            val.setTextColor(color);
            
            val.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newsfeed_category_text_size));
            val.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Hiding the keyboard first lets the layout observer restore the header views.
                    Utils.hide_keyboard_from(getContext(), v);
                    validateForm(layout);
                }
            });
            
            layout.addView(val);
            
            layout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Collects changed contacts into request params. Contact 0 maps to country_code1/phone and any
     * later contact to country_code2/other_phone, so only two contacts are kept distinct. Later
     * contacts also update the User's second phone fields once the server accepts them.
     */
    private void validateForm(LinearLayout layout) {
        if (layout == null)
            return;
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        // The form's tag (baseTag + 5) is the base for field tags; with form tag 1205, contact 0
        // uses 1210 and 1211 and contact 1 uses 1215 and 1216.
        int tag = (int) layout.getTag();
        
        int i = 0;
        String countryCode = "";
        String phone = "";
        FontEditView editCountryCode;
        FontEditView editPhone;
        for (LessonContact contact : lessonEdit.getContacts().getList()) {
            boolean changed = false;
            int viewTag = ((i + 1) * 5) + tag;
            editCountryCode = (FontEditView) layout.findViewWithTag(viewTag);
            if (editCountryCode != null) {
                // The country field's hint, not its text, holds the value compared and sent:
                // setSelected stores the chosen item's id there, and before any choice it still
                // holds the contact's country code.
                countryCode = editCountryCode.getHint().toString();
                changed = !contact.getCountry_code().equalsIgnoreCase(countryCode.trim());
            }
            editPhone = (FontEditView) layout.findViewWithTag(viewTag + 1);
            if (editPhone != null) {
                // A contact counts as changed when its country code or its trimmed phone differs,
                // ignoring case, from what the form now holds.
                phone = editPhone.getText().toString().trim();
                if (!changed) {
                    changed = !contact.getLabel().trim().equalsIgnoreCase(phone);
                }
                else {
                    if (!contact.getLabel().trim().equalsIgnoreCase(phone))
                        changed = true;
                }
            }
            
            if (changed) {
                
                String param1;
                String param2;
                
                // With three changed contacts, index 2 overwrites the country_code2 and
                // other_phone values put by index 1.
                param1 = i == 0 ? "country_code1" : "country_code2";
                
                param2 = i == 0 ? "phone" : "other_phone";
                
                params.put(param1, countryCode);
                params.put(param2, phone);
                
            }
            i++;
        }
        
        // With no change nothing is sent: the form is emptied and its parent is handed to
        // switchVisibilityCt to show materials again; otherwise the lesson id is added and
        // updatePhones refreshes the list on success.
        if (!params.isEmpty()) {
            params.put("idcours", lessonEdit.getIdCours());
            updatePhones(params);
        }
        else {
            layout.removeAllViews();
            switchVisibilityCt((View) layout.getParent(), true);
        }
        
    }
    
    /**
     * Adds one contact row numbered from 1 ("1 -", "2 -"), tagging its country field form tag +
     * (position + 1) * 5 and its phone field one higher, matching what validateForm searches for.
     */
    private void addFormLineContact(LessonContact contact,LinearLayout layout,int position) {
        ConstraintLayout view = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_mybookings_form_phone, layout, false);
        
        int tag = (int) layout.getTag();
        
        FontTextView num = (FontTextView) view.findViewById(R.id.num);
        if (num != null) {
            final String v = String.format("%d -", (position + 1));
            num.setText(v);
        }
        
        FontEditView countries = (FontEditView) view.findViewById(R.id.valIndicatif);
        tag += ((position + 1) * 5);
        countries.setTag(tag);
        // The contact's country code goes into the hint first so createDropDown can preselect the
        // matching country, which then replaces the hint with that country's id.
        countries.setHint(contact.getCountry_code());
        createDropDown(countries, User.getInstance().getCountries(), Support.getText(getActivity(), "interface.cours_tel_phone", R.string.KEY_TITLE_COURSTEL_PHONE_NUMBER));
        
        FontEditView phone = (FontEditView) view.findViewById(R.id.valTel);
        if (phone != null) {
            phone.setTag(tag + 1);
            phone.setText(contact.getLabel().trim());
            // Enter in the phone field is handled by onKey, which hides the keyboard and restores
            // the header.
            phone.setOnKeyListener(this);
        }
        layout.addView(view);
        
        Button test = view.findViewById(R.id.bt_test);
        
        // The test button forwards its click to the country field, opening the same country
        // dialog.
        if (test != null)
            test.setOnClickListener(v -> {
                countries.performClick();
            });
    }
    
    
    /**
     * Header views collected in bindUI and shown or hidden as a group.
     */
    private View[] bottomViews;
    
    private void setVisibilityBottom(int visibility) {
        for (View v : bottomViews) {
            v.setVisibility(visibility);
        }
    }
    
    /**
     * Turns an input field into a dropdown backed by a SelectOptionDialog. The first item matching
     * the field's hint is preselected and shown; the dialog opens only when the list has items,
     * and its title has every colon removed.
     */
    private void createDropDown(FontEditView input,Glist<SelectableItem> items,final String title) {
        
        final Activity activity = getActivity();
        
        // onFocusChange turns focus on the field into a click, so moving focus into it opens the
        // dialog as well.
        input.setOnFocusChangeListener(this);
        
        // The dialog works on a new Glist built from Utils.cloneList, whose selection flags are
        // reset here, rather than on the Glist cached on User.
        List<SelectableItem> itemsR = Utils.cloneList(items.getList());
        
        final Glist<SelectableItem> data = new Glist<>();
        data.setList(itemsR);
        Utils.resetSelectable(data);
        
        if (!input.getHint().toString().equalsIgnoreCase("")) {
            SelectableItem item = Utils.wsListSelectedCountry(data, input.getHint().toString());
            if (item != null)
                setSelected(input, item);
        }
        
        final String newTitle = title.replaceAll(":", "");
        
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && data.getList().size() > 0) {
                    final SelectOptionDialog cdd = new SelectOptionDialog(activity, data, false, SelectOptionDialog.SHOW_TEL, newTitle);
                    cdd.setHandlerFinish(new DropDownItemClickListener(LessonBookedFragment.this, cdd, input));
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    cdd.show();
                }
            }
        });
    }
    
    /**
     * Shows the choice as "<label> (+<value>)", with the label passed through Utils.firstUCase,
     * and keeps the item's id in the hint, which validateForm later reads; focus is cleared
     * afterwards.
     */
    final void setSelected(FontEditView inputDropdown,SelectableItem selected) {
        inputDropdown.setText(String.format("%s (+%s)", Utils.firstUCase(selected.getLabel()), selected.getValue()));
        inputDropdown.setHint(selected.getId());
        inputDropdown.clearFocus();
    }
    
    /**
     * Returns the first item whose selected flag is set, or null when data is null or nothing is
     * selected.
     */
    final SelectableItem getSelected(Glist<SelectableItem> data) {
        if (data != null) {
            for (SelectableItem item : data.getList()) {
                if (item.getSelected())
                    return item;
            }
        }
        return null;
    }
    
    /**
     * Gaining focus immediately drops it and performs a click, so dropdown fields open their
     * dialog instead of the keyboard; losing focus is ignored.
     */
    @Override
    public void onFocusChange(View v,boolean hasFocus) {
        if (!hasFocus)
            return;
        v.clearFocus();
        v.performClick();
    }
    
    /**
     * The scroll view always takes the opposite state: VISIBLE for the empty-state views means
     * INVISIBLE for the list. Nothing changes if any of the four views is missing.
     */
    private void setNoLessonsVisibility(int visibility) {
        if (iv_noLesson == null || lbl_noLesson == null || bt_noLesson == null || sv == null)
            return;
        
        iv_noLesson.setVisibility(visibility);
        lbl_noLesson.setVisibility(visibility);
        bt_noLesson.setVisibility(visibility);
        sv.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        
    }
    
    /**
     * Can be called from any thread; the dialog is built on the UI thread and skipped when the
     * fragment has no activity.
     */
    public void showQuestionPopUpMain(final TranslateText tText) {
        FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.runOnUiThread(() -> showQuestionPopUp(tText));
        }
    }
    
    private void showQuestionPopUp(final TranslateText tText) {
        PopUpDialog dialog = new PopUpDialog(getActivity());
        dialog.setTheTitle(Support.getText(getActivity(), "interface.mybooking_really", R.string.KEY_MYBOOKINGS_REALLY));
        dialog.setMessage(tText.getMessage(getActivity()));
        dialog.setImageAndColor(Utils.getImageAndColor(tText, getActivity()));
        dialog.setHandlersNoYesTitled(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertQuestionRes(dialog, false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertQuestionRes(dialog, true);
            }
        });
        // Cancelling the dialog counts as No, so only the Yes button cancels lessonEdit.
        dialog.setOnCancelListener(dialog1 -> alertQuestionRes(dialog, false));
        dialog.show();
    }
    
    /**
     * Always dismisses first; with true the lesson stored in lessonEdit is sent to cancelLesson.
     */
    protected void alertQuestionRes(Dialog dialog,Boolean res) {
        dialog.dismiss();
        if (res) {
            cancelLesson(lessonEdit);
        }
    }
    
    /**
     * Closes a slid-open row and clears its phone form. The distance is the cancel square's share
     * of the screen width, doubled for rows with a positive cancel tag: a 108 px square on a 1080
     * px screen gives 0.1, or 0.2 for a phone lesson, and the three guidelines move right by it.
     */
    void resetOpenedItem(ConstraintLayout parent) {
        
        LinearLayout form = (LinearLayout) parent.findViewById(R.id.form);
        if (form != null) {
            form.removeAllViews();
        }
        
        View squareCancel = parent.findViewById(R.id.square_cancel);
        float width = (float) squareCancel.getWidth();
        float fraction = width / (float) Utils.screenWidth(this.getActivity());
        if (((int) squareCancel.getTag()) > 0)
            fraction *= 2;
        
        Guideline end = (Guideline) parent.findViewById(R.id.end);
        
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) end.getLayoutParams();
        
        // The materials list is shown again even when the row was not open.
        switchVisibilityCt(parent, true);
        
        if (layoutParams.guidePercent != 1.0F) {// item is currently slid open
            // canClick stays false until an animation ends, blocking edit and edit-phone taps
            // meanwhile.
            canClick = false;
            animate(end, fraction);
            animate((Guideline) parent.findViewById(R.id.marginLeft), fraction);
            animate((Guideline) parent.findViewById(R.id.rightCol), fraction);
        }
        
    }
    
    /**
     * Finds the materials list at the view's tag + 3 and sets it VISIBLE or GONE; the view's tag
     * must be set, since it is unboxed to int.
     */
    private void switchVisibilityCt(View v,boolean visible) {
        if (v == null)
            return;
        
        LinearLayout materials = v.findViewWithTag((((int) v.getTag())) + 3);
        if (materials != null)
            materials.setVisibility(visible ? View.VISIBLE : View.GONE);
        
    }
    
    /**
     * False while a slide animation runs; each of the three guideline animators sets it back to
     * true when it ends.
     */
    boolean canClick = true;
    /**
     * True after an opening slide finishes and false after a closing one; addGestureContainer
     * closes rows only while it is true.
     */
    boolean menuOpened = false;
    private LessonItem lessonEdit;
    
    /**
     * Toggles the row's slide, closing any other opened row first. The fraction is computed as in
     * resetOpenedItem and made negative when the end guideline sits at 1.0, so a closed row slides
     * open to the left and an open one slides back.
     */
    private void actionEdit(View v,ConstraintLayout layout) {
        if (!canClick)
            return;
        
        
        if (currentEditLayout != null && currentEditLayout != layout) {
            resetOpenedItem(currentEditLayout);
        }
        
        View squareCancel = layout.findViewById(R.id.square_cancel);
        if (squareCancel != null) {
            currentEditLayout = layout;
            float width = (float) squareCancel.getWidth();
            float fraction = width / (float) Utils.screenWidth(this.getActivity());
            if (((int) squareCancel.getTag()) > 0)
                fraction *= 2;
            
            Guideline end = (Guideline) layout.findViewById(R.id.end);
            // Example: with end at 1.0 and fraction 0.2, end animates from 1.0 to 0.8; pressing
            // again animates 0.8 back to 1.0.
            fraction *= (((ConstraintLayout.LayoutParams) end.getLayoutParams()).guidePercent == 1.0f) ? -1 : 1;
            
            canClick = false;
            animate(end, fraction);
            animate((Guideline) layout.findViewById(R.id.marginLeft), fraction);
            animate((Guideline) layout.findViewById(R.id.rightCol), fraction);
        }
    }
    
    /**
     * Hides the edit-phone square with its icon and label, leaving only the cancel square in the
     * sliding area.
     */
    private void hideSquareEditPhone(ConstraintLayout layout) {
        View squareEditPhone = layout.findViewById(R.id.square_edit_phone);
        squareEditPhone.setVisibility(View.GONE);
        
        View iv_edit = layout.findViewById(R.id.iv_edit);
        iv_edit.setVisibility(View.GONE);
        
        FontTextView lbl_edit_phone =layout.findViewById(R.id.lbl_edit_phone);
        lbl_edit_phone.setVisibility(View.GONE);
    }
    
    /**
     * Animates a guideline's percent from its current value by fraction over 500 ms with a
     * decelerating curve, writing each frame through updateConstraintWithDelta; at the end it
     * re-enables clicks and records whether the move was an opening one (negative fraction).
     */
    public void animate(Guideline guideline,float fraction) {
        if (guideline == null)
            return;
        
        float initialValue = ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
        
        ValueAnimator translationY = ValueAnimator.ofFloat(initialValue, initialValue + fraction);
        translationY.setDuration(500);
        
        translationY.setInterpolator(new DecelerateInterpolator());
        
        translationY.addUpdateListener(animation -> updateConstraintWithDelta(guideline, (float) animation.getAnimatedValue()));
        translationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                canClick = true;
                menuOpened = fraction < 0;
            }
        });
        
        translationY.start();
    }
    
    /**
     * The layout params are set back on the guideline so the new percent is applied on the next
     * layout pass.
     */
    private void updateConstraintWithDelta(Guideline guideline,float percent) {
        
        if (guideline != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            layoutParams.guidePercent = percent;
            guideline.setLayoutParams(layoutParams);
        }
        
    }
    
//    DATA
    
    private void fetchBookedLessons() {
        // Requests the booked lessons with empty params; the response is cast to Lessons and the
        // list rebuilt on the UI thread. Nothing is requested when the fragment has no activity,
        // and any exception thrown while starting the request is swallowed.
        try {
            final HashMap<String, Object> params = new HashMap<String, Object>();
            String endpoint = "cours_tel_booked_lessons";
            loaderVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity().getApplication() != null)
                new SevenAPI((Application) getActivity().getApplication(), endpoint, params, null, new CallbackInterface() {
                    @Override
                    public void onSuccess(DataObject response) {
                        
                        FragmentActivity fa = getActivity();
                        if (fa != null) {
                            fa.runOnUiThread(() -> {
                                loaderVisibility(View.GONE);
                                updateList((Lessons) response);
                            });
                        }
                    }
                    
                    @Override
                    public void onFailure(DataError err) {
                        // loaderVisibility posts to the UI thread itself, so the failure callback
                        // can call it directly.
                        loaderVisibility(View.GONE);
                        Utils.defaultErrorHandler(getActivity(), err);
                    }
                    
                }).getReq();
        }
        catch (Exception e) {
        }
        
    }
    
    /**
     * Rebuilds the whole list: the empty-state views show when there are no items, the header
     * shows the credits count and the first item's date (or the none text), then ct is cleared and
     * one row is added per item with its index as position.
     */
    private void updateList(Lessons lessons) {
        boolean itemsSize = lessons.getItems() != null && lessons.getItems().getList() != null && lessons.getItems().getList().size() > 0;
        
        int noLessonsVisibility = itemsSize ? View.GONE : View.VISIBLE;
        setNoLessonsVisibility(noLessonsVisibility);
        
        int i = 0;
        this.lessons = lessons.getItems();
        
        String date = Support.getText(getActivity(), "interface.mybooking_none", R.string.KEY_TITLE_MYBOOKINGS_NONE);
        
        if(itemsSize){
            // The next-lesson date is read from the first item, so it follows the order the server
            // returns.
            LessonItem item = lessons.getItems().getList().get(0);
            date = Utils.stringForMyBookingDate(getActivity(),Utils.critDateFor(item.getDate()));
        }
    
        updateLegend(lessons.getOnetooneCredits()+"",date);
        ct.removeAllViews();
        for (LessonItem item : this.lessons.getList()) {
            addItem(item,i);
            i++;
        }
        
    }
    
    /**
     * Loads countries and caches them on User, then chains into fetchBookedLessons on the UI
     * thread; on failure only the error handler runs and lessons are not fetched.
     */
    private void fetchCountries() {
        try {
            final HashMap<String, Object> params = new HashMap<String, Object>();
            String endpoint = "getcountries";
            new SevenAPI((Application) getActivity().getApplication(), endpoint, params, null, new CallbackInterface() {
                @Override
                public void onSuccess(DataObject response) {
                    
                    getActivity().runOnUiThread(() -> {
                        User.getInstance().setCountries((Glist) response);
                        fetchBookedLessons();
                    });
                    
                }
                
                @Override
                public void onFailure(DataError err) {
                    Utils.defaultErrorHandler(getActivity(), err);
                }
                
            }).getReq();
        }
        catch (Exception e) {
        }
    }
    
    /**
     * Sends changed phone numbers; after success the second phone fields on User are updated when
     * other_phone was sent, and the list is fetched again, which rebuilds all rows and drops the
     * open form.
     */
    private void updatePhones(HashMap<String, Object> params) {
        try {
            String endpoint = "cours_tel_phonenumber";
            new SevenAPI((Application) getActivity().getApplication(), endpoint, params, null, new CallbackInterface() {
                @Override
                public void onSuccess(DataObject response) {
                    
                    if (params.containsKey("other_phone")) {
                        User.getInstance().setCountry_code2((String) params.get("country_code2"));
                        User.getInstance().setOther_tel((String) params.get("other_phone"));
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchBookedLessons();
                        }
                    });
                }
                
                @Override
                public void onFailure(DataError err) {
                    Utils.defaultErrorHandler(getActivity(), err);
                }
                
            }).getReq();
        }
        catch (Exception e) {
        }
        
    }
    
    /**
     * Cancels a lesson: type 1 uses the telephone-lesson endpoint, any other type the collective
     * one. The response is treated as a fresh Lessons list that rebuilds the rows after the
     * success popup, and the cast requires the host to be MainActivity.
     */
    private void cancelLesson(LessonItem lesson) {
        
        try {
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("idcours", lesson.getIdCours());
            
            String endpoint = lesson.getType_id() == 1 ? "annuler_cours_tel" : "annuler_cours_collectif";
            loaderVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity().getApplication() != null)
                new SevenAPI((Application) getActivity().getApplication(), endpoint, params, null, new CallbackInterface() {
                    @Override
                    public void onSuccess(DataObject response) {
                        
                        FragmentActivity fa = getActivity();
                        if (fa != null) {
                            fa.runOnUiThread(() -> {
                                loaderVisibility(View.GONE);
                                ((MainActivity) getActivity()).showSuccessPopUpMain(new TranslateText("interface.mybooking_cancel_success", R.string.KEY_TITLE_COURSTEL_BOOK_CANCELED), null);
                                updateList((Lessons) response);
                            });
                        }
                    }
                    
                    @Override
                    public void onFailure(DataError err) {
                        loaderVisibility(View.GONE);
                        Utils.defaultErrorHandler(getActivity(), err);
                    }
                    
                }).getReq();
        }
        catch (Exception e) {
        }
        
    }
    
    @Override
    public String currentPageName() {
        return "coursReserves";
    }
    
    @Override
    public void updateTranslations(TextService tt) {
    
    }
    
    private RelativeLayout loader;
    
    /**
     * Keeps the loader hidden until a request shows it.
     */
    private void setupLoader(View v) {
        loader = (RelativeLayout) v.findViewById(R.id.loader);
        if (loader != null)
            loader.setVisibility(View.GONE);
    }
    
    /**
     * Posts to the UI thread so network callbacks can call it; the spinner inside the loader
     * follows the same visibility. Does nothing without a loader or an attached activity.
     */
    private void loaderVisibility(int visibility) {
        try {
            if (loader != null && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    ProgressBar spinner = (ProgressBar) loader.findViewById(R.id.view_spinner);
                    if (spinner != null)
                        spinner.setVisibility(visibility);
                    loader.setVisibility(visibility);
                });
            }
        }
        catch (Exception error) {
        }
    }
    
    /**
     * Enter in a phone field hides the keyboard, drops focus and shows the header again, consuming
     * the key; other keys fall through to default handling.
     */
    @Override
    public boolean onKey(View v,int keyCode,KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Utils.hide_keyboard_from(getContext(), v);
            v.clearFocus();
            v.setFocusableInTouchMode(true);
            setVisibilityBottom(View.VISIBLE);
            return true;
        }
        return false;
    }
    
    /**
     * Last keyboard state seen by the layout observer, so changes are reported only on
     * transitions.
     */
    boolean isKeyboardShowing;
    
    /**
     * Header views become INVISIBLE, not GONE, while the keyboard is up, so their space stays
     * reserved.
     */
    void onKeyboardVisibilityChanged(boolean visible) {
        final int visibility = visible ? View.INVISIBLE : View.VISIBLE;
        setVisibilityBottom(visibility);
    }
    
    /**
     * Guesses soft keyboard visibility on each global layout: the gap between the root view height
     * and the bottom of the visible frame counts as keyboard when above 15% of that height. With
     * height 2000 and frame bottom 1300, the gap of 700 exceeds 300.
     */
    private void addObserver(View v) {
        final View rootView = v;
        
        v.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();
            
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                if (!isKeyboardShowing) {
                    isKeyboardShowing = true;
                    onKeyboardVisibilityChanged(true);
                }
            }
            else {
                // keyboard is closed
                if (isKeyboardShowing) {
                    isKeyboardShowing = false;
                    onKeyboardVisibilityChanged(false);
                }
            }
        });
    }
    
    /**
     * Icon per material type: 0 and any unlisted type, including 4, use the doc icon; 1, 2 and 3
     * each have their own.
     */
    private int getDrawableIdForMaterialType(int type) {
        int drawable;
        
        switch (type) {
            case 0:
                drawable = R.drawable.a_doc;
                break;
            
            case 1:
                drawable = R.drawable.a_seven;
                break;
            
            case 2:
                drawable = R.drawable.a_topic;
                break;
            
            case 3:
                drawable = R.drawable.a_files;
                break;
            default:
                drawable = R.drawable.a_doc;
                break;
        }
        
        return drawable;
    }
    
    /**
     * Circle colour per material type: 0 and unlisted types orange, 1 green, 2 and 3 dark blue.
     */
    private int getColorIdForMaterialType(int type) {
        int color;
        
        switch (type) {
            case 0:
                color = R.color.ORANGE;
                break;
            
            case 1:
                color = R.color.GREEN;
                break;
            
            case 2:
            case 3:
                color = R.color.DARK_BLUE;
                break;
            default:
                color = R.color.ORANGE;
                break;
        }
        
        return color;
    }
    
}
