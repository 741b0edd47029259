/*
 * Shows one row per Instagram story item in a RecyclerView, each with a slider of the story's
 * media plus the owner's @username, full name and profile picture. onCreateViewHolder inflates
 * drawer_media and caches its child views in MediaViewHolder, and onBindViewHolder fills those
 * views from the item at the given position. The item list is kept by reference, so the count and
 * the bound data follow whatever the caller's list holds.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import account.drawer.AccountSession;

import dev.niekirk.com.instagram4android.requests.payload.InstagramStoryItem;

import java.util.ArrayList;

import today.unfollow.unfollowtools.R;

public class MediaStoryAdapter extends RecyclerView.Adapter {
    private ArrayList<InstagramStoryItem> stories;
    private Context context;

    /**
     * The list passed in is stored as-is, so changes the caller makes to it show up in
     * getItemCount and later binds.
     */
    public MediaStoryAdapter(Context context, ArrayList<InstagramStoryItem> stories) {
        this.stories = stories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
       return  stories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        InstagramStoryItem story = this.stories.get(position);

        // Getting current user that's logged
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        String currentUserId = sharedPreferences.getString("current_user_id", "");

        MediaViewHolder holder = (MediaViewHolder) viewHolder;

        // A new slider adapter is built from the story on every bind, so a recycled row shows the
        // new item's media and not the previous one's.
        StorySliderAdapter adapter = new StorySliderAdapter(story);
        holder.sliderView.setSliderAdapter(adapter);


        holder.sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
        holder.sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

        // For a username of abc this sets the text to @abc.
        holder.screenNameText.setText(String.format("@%s", story.getUser().getUsername()));
        holder.realNameText.setText(story.getUser().getFull_name());

        // Glide is tied to the item view's context, so the load follows that view's lifecycle.
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(viewHolder.itemView.getContext())
                .asDrawable();

        requestBuilder.load(story.getUser().getProfile_pic_url());
        // Loading into the same ImageView replaces any earlier request on it, so a recycled row
        // does not keep a previous owner's picture.
        requestBuilder.into(holder.profileImage);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false lets the parent supply layout params while the RecyclerView attaches the
        // view itself.
        return new MediaViewHolder(inflater.inflate(R.layout.drawer_media, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        SliderView sliderView;
        ImageView profileImage;
        TextView screenNameText;
        TextView realNameText;
        TextView likesCount;
        TextView commentsCount;

        /**
         * Child views are looked up once, when the row is inflated, and reused on each bind.
         */
        MediaViewHolder(View itemView) {
            super(itemView);
            sliderView = itemView.findViewById(R.id.imageSlider);
            profileImage = itemView.findViewById(R.id.profilePicture);
            screenNameText = itemView.findViewById(R.id.screenname);
            realNameText = itemView.findViewById(R.id.realname);
            likesCount = itemView.findViewById(R.id.likes_count);
            commentsCount = itemView.findViewById(R.id.comments_count);

        }
    }
}
