// Stand-in for the ScrollGalleryView library (not served here): one big image above a scrolling
// row of thumbnails, all loaded with Glide. A tap on a thumbnail shows its item; a tap on the big
// image opens a video in a player app, or, with zoom on, switches between fit and fill.
package com.veinhorn.scrollgalleryview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veinhorn.scrollgalleryview.builder.GalleryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {

    private final List<MediaInfo> items = new ArrayList<>();
    private final ImageView image;
    private final TextView caption;
    private final LinearLayout thumbnails;
    private int thumbnailSize = 100;
    private boolean zoom;
    private int current = -1;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> onImageClick());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        caption = new TextView(context);
        caption.setVisibility(GONE);
        addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        thumbnails = new LinearLayout(context);
        scroll.addView(thumbnails);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static GalleryBuilder from(ScrollGalleryView galleryView) {
        return new GalleryBuilder(galleryView);
    }

    /** Thumbnail edge in dp. */
    public void setThumbnailSize(int size) {
        thumbnailSize = size;
    }

    public void setZoom(boolean enabled) {
        zoom = enabled;
    }

    public void addMedia(MediaInfo item) {
        final int index = items.size();
        items.add(item);
        ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setOnClickListener(v -> showMedia(index));
        int px = (int) (thumbnailSize * getResources().getDisplayMetrics().density);
        thumbnails.addView(thumb, new LayoutParams(px, px));
        Glide.with(this).load(item.thumbnailUrl).into(thumb);
        if (current < 0) {
            showMedia(0);
        }
    }

    public void clearGallery() {
        items.clear();
        thumbnails.removeAllViews();
        current = -1;
        Glide.with(this).clear(image);
        image.setImageDrawable(null);
        caption.setVisibility(GONE);
    }

    private void showMedia(int index) {
        current = index;
        MediaInfo item = items.get(index);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The large view loads the thumbnail URL too, where the library shows each item's own
        // media there.
        Glide.with(this).load(item.thumbnailUrl).into(image);
        caption.setText(item.description);
        caption.setVisibility(item.description == null ? GONE : VISIBLE);
    }

    private void onImageClick() {
        if (current < 0) {
            return;
        }
        MediaInfo item = items.get(current);
        if (item.video) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(item.url), "video/*"));
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (zoom) {
            image.setScaleType(image.getScaleType() == ImageView.ScaleType.FIT_CENTER
                    ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
    }
}
