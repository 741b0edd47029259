// Stand-in for the ScrollGalleryView library (not served here): fills a gallery with settings
// and items.
package com.veinhorn.scrollgalleryview.builder;

import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

public class GalleryBuilder {

    private final ScrollGalleryView galleryView;
    private final List<MediaInfo> items = new ArrayList<>();
    private GallerySettings settings = new GallerySettingsBuilder().build();

    public GalleryBuilder(ScrollGalleryView galleryView) {
        this.galleryView = galleryView;
    }

    public GalleryBuilder settings(GallerySettings settings) {
        this.settings = settings;
        return this;
    }

    public GalleryBuilder add(MediaInfo item) {
        items.add(item);
        return this;
    }

    public ScrollGalleryView build() {
        galleryView.setThumbnailSize(settings.thumbnailSize);
        galleryView.setZoom(settings.zoomEnabled);
        for (MediaInfo item : items) {
            galleryView.addMedia(item);
        }
        return galleryView;
    }
}
