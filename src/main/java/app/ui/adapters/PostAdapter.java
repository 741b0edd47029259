/*
 * Lists feed posts as cards. Each bind hands the post to a new CarouselSliderAdapter for the
 * slider, then fills in the caption, the like and comment counts, and the time the post was taken.
 * Both counts go through AppUtils.formatCount. The constructor's context is used only to open the
 * account preferences during binding.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.SliderView;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;

import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedItem;

import account.drawer.AccountSession;
import app.broadcast.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;

import today.unfollow.unfollowtools.R;

public class PostAdapter extends RecyclerView.Adapter {

    private ArrayList<InstagramFeedItem> items;
    /**
     * Kept from construction so binding can reach SharedPreferences without going through a view.
     */
    private Context context;

    public PostAdapter(Context context, ArrayList<InstagramFeedItem> items) {
        this.items = items;
        this.context = context;
    }

    class PostViewHolder extends RecyclerView.ViewHolder {
        TextView likesCount;
        TextView commentsCount;
        TextView dateText;
        TextView descriptionText;
        SliderView imageSlider;

        PostViewHolder(View itemView) {
            super(itemView);

            likesCount = itemView.findViewById(R.id.likes_count);
            commentsCount = itemView.findViewById(R.id.comments_count);
            dateText = itemView.findViewById(R.id.date);
            descriptionText = itemView.findViewById(R.id.description);
            imageSlider = itemView.findViewById(R.id.imageSlider);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PostViewHolder postViewHolder = (PostViewHolder) holder;
        final InstagramFeedItem item = items.get(position);
        context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).getString("current_user_id", "");
        int numComments = item.getComment_count();
        int numLikes = item.getLike_count();
        // taken_at is in seconds and DateFormat takes milliseconds, so 1 becomes 1000. The result
        // is shown in the locale's short date and medium time style.
        long takenAt = item.getTaken_at() * 1000L;
        item.getUsertags();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        String date = dateFormat.format(takenAt);
        item.getUser();

        // A new slider adapter on every bind replaces the one a recycled card held, so old pages
        // never show.
        CarouselSliderAdapter adapter = new CarouselSliderAdapter(item);

        postViewHolder.imageSlider.setSliderAdapter(adapter);
        postViewHolder.imageSlider.setIndicatorAnimation(IndicatorAnimations.WORM);
        postViewHolder.imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

        // Caption and caption text can each be null, so both are checked before the text is used;
        // without them the text is emptied, so a recycled row keeps no other post's caption.
        postViewHolder.descriptionText.setText("");
        if (item.getCaption() != null) {
            if (item.getCaption().getText() != null) {
                postViewHolder.descriptionText.setText(item.getCaption().getText());
            }
        }

        // Both counts are ints read from the post above and are formatted the same way.
        postViewHolder.likesCount.setText(AppUtils.formatCount(numLikes));
        // set number of comments
        postViewHolder.commentsCount.setText(AppUtils.formatCount(numComments));
        postViewHolder.dateText.setText(date);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View postView = inflater.inflate(R.layout.drawer_post_activity, parent, false);

        return new PostViewHolder(postView);
    }

    /**
     * Returns the index as the id, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
