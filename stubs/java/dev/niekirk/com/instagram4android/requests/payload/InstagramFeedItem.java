// Stand-in for the Instagram4Android library's payload InstagramFeedItem (not served here): a post:
// image, video or carousel.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

/**
 * Keeps only these fields, far fewer than the library's feed item, which also carries fields such
 * as pk and id.
 */
public class InstagramFeedItem {

    private long taken_at;
    private int like_count;
    private int comment_count;
    private Caption caption;
    private InstagramUser user;
    private ImageVersions image_versions2;
    private List<ImageMeta> video_versions;
    private List<InstagramFeedItem> carousel_media;
    private Object usertags;

    public long getTaken_at() {
        return taken_at;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public Caption getCaption() {
        return caption;
    }

    public InstagramUser getUser() {
        return user;
    }

    public ImageVersions getImage_versions2() {
        return image_versions2;
    }

    public List<ImageMeta> getVideo_versions() {
        return video_versions;
    }

    public List<InstagramFeedItem> getCarousel_media() {
        return carousel_media;
    }

    public Object getUsertags() {
        return usertags;
    }

    public static class Caption {
        private String text;

        public String getText() {
            return text;
        }
    }

    public static class ImageVersions {
        private List<ImageMeta> candidates;

        public List<ImageMeta> getCandidates() {
            return candidates;
        }
    }
}
