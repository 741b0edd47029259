// Stand-in for the Glide loader DSL of ScrollGalleryView (not served here): makes gallery items
// that the stand-in gallery loads with Glide.
package ogbe.ozioma.com.glideimageloader.dsl;

import com.veinhorn.scrollgalleryview.MediaInfo;

public class DSL {

    public static MediaInfo image(String url, String description) {
        return new MediaInfo(url, url, description, false);
    }

    public static MediaInfo video(String url, String thumbnailUrl) {
        return new MediaInfo(url, thumbnailUrl, null, true);
    }
}
