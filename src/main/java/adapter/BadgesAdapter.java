/*
 * Shows the child badges of one BadgeMock in a RecyclerView. getItemCount and onBindViewHolder
 * both read the list through badges(), so the count and the positions come from the same source.
 * onCreateViewHolder builds each cell in code: a vertical LinearLayout holding a 90 dp
 * SimpleDraweeView above a title of at most two lines. It hands both child views to ViewHolder, so
 * binding needs no view lookups. onBindViewHolder fills a recycled cell and attaches a fresh click
 * listener, which reports the bound badge together with the holder's position at the time of the
 * tap.
 */
package adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.data.model.BadgeMock;
import com.braririx.ui.views.FontTextView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Grid of the badges held by a BadgeMock: each cell shows the badge picture (vImage) above its title
 * (vTitle). Tapping a cell tells the listener which badge, and at which position, was tapped. No layout
 * resource fits these cells, so they are built in code.
 */
public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.ViewHolder> {

    /**
     * Receives the tapped badge and the adapter position it has when the tap happens.
     */
    public interface BadgesClickListener {
        void badgesItemClicked(BadgeMock obj, int j);
    }

    private final FragmentActivity activity;
    private final BadgeMock badgeMock;
    private final BadgesClickListener listener;

    public BadgesAdapter(FragmentActivity activity, BadgeMock badgeMock, BadgesClickListener listener) {
        this.activity = activity;
        this.badgeMock = badgeMock;
        this.listener = listener;
    }

    /** The badges, or none when the server answered without a list. */
    private List<BadgeMock> badges() {
        // Not cached: each count and each bind reads whatever getBadgeMockList returns at that
        // moment.
        return badgeMock.getBadgeMockList();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached for it.
        return badges() == null ? 0 : badges().size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 8 dp converted to pixels for the current density, used on all four sides of the cell.
        int pad = dp(8);
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(pad, pad, pad, pad);
        // RecyclerView.LayoutParams because the cell is the item view itself; full width lets the
        // grid column decide how wide the cell is.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        SimpleDraweeView image = new SimpleDraweeView(activity);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Fixed 90 × 90 dp box; the FIT_CENTER scale type set above keeps the whole badge visible
        // inside it, whatever its aspect ratio.
        cell.addView(image, new LinearLayout.LayoutParams(dp(90), dp(90)));

        FontTextView title = new FontTextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.DKGRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Long titles wrap onto two lines at most and end with an ellipsis, which keeps the cell
        // heights bounded.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(6);
        cell.addView(title, titleParams);

        return new ViewHolder(cell, image, title);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BadgeMock badge = badges().get(position);
        // An empty or null vImage clears the picture explicitly; otherwise a recycled cell would
        // keep the image of the badge it showed before.
        if (!TextUtils.isEmpty(badge.vImage)) {
            holder.image.setImageURI(badge.vImage);
        } else {
            holder.image.setImageURI((String) null);
        }
        holder.title.setText(badge.vTitle);
        // A new listener on every bind replaces the one left by the badge this recycled cell
        // showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than bind time, so it follows items
                    // that have moved; it can be RecyclerView.NO_POSITION while the item is being
                    // removed.
                    listener.badgesItemClicked(badge, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Truncates toward zero: at density 2.625, 8 dp gives 21 px (21.0) and 6 dp gives 15 px (15.75
     * cut down).
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the picture and title created in onCreateViewHolder so that binding can reach them
     * directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final FontTextView title;

        ViewHolder(View itemView, SimpleDraweeView image, FontTextView title) {
            super(itemView);
            this.image = image;
            this.title = title;
        }
    }
}
