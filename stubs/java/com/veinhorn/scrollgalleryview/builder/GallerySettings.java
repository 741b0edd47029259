// Stand-in for the ScrollGalleryView library (not served here): gallery settings.
package com.veinhorn.scrollgalleryview.builder;

import androidx.fragment.app.FragmentManager;

public class GallerySettings {

    final int thumbnailSize;
    final boolean zoomEnabled;

    GallerySettings(int thumbnailSize, boolean zoomEnabled) {
        this.thumbnailSize = thumbnailSize;
        this.zoomEnabled = zoomEnabled;
    }

    /** The stand-in uses no fragments, so the manager is not kept. */
    public static GallerySettingsBuilder from(FragmentManager fragmentManager) {
        return new GallerySettingsBuilder();
    }
}
