/*
 * Pages through the child badges of one BadgeMock inside an AlertDialog, one page per badge.
 * instantiateItem builds every page from scratch. A page is a full-size FrameLayout holding a
 * centred white card with rounded corners, a 140 dp picture and up to three texts added by
 * addText. instantiateItem adds the page to the container itself and returns the page view as its
 * key object. destroyItem removes that same view, and isViewFromObject depends on the key being
 * the view. A tap on the page dismisses the dialog passed to the constructor.
 */
package adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.braririx.data.model.BadgeMock;
import com.braririx.ui.views.FontTextView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * One page per badge of a BadgeMock, for the badges dialog: a white card with the badge picture (vImage),
 * its title (vTitle), the title in the interface language (vTitleLI) and its text (vText); empty texts are
 * left out. Tapping a page closes the dialog. No layout resource fits these pages, so they are built in
 * code.
 */
public class ViewPagerBadgesAdapter extends PagerAdapter {

    private final FragmentActivity activity;
    private final BadgeMock badgeMock;
    private final AlertDialog dialog;

    public ViewPagerBadgesAdapter(FragmentActivity activity, BadgeMock badgeMock, AlertDialog dialog) {
        this.activity = activity;
        this.badgeMock = badgeMock;
        this.dialog = dialog;
    }

    /** The badges, or none when the server answered without a list. */
    private List<BadgeMock> badges() {
        return badgeMock.getBadgeMockList();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never called for it.
        return badges() == null ? 0 : badges().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BadgeMock badge = badges().get(position);

        FrameLayout page = new FrameLayout(activity);
        // The listener sits on the full-page FrameLayout. The card and its children are not
        // clickable, so taps on the card reach this listener too, as do taps in the margin around
        // it.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int pad = dp(16);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        card.setBackground(background);
        // Full width and its own height, centred both ways in the page; the margins set below keep
        // 16 dp of the page visible around the card.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParams.setMargins(pad, pad, pad, pad);
        page.addView(card, cardParams);

        SimpleDraweeView image = new SimpleDraweeView(activity);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // No URI is set when vImage is empty; the page is brand new, so there is no old image to
        // clear.
        if (!TextUtils.isEmpty(badge.vImage)) {
            image.setImageURI(badge.vImage);
        }
        card.addView(image, new LinearLayout.LayoutParams(dp(140), dp(140)));

        // The order of these calls is the order of the texts on the card: title, then vTitleLI,
        // then vText.
        addText(card, badge.vTitle, 18, Color.BLACK, true);
        addText(card, badge.vTitleLI, 15, Color.DKGRAY, false);
        addText(card, badge.vText, 14, Color.DKGRAY, false);

        // The adapter has to add the page itself; the returned object is the key later passed back
        // to destroyItem and isViewFromObject.
        container.addView(page);
        return page;
    }

    private void addText(LinearLayout card, String text, int sizeSp, int color, boolean bold) {
        // A null or empty text adds no view at all, so a badge without vTitleLI shows its title
        // and text with no blank gap between them.
        if (TextUtils.isEmpty(text)) return;
        FontTextView view = new FontTextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // Bold is derived from the view's current typeface rather than by replacing it with a
        // default one.
        if (bold) view.setTypeface(view.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        card.addView(view, params);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    /**
     * Truncating conversion, e.g. 140 dp at density 3 gives 420 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
