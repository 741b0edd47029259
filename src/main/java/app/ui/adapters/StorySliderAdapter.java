/*
 * Shows one story in an image slider as a single page. getCount gives one page whenever the story
 * has an image candidate list, and onBindViewHolder loads the last candidate with Glide and shows
 * the play icon if the story has video versions. Tapping the page calls openGallery, which turns
 * the story into at most one MediaDetails entry, video or image. It then starts
 * MenuFragmentActivity with a gallery tag, that list and a localized title. The constructor's
 * story is the only state and is never changed.
 */
package app.ui.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smarteist.autoimageslider.SliderViewAdapter;

import dev.niekirk.com.instagram4android.requests.payload.ImageMeta;
import dev.niekirk.com.instagram4android.requests.payload.InstagramStoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import today.unfollow.activities.MenuFragmentActivity;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.MediaDetails;

public class StorySliderAdapter extends SliderViewAdapter<StorySliderAdapter.StoryViewHolder> {

    private InstagramStoryItem story;

    /**
     * Package-private. The story must be non-null, because every method reads it without a check.
     */
    StorySliderAdapter(InstagramStoryItem story) {
        this.story = story;
    }

    class StoryViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView imageView;
        ImageView videoPlayIcon;
        private TextView titleText;

        StoryViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            videoPlayIcon = itemView.findViewById(R.id.video_play);
            titleText = itemView.findViewById(R.id.tv_auto_image_slider);
        }
    }

    /**
     * A story with video versions becomes one video entry, with the first video URL and the last
     * image candidate as its thumbnail. Otherwise it becomes one image entry using the last
     * candidate and the story's caption, if any. With neither, the list stays empty and the
     * gallery still opens. Because the slider has one page, position is 0 and the position check
     * passes whenever a video version exists.
     */
    private void openGallery(int position, final StoryViewHolder holder, final View view) {
        List<ImageMeta> imageVersions;
        List<ImageMeta> videoVersions;
        MediaDetails mediaDetails;
        ArrayList<MediaDetails> mediaList = new ArrayList<MediaDetails>();
        Bundle bundle = new Bundle();
        Intent intent;

        if (story.getVideo_versions() != null && story.getVideo_versions().size() > 0 && position < story.getVideo_versions().size()) {
            videoVersions = story.getVideo_versions();
            imageVersions = story.getImage_versions2().getCandidates();
            mediaDetails = new MediaDetails();
            mediaDetails.setUsername(story.getUser().getUsername());
            // Seconds times 1000 give milliseconds, so 60 becomes 60000. The result is formatted
            // into a stamp of digits and one underscore.
            mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(story.getTaken_at() * 1000L));
            mediaDetails.setIndex(1);
            mediaDetails.setImage(false);
            mediaDetails.setUrl(videoVersions.get(0).getUrl());
            mediaDetails.setThumbnail(imageVersions.get(imageVersions.size() - 1).getUrl());

            mediaList.add(mediaDetails);
        } else if (story.getImage_versions2() != null && story.getImage_versions2().getCandidates() != null && story.getImage_versions2().getCandidates().size() > 0) {
            imageVersions = story.getImage_versions2().getCandidates();
            final ImageMeta imageMeta = imageVersions.get(imageVersions.size() - 1);
            mediaDetails = new MediaDetails();
            mediaDetails.setUsername(story.getUser().getUsername());
            mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(story.getTaken_at() * 1000L));
            mediaDetails.setIndex(1);
            mediaDetails.setImage(true);
            mediaDetails.setUrl(imageMeta.getUrl());

            // Only the image entry receives a caption; the video entry is left without one.
            if (story.getCaption() != null) {
                mediaDetails.setCaption(story.getCaption().getText());
            }

            mediaList.add(mediaDetails);
        }

        // The page's own context starts the activity, with the bundle attached as extras.
        intent = new Intent(holder.imageView.getContext(), MenuFragmentActivity.class);

        bundle.putString("fragment_tag", "GALLERY");
        bundle.putParcelableArrayList("parcel_array", mediaList);
        bundle.putString("fragment_title", holder.imageView.getContext().getString(R.string.gallery));

        intent.putExtras(bundle);
        holder.imageView.getContext().startActivity(intent);
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, parent, false);
        return new StoryViewHolder(inflate);
    }

    /**
     * A non-null candidate list gives one page even when it is empty, in which case binding loads
     * nothing. A story without image versions gives zero pages.
     */
    @Override
    public int getCount() {
        if (story.getImage_versions2() != null && story.getImage_versions2().getCandidates() != null) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        List<ImageMeta> imageVersions;

        // The size check keeps an empty list from being indexed. With the single page at position
        // 0, the check passes whenever any candidate exists.
        if (story.getImage_versions2() != null && story.getImage_versions2().getCandidates() != null && story.getImage_versions2().getCandidates().size() > 0 && position < story.getImage_versions2().getCandidates().size()) {
            imageVersions = story.getImage_versions2().getCandidates();
            final ImageMeta imageMeta = imageVersions.get(imageVersions.size() - 1);
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(holder.imageView.getContext())
                    .load(imageMeta.getUrl());

            requestBuilder.thumbnail(0.1f);

            requestBuilder.into(holder.imageView);
        }

        // The icon is set in both directions because slider holders are reused across binds.
        if (story.getVideo_versions() != null && story.getVideo_versions().size() > 0) {
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoPlayIcon.setVisibility(View.GONE);
        }

        // Captures the position and holder for openGallery. The clicked view is passed along but
        // never read.
        holder.imageView.setOnClickListener((view) -> this.openGallery(position, holder, view));
    }

}
