/*
 * Shows the activity sheet of a lesson passed in the "lesson" intent extra. It uses the same
 * header as the report screen: avatar, name with an optional masterclass prefix, slot date and a
 * rounded flag. A web view loads a page on the web-service domain, with the lesson's trimmed
 * activity-sheet path as a query value. The lesson's activity-sheet id is reported as the
 * category.
 */
package com.braririx.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.LessonItem;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.CustomWebView;
import com.braririx.ui.views.FontTextView;

public class LessonSupportActivity extends BaseActivity<DataObject>{
    LessonItem lesson;
    CustomWebView webView;
    /**
     * Shared by the flag placeholder and the actual image so both crop the same way.
     */
    public ScalingUtils.ScaleType draweeScale=ScalingUtils.ScaleType.FOCUS_CROP;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before the base onCreate, unlike the report screen, which sets it
        // afterwards.
        setContentView(R.layout.activity_lessons_support);
        super.onCreate(savedInstanceState);
        setTitle(Utils.capitalize(Support.getText(this, "interface.mybooking_support",R.string.KEY_TITLE_MYBOOKINGS_SUPPORT)));
        bindUI();
        // If the extra holds no lesson, updateUI does nothing and the screen stays blank.
        lesson =(LessonItem) getIntent().getExtras().get("lesson");
        updateUI();
    }
    private void bindUI(){
       webView=(CustomWebView)findViewById(R.id.wv); 
    }
    private void updateUI(){
        if(lesson!=null){
            SimpleDraweeView draweeTeacherAvatar=(SimpleDraweeView)findViewById(R.id.avatar);
            FontTextView txtVTeacherName=(FontTextView)findViewById(R.id.firstname);
            FontTextView txtVSlot=(FontTextView)findViewById(R.id.date);
            SimpleDraweeView draweeHierarchyLogoFlag=(SimpleDraweeView)findViewById(R.id.flag);
            if(draweeHierarchyLogoFlag!=null){
                GenericDraweeHierarchy draweeHierarchy=draweeHierarchyLogoFlag.getHierarchy();
                if(draweeHierarchy!=null){
                    // The placeholder flag stays until a flag URI is loaded.
                    draweeHierarchy.setPlaceholderImage(Utils.d(this,R.drawable.flag), draweeScale);
                    draweeHierarchy.setActualImageScaleType(draweeScale);
                    RoundingParams roundingParams=new RoundingParams();
                    roundingParams.setCornersRadius(300);
                    draweeHierarchy.setRoundingParams(roundingParams);
                }
                }
             // A missing picture leaves the avatar view unchanged.
             Uri avatarUrl=(lesson.getTeacher_pic()!=null)?Uri.parse(lesson.getTeacher_pic()):null;
             if(avatarUrl!=null)
             draweeTeacherAvatar.setImageURI(avatarUrl);
             String teacherNameTxt = lesson.getTeacher_firstname();
             // For example, a lesson whose type_id is 2 shows "<masterclass label> - <first
             // name>", while type 1 shows just the name.
             teacherNameTxt = (lesson.getType_id() != 1)?String.format("%s - %s", Utils.firstUCase(Support.getText(this, "interface.mybooking_masterclass", R.string.KEY_TITLE_MYBOOKINGS_MASTERCLASS)),teacherNameTxt):teacherNameTxt;
             txtVTeacherName.setText(teacherNameTxt);
             txtVSlot.setText(Utils.stringForMyBooking(this, Utils.critDateFor(lesson.getDate()), lesson.getSlot()));
             // An empty flag value hides the flag while keeping its layout space.
             Uri flagUrl=(!lesson.getFlag().isEmpty())?Uri.parse(lesson.getFlag()):null;
             if(flagUrl!=null)
             draweeHierarchyLogoFlag.setImageURI(flagUrl);
             draweeHierarchyLogoFlag.setVisibility((flagUrl!=null)?View.VISIBLE:View.INVISIBLE);
             if(webView!=null){
              webView.getSettings().setJavaScriptEnabled(true);
              // The activity-sheet path is trimmed so that surrounding whitespace doesn't end up
              // in the query value.
              String html=Utils.getWsDomain()+String.format("/webservice/cours_tel/activitysheets/mobile_as.cfm?thepathtofile=%s", lesson.getActivitySheetUrl().trim());
              webView.loadUrl(html);
             }  
        }
     }
    @Override
    public long currentCategory()
    {
        // The category is the activity-sheet id, not the course id.
        return lesson.getActivitySheetId() ;
    }
    @Override
    public String currentPageName()
    {
        return "coursActivitySheet" ;
    }
    
}
