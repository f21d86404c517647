/*
 * Wraps Glide requests that load an image URL into an ImageView. Each method builds one request
 * and hands it to into, which starts the load and replaces any earlier request on that view. The
 * variants add an animation trigger, a centre crop with optional rounded corners, or a
 * placeholder.
 */
package app.core.common.util;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 图片加载，基于 Glide
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 图片加载完成后播放两组动画
     */
    public static void loadWithAnimation(Context context, String url, AnimatorSet imageAnim, ImageView imageView, AnimatorSet backgroundAnim) {
        // Both animations start only once a resource is ready, memory-cache hits included; a
        // failed load starts neither.
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imageAnim.start();
                backgroundAnim.start();
                // Returning false here and in onLoadFailed lets Glide still put the image or error
                // drawable on the view itself.
                return false;
            }
        }).into(imageView);
    }

    /**
     * 圆角图片，placeholder 为 0 时不设占位图
     */
    public static void loadRoundedImage(ImageView imageView, int placeholder, String url, int radius) {
        // Glide.with(imageView) ties the request to the lifecycle of the view's host.
        RequestBuilder<Drawable> builder = Glide.with(imageView).load(url);
        if (placeholder != 0) {
            builder = builder.placeholder(placeholder);
        }
        // 视图还没有尺寸时半径为 0，只裁剪不加圆角
        if (radius > 0) {
            // CenterCrop runs first, so the corners are rounded on the cropped, view-sized bitmap.
            builder = builder.transform(new CenterCrop(), new RoundedCorners(radius));
        } else {
            builder = builder.transform(new CenterCrop());
        }
        builder.into(imageView);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        // The same drawable shows while loading and after a failed load.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }
}
