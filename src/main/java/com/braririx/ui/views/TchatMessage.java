/*
 * Chat bubble view that is filled after construction. setupMessage or setupWriting inflates the
 * message layout into this view, then bindUI sets a round avatar and the text. Each setup call
 * appends another copy of the layout, so only one of them should be called per instance.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braririx.R;
import com.braririx.Utils;

public class TchatMessage extends RelativeLayout {

    private Context context;

    public TchatMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setupMessage(String avatar, String message, boolean isMy) {
        LayoutInflater.from(context).inflate(R.layout.view_tchat_message, this);

        // Line breaks are removed rather than replaced with spaces, so "a\nb" shows as "ab".
        message = message.replace("\n", "");

        bindUI(avatar, message, isMy);
    }

    public void setupWriting(String avatar) {
        LayoutInflater.from(context).inflate(R.layout.view_tchat_message, this);

        // The typing indicator uses fixed "..." text with the same avatar binding as a message.
        bindUI(avatar, "...", false);
    }

    private void bindUI(String avatarUrl, String message, boolean isMy) {
        // When Utils.isEmpty reports the URL empty, no image is requested and only the placeholder
        // shows.
        Uri imageUri = Utils.isEmpty(avatarUrl) ? null : Uri.parse(avatarUrl);
        SimpleDraweeView avatar = (SimpleDraweeView) findViewById(R.id.message_avatar);
        if (avatar != null) {
            GenericDraweeHierarchy hierarchy = avatar.getHierarchy();

            if (hierarchy != null) {
                hierarchy.setPlaceholderImage(Utils.d(context, R.drawable.tchat_ph_avatar), ScalingUtils.ScaleType.FIT_CENTER);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);
            }

            if (imageUri != null) {
                // Removing the URI from the memory cache and both disk caches forces a fresh fetch
                // on each bind. This way, a new picture served at an unchanged URL is displayed.
                Fresco.getImagePipeline().evictFromMemoryCache(imageUri);
                Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(imageUri.toString()));
                Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(imageUri.toString()));
                avatar.setImageURI(imageUri);
            }
        }

        // The cast requires the layout's message view to be a FontTextView.
        FontTextView tv = (FontTextView) findViewById(R.id.message);
        tv.setText(message);

    }
}
