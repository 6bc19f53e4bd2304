/*
 * Builds a rounded card that presents one golden rule, filled in by setupLine from a GoldenRule
 * model. setupLine sets the header and title text, both text blocks and the image, and paints a
 * white bordered background plus a two-tone header in the rule's colors. It then posts a click on
 * the card's own "more" button for one second later. That button's listener animates the extra
 * text block through Utils.expand and, when the animation ends, scrolls the supplied ScrollView if
 * the block runs past the bottom of the screen. The fields are bound once from the inflated
 * layout, so setupLine relies on the constructor having run bindUI first.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.braririx.R;
import com.braririx.Utils;
import com.braririx.data.model.GoldenRule;

import uk.co.deanwild.flowtextview.FlowTextView;

public class GoldenRuleView extends RelativeLayout
{

    /**
     * Card body that receives the white, color-bordered rounded background.
     */
    RelativeLayout main;

    /**
     * Header strip that receives the start-to-end color gradient.
     */
    LinearLayout top;

    private ImageView icone;

    private TextView title;

    private FlowTextView bloc_content;

    private SimpleDraweeView image;

    private FlowTextView bloc_content_more;

    private TextView more;

    /**
     * Shows the rule title in the rule's end color.
     */
    private FontTextView test;

    private LinearLayout bt_more;

    private ImageView bt_icone;

    /**
     * Tallest height of the extra text block measured after any animation, so a later collapse
     * still scrolls by the expanded height.
     */
    private int myHeight = 0;

    /**
     * The layout is inflated directly into this view before bindUI runs, so every id looked up
     * there must exist in view_golden_rule.
     */
    public GoldenRuleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_golden_rule, this);
        bindUI();
    }

    private void bindUI()
    {
        main = (RelativeLayout) findViewById(R.id.main);
        top = (LinearLayout) findViewById(R.id.top);
        icone = (ImageView) findViewById(R.id.icone);
        title = (TextView) findViewById(R.id.top_title);
        bloc_content = (FlowTextView) findViewById(R.id.bloc_content);
        image = (SimpleDraweeView) findViewById(R.id.bloc_content_image);
        bloc_content_more = (FlowTextView) findViewById(R.id.bloc_content_more);
        more = (TextView) findViewById(R.id.more);
        test = (FontTextView) findViewById(R.id.test);
        bt_more = (LinearLayout) findViewById(R.id.bt_more);
        bt_icone = (ImageView) findViewById(R.id.bt_icone);
    }

    /**
     * txtMore labels the expand button, and scrollView is the container scrolled after the extra
     * block expands; each call posts another delayed click and replaces the button listener.
     */
    public void setupLine(final GoldenRule bloc, String txtMore, final ScrollView scrollView)
    {
        title.setText(bloc.getBloc());
        test.setText(bloc.getTitle());
        test.setTextColor(bloc.getColorEnd());
        bloc_content.setText(bloc.getDescription());
        // The font is loaded once per call and shared by both text blocks.
        final Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/MyriadPro-Regular.otf");
        bloc_content.setTypeface(tf);
        bloc_content.setTextSize(Utils.dim(getContext(), R.dimen._11sdp));
        bloc_content.setTextColor(Utils.c(getContext(), R.color.golden_rule_bloc_content));
        bloc_content_more.setText(bloc.getMore());
        bloc_content_more.setTypeface(tf);
        bloc_content_more.setTextSize(Utils.dim(getContext(), R.dimen._11sdp));
        bloc_content_more.setTextColor(Utils.c(getContext(), R.color.golden_rule_bloc_content));
        more.setText(txtMore);
        GenericDraweeHierarchy hierarchy = image.getHierarchy();
        // The image is fitted whole inside its bounds, keeping its aspect ratio.
        if (hierarchy != null) hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        Uri uri = null;
        // With no image string, uri stays null and the view keeps whatever image it had before.
        if (bloc.getImage() != null) uri = Uri.parse(bloc.getImage());
        if (uri != null)
        {
            // Drop any cached copy so the image is always reloaded
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromMemoryCache(uri);
            // The disk caches are cleared under a key made from the URI string, next to the memory
            // eviction above.
            Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(uri.toString()));
            Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(uri.toString()));
            image.setImageURI(uri);
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        // A 2 px border drawn in the rule's end color.
        gradientDrawable.setStroke(2, bloc.getColorEnd());
        // Eight radii are four corners, each an x/y pair, so all corners are rounded by 20 px.
        gradientDrawable.setCornerRadii(new float[] { 20, 20, 20, 20, 20, 20, 20, 20 });
        main.setBackground(gradientDrawable);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        drawable.setGradientRadius(90);
        // Fourteen evenly spaced stops, seven of each color, keep the top and bottom flat, so the
        // color changes only between stops 7 and 8, about 46% to 54% of the height.
        drawable.setColors(new int[] { bloc.getColorStart(), bloc.getColorStart(), bloc.getColorStart(), bloc.getColorStart(), bloc.getColorStart(), bloc.getColorStart(), bloc.getColorStart(), bloc.getColorEnd(), bloc.getColorEnd(), bloc.getColorEnd(), bloc.getColorEnd(), bloc.getColorEnd(), bloc.getColorEnd(), bloc.getColorEnd() });
        // Only the top-left and top-right corners are rounded, so the header follows the card's
        // rounded top and meets the body squarely.
        drawable.setCornerRadii(new float[] { 20, 20, 20, 20, 0, 0, 0, 0 });
        top.setBackground(drawable);
        // The Handler runs on the calling thread's looper, so the delayed click only runs after
        // this method returns and the listener below is set.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                bt_more.performClick();

            }
        }, 1000);

        // Read once per setupLine call and compared with window coordinates after each expansion.
        final int screenHeight = Utils.getScreenSize(getContext()).heightPixels;

        bt_more.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The icon depends on the visibility before the animation: a visible block gets
                // more_blue, anything else gets less_blue.
                bt_icone.setImageDrawable(Utils.d(getContext(), bloc_content_more.getVisibility() == View.VISIBLE ? R.drawable.more_blue : R.drawable.less_blue));
                Utils.expand(bloc_content_more, 500, new Utils.CallbackInterface()
                {
                    @Override
                    public void onAnimationFinish()
                    {
                        int[] location = new int[2];
                        bloc_content_more.getLocationInWindow(location);
                        int y = location[1];
                        // The height is kept only if it is the largest seen, so a smaller
                        // collapsed height does not shrink the scroll amount.
                        if (bloc_content_more.getHeight() > myHeight)
                            myHeight = bloc_content_more.getHeight();
                        // Scroll so the expanded content becomes visible
                        if (y + myHeight > screenHeight)
                        {
                            // Example: window y 1500, myHeight 400, screen 1800 gives 1900 > 1800,
                            // so the view scrolls 400 px further down.
                            scrollView.smoothScrollTo(0, scrollView.getScrollY() + myHeight);
                        }
                    }
                });
            }
        });
    }
}
