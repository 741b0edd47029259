// Stand-in for the ScrollGalleryView library (not served here): builds gallery settings.
package com.veinhorn.scrollgalleryview.builder;

public class GallerySettingsBuilder {

    private int thumbnailSize = 100;
    private boolean zoomEnabled;

    public GallerySettingsBuilder thumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    public GallerySettingsBuilder enableZoom(boolean enabled) {
        zoomEnabled = enabled;
        return this;
    }

    public GallerySettings build() {
        return new GallerySettings(thumbnailSize, zoomEnabled);
    }
}
