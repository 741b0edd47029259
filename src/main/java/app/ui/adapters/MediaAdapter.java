/*
 * Lists media-or-ad entries as cards. Each bind takes the entry's inner feed item and gives it to
 * a new CarouselSliderAdapter for the card's slider. It then fills in the owner's username with an
 * at sign, the full name, and the profile picture loaded with Glide. getItemId returns the
 * position itself as the id.
 */
package app.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;

import dev.niekirk.com.instagram4android.requests.payload.InstagramMediaOrAdItem;

import java.util.ArrayList;

import today.unfollow.unfollowtools.R;

public class MediaAdapter extends RecyclerView.Adapter {

    private ArrayList<InstagramMediaOrAdItem> items;

    public MediaAdapter(ArrayList<InstagramMediaOrAdItem> items) {
        this.items = items;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        SliderView imageSlider;
        ImageView profilePicture;
        TextView screenName;
        TextView realName;

        MediaViewHolder(View itemView) {
            super(itemView);

            imageSlider = itemView.findViewById(R.id.imageSlider);
            profilePicture = itemView.findViewById(R.id.profilePicture);
            screenName = itemView.findViewById(R.id.screenname);
            realName = itemView.findViewById(R.id.realname);

            TextView likesCount = itemView.findViewById(R.id.likes_count);
            TextView commentsCount = itemView.findViewById(R.id.comments_count);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final InstagramMediaOrAdItem mediaOrAdItem = items.get(position);

        final MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        // A fresh slider adapter on every bind means a recycled card never shows the previous
        // entry's pages. getMedia_or_ad must be non-null, since its user is read below as well.
        CarouselSliderAdapter adapter = new CarouselSliderAdapter(mediaOrAdItem.getMedia_or_ad());

        mediaViewHolder.imageSlider.setSliderAdapter(adapter);
        // The indicator and page-change animations are set again on each bind, together with the
        // new adapter.
        mediaViewHolder.imageSlider.setIndicatorAnimation(IndicatorAnimations.WORM);
        mediaViewHolder.imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

        // The format adds the at sign, so a username "a" is shown as "@a".
        mediaViewHolder.screenName.setText(String.format("@%s", mediaOrAdItem.getMedia_or_ad().getUser().getUsername()));
        mediaViewHolder.realName.setText(mediaOrAdItem.getMedia_or_ad().getUser().getFull_name());

        // into starts the load and replaces any earlier Glide request on that ImageView, so a
        // recycled card does not end up with a stale picture.
        RequestBuilder<Drawable> requestBuilder = Glide.with(holder.itemView.getContext())
                .asDrawable();

        requestBuilder.load(mediaOrAdItem.getMedia_or_ad().getUser().getProfile_pic_url());

        requestBuilder.into(mediaViewHolder.profilePicture);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mediaView = inflater.inflate(R.layout.drawer_media, parent, false);

        return new MediaViewHolder(mediaView);
    }

    /**
     * Returns the index as the id, so an item's id changes whenever items before it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
