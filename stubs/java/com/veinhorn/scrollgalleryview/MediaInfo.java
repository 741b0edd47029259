// Stand-in for the ScrollGalleryView library (not served here): one gallery item, an image or a
// video with its thumbnail.
package com.veinhorn.scrollgalleryview;

public class MediaInfo {

    public final String url;
    public final String thumbnailUrl;
    public final String description;
    public final boolean video;

    public MediaInfo(String url, String thumbnailUrl, String description, boolean video) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.description = description;
        this.video = video;
    }
}
