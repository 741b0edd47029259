/*
 * Feeds one feed item's media into an image slider. getCount sizes the slider from the item's
 * carousel children, or gives one page for a single post that has an image candidate list.
 * onBindViewHolder loads each page's picture with Glide and shows the play icon when the item has
 * video versions. Tapping a page calls openGallery, which rebuilds the whole item as a list of
 * MediaDetails and starts MenuFragmentActivity with a gallery tag, that list and a localized title
 * as extras. The item passed to the constructor is the only state; every method reads it and none
 * changes it.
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
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import today.unfollow.activities.MenuFragmentActivity;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.MediaDetails;

public class CarouselSliderAdapter extends SliderViewAdapter<CarouselSliderAdapter.CarouselViewHolder> {

    private InstagramFeedItem item;

    /**
     * Package-private, so only code in this package, such as MediaAdapter and PostAdapter, creates
     * it. The item must be non-null, because every method dereferences it without a check.
     */
    CarouselSliderAdapter(InstagramFeedItem item) {
        this.item = item;
    }

    /**
     * Caches the three views of image_slider_layout_item, so binding a page does not search the
     * layout again.
     */
    class CarouselViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView imageView;
        ImageView videoPlayIcon;
        private TextView titleText;

        CarouselViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            videoPlayIcon = itemView.findViewById(R.id.video_play);
            titleText = itemView.findViewById(R.id.tv_auto_image_slider);
        }
    }

    /**
     * Builds the gallery list from the whole item, not just the tapped page. A carousel gives one
     * image entry per child, a video post gives one video entry with a thumbnail, and a single
     * image gives one image entry. If no branch matches, the list stays empty and the activity
     * still starts with it.
     */
    private void openGallery(int position, final CarouselViewHolder holder, final View view) {
        List<ImageMeta> imageVersions;
        List<ImageMeta> videoVersions;
        MediaDetails mediaDetails;
        ArrayList<MediaDetails> mediaList = new ArrayList<MediaDetails>();
        Bundle bundle = new Bundle();
        Intent intent;

        if (item.getCarousel_media() != null) {
            for (int i = 0; i < item.getCarousel_media().size(); i++) {
                // Each child's first image candidate becomes the full-size URL, while
                // onBindViewHolder shows the last candidate on the slider page.
                imageVersions = item.getCarousel_media().get(i).getImage_versions2().getCandidates();
                mediaDetails = new MediaDetails();
                mediaDetails.setUsername(item.getUser().getUsername());
                // taken_at is in seconds and SimpleDateFormat takes milliseconds, so 60 becomes
                // 60000 before formatting. The pattern yields a stamp of digits and one
                // underscore, with no spaces or colons.
                mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(item.getTaken_at() * 1000L));
                // The index is the 1-based page number here, so the third child gets 3.
                mediaDetails.setIndex(i + 1);
                mediaDetails.setImage(true);
                mediaDetails.setUrl(imageVersions.get(0).getUrl());

                // A child's own caption is used first. The parent item's caption is used only when
                // the child has none, and if both are missing the caption stays unset.
                if (item.getCarousel_media().get(i).getCaption() != null) {
                    mediaDetails.setCaption(item.getCarousel_media().get(i).getCaption().getText());
                } else {
                    if (item.getCaption() != null) {
                        mediaDetails.setCaption(item.getCaption().getText());
                    }
                }

                mediaList.add(mediaDetails);
            }
        } else if (item.getVideo_versions() != null && item.getVideo_versions().size() > 0 && position < item.getVideo_versions().size()) {
            videoVersions = item.getVideo_versions();
            imageVersions = item.getImage_versions2().getCandidates();
            mediaDetails = new MediaDetails();
            mediaDetails.setUsername(item.getUser().getUsername());
            mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(item.getTaken_at() * 1000L));
            mediaDetails.setIndex(1);
            mediaDetails.setImage(false);
            // The first video version is the playable URL, and the last image candidate is its
            // thumbnail. The isImage flag set to false marks the entry as video.
            mediaDetails.setUrl(videoVersions.get(0).getUrl());
            mediaDetails.setThumbnail(imageVersions.get(imageVersions.size() - 1).getUrl());

            mediaList.add(mediaDetails);
        } else if (item.getImage_versions2() != null && item.getImage_versions2().getCandidates() != null && item.getImage_versions2().getCandidates().size() > 0) {
            imageVersions = item.getImage_versions2().getCandidates();
            // A plain image post uses its last candidate, the same one the slider page displays.
            final ImageMeta imageMeta = imageVersions.get(imageVersions.size() - 1);
            mediaDetails = new MediaDetails();
            mediaDetails.setUsername(item.getUser().getUsername());
            mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(item.getTaken_at() * 1000L));
            mediaDetails.setIndex(1);
            mediaDetails.setImage(true);
            mediaDetails.setUrl(imageMeta.getUrl());

            if (item.getCaption() != null) {
                mediaDetails.setCaption(item.getCaption().getText());
            }

            mediaList.add(mediaDetails);
        }

        intent = new Intent(holder.imageView.getContext(), MenuFragmentActivity.class);

        bundle.putString("fragment_tag", "GALLERY");
        // putParcelableArrayList needs MediaDetails to be Parcelable, so the list can travel
        // inside the intent's extras.
        bundle.putParcelableArrayList("parcel_array", mediaList);
        bundle.putString("fragment_title", holder.imageView.getContext().getString(R.string.gallery));

        intent.putExtras(bundle);
        holder.imageView.getContext().startActivity(intent);
    }

    @Override
    public CarouselViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, parent, false);
        return new CarouselViewHolder(inflate);
    }

    /**
     * A carousel gives one page per child, so an empty carousel gives zero. Otherwise a non-null
     * candidate list gives one page even when that list is empty, and anything else gives zero
     * pages.
     */
    @Override
    public int getCount() {
        if (item.getCarousel_media() != null) {
            return item.getCarousel_media().size();
        }

        if (item.getImage_versions2() != null && item.getImage_versions2().getCandidates() != null) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(CarouselViewHolder holder, int position) {
        List<ImageMeta> imageVersions;

        // Each carousel page loads the last image candidate of its own child, picked by the slider
        // position.
        if (item.getCarousel_media() != null && item.getCarousel_media().size() > 0) {
            imageVersions = item.getCarousel_media().get(position).getImage_versions2().getCandidates();
            final ImageMeta imageMeta = imageVersions.get(imageVersions.size() - 1);
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(holder.imageView.getContext())
                    .load(imageMeta.getUrl());

            requestBuilder.thumbnail(0.1f);

            requestBuilder.into(holder.imageView);
        } else {
            // For a single post, the position must be within the candidate list. Because getCount
            // returns one, position 0 passes whenever any candidate exists.
            if (item.getImage_versions2() != null && item.getImage_versions2().getCandidates() != null && item.getImage_versions2().getCandidates().size() > 0 && position < item.getImage_versions2().getCandidates().size()) {
                imageVersions = item.getImage_versions2().getCandidates();
                final ImageMeta imageMeta = imageVersions.get(imageVersions.size() - 1);
                RequestBuilder<Drawable> requestBuilder = Glide
                        .with(holder.imageView.getContext())
                        .load(imageMeta.getUrl());

                requestBuilder.thumbnail(0.1f);

                requestBuilder.into(holder.imageView);
            }
        }

        // The play icon depends on the item, not the page, so every page of an item with video
        // versions shows it. It is set in both directions because slider holders are reused.
        if (item.getVideo_versions() != null && item.getVideo_versions().size() > 0) {
            holder.videoPlayIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoPlayIcon.setVisibility(View.GONE);
        }

        // The listener captures this bind's position and holder. openGallery receives the clicked
        // view but never reads it.
        holder.imageView.setOnClickListener((view) -> this.openGallery(position, holder, view));
    }

}
