package app.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import account.drawer.AccountSession;

import app.broadcast.AppUtils;
import app.core.tasks.ActionTask;
import app.core.stories.StoryDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import today.unfollow.activities.MenuFragmentActivity;
import today.unfollow.services.ActionService;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingActionDao;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.UserProfile;

/**
 * Lists user rows with follow/unfollow, like/dislike and activity actions. A listType of 8, 9,
 * 13 or 14 marks a backlog session: actions run at once and rows are removed instead of queued.
 */
public class UserListAdapter extends RecyclerView.Adapter {

    private final ArrayList<UserProfile> users;
    private final Context context;
    private final UserListAdapter self;
    private final LayoutInflater inflater;
    @SuppressLint("UseSparseArrays")
    private final HashMap<String, Integer> listStates;

    public UserListAdapter(Context context, ArrayList<UserProfile> data) {
        this.listStates = new HashMap<>();
        this.context = context;
        this.users = data;
        inflater = LayoutInflater.from(this.context);
        self = this;
    }

    private void toggleSelection(UserProfile user, RecyclerView.ViewHolder holder, View v) {

        // Only the model's flag is flipped here; the row's views are not touched.
        user.setSelected(!user.isSelected());
        self.notifyItemChanged(holder.getBindingAdapterPosition());

    }

    private void openAccountInfo(String targetUserId, UserProfile user, View v) {

        Intent menuFragment = new Intent(context, MenuFragmentActivity.class);

        Bundle extra = new Bundle();

        // Pass the fragment tag
        extra.putString("fragment_tag", "ACCOUNT_INFO");

        extra.putString("target", targetUserId);
        extra.putString("extra", user.getUsername());
        extra.putString("fragment_title", context.getString(R.string.recent_activity));
        menuFragment.putExtras(extra);

        // Other paths cast context to Activity, so this adapter must be built with an Activity
        // context.
        context.startActivity(menuFragment);
    }

    private void onActionClick(int listType, UserProfile user, String currentUserId, String targetUserId, int followAction, RecyclerView.ViewHolder holder, View v) {

        // Backlog sessions map to ActionTask values: 8 or 9 give -1, 14 gives 0, 13 gives 1.
        if (listType == 8 || listType == 9 || listType == 14 || listType == 13) {

            if (listType == 9 || listType == 8) {

                new ActionTask((Activity) context,
                        currentUserId,
                        targetUserId,
                        -1
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Remove the item from the listview
                if (users != null && holder.getBindingAdapterPosition() < users.size() && holder.getBindingAdapterPosition() >= 0) {
                    // The index from holder.getBindingAdapterPosition() is checked against the list bounds first, so -1 or
                    // an index past the end is skipped instead of throwing.
                    users.remove(holder.getBindingAdapterPosition());
                    self.notifyItemRemoved(holder.getBindingAdapterPosition());
                }

            } else if (listType == 14) {

                new ActionTask((Activity) context,
                        currentUserId,
                        targetUserId,
                        0
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Remove the item from the listview
                if (users != null && holder.getBindingAdapterPosition() < users.size() && holder.getBindingAdapterPosition() >= 0) {
                    users.remove(holder.getBindingAdapterPosition());
                    self.notifyItemRemoved(holder.getBindingAdapterPosition());
                }

            } else {

                new ActionTask((Activity) context,
                        currentUserId,
                        targetUserId,
                        1
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Remove the item from the listview
                if (users != null && holder.getBindingAdapterPosition() < users.size() && holder.getBindingAdapterPosition() >= 0) {
                    users.remove(holder.getBindingAdapterPosition());
                    self.notifyItemRemoved(holder.getBindingAdapterPosition());
                }

            }

        } else {

            // Flags are set before refreshing, and every row for this user is refreshed because
            // the same user can appear more than once.
            user.setChecked(true);
            user.setProcessed(true);
            notifyItemsForUser(user.getUserId());

            // Execute the sql query
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
            SQLiteDatabase db = databaseHelper.openWritableDatabase();

            PendingActionDao pendingActionDao = new PendingActionDao(context, db);
            // The pending action is written before the service is started, so it is already stored
            // when the worker runs.
            pendingActionDao.addAction(currentUserId, targetUserId, followAction);

            // Always try also to run the worker in background
            Intent intent = new Intent(context, ActionService.class);

            // From Android O, starting a plain service from the background can throw.
            // startForegroundService is tried first and startService is the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                try {

                    context.startForegroundService(intent);

                } catch (Exception e) {

                    context.startService(intent);

                }

            } else {

                context.startService(intent);

            }

            self.notifyItemChanged(holder.getBindingAdapterPosition());

            // Update counters
            int actionCount = AppUtils.recordActionAndCount(new WeakReference<>(context), db, currentUserId, followAction);

            // Every 30th counted action, start the downloader
            if (actionCount != 0 && (actionCount % 30) == 0) {

                // Runs for counts 30, 60, 90 and so on. A count of 0 is excluded even though 0 %
                // 30 is 0.
                StoryDownloader downloader = new StoryDownloader((Activity) context);
                downloader.start();

            }

        }

    }

    /**
     * Toggles the dislike. If the cached state is known and not 0, it sets 0 and sends 0.
     * Otherwise it clears to -1 and sends -1.
     */
    private void applyDislike(UserProfile user, TextView button, String currentUserId, String targetUserId, int listType, RecyclerView.ViewHolder holder, SharedPreferences prefs, View v) {

        // A user missing from listStates goes to the clearing branch, the same as one already at
        // 0. The map is refilled from getWhitelistValue() on every bind.
        if (listStates.containsKey(user.getUserId()) && listStates.get(user.getUserId()) != 0) {

            user.setWhitelistValue(0);
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_thumb_down_colored), null, null, null);

            new ActionTask((Activity) context,
                    currentUserId,
                    targetUserId,
                    0
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The cache and the model change together, so the next tap on this user takes the
            // other branch.
            listStates.put(user.getUserId(), 0);

            // Keep the user in the list only if enabled
            if (!prefs.getBoolean(AppUtils.DISPLAY_WHITELIST_KEY, false)) {

                // Remove the item from the listview
                if (users != null && holder.getBindingAdapterPosition() < users.size() && holder.getBindingAdapterPosition() >= 0) {
                    // Reached only when DISPLAY_WHITELIST_KEY is unset or false; false is the default.
                    users.remove(holder.getBindingAdapterPosition());
                    self.notifyItemRemoved(holder.getBindingAdapterPosition());
                }

            } else {

                notifyItemsForUser(user.getUserId());

            }

        } else {

            // Clear the selected state
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            new ActionTask((Activity) context,
                    currentUserId,
                    targetUserId,
                    -1
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            user.setWhitelistValue(-1);
            listStates.put(user.getUserId(), -1);

            // Only with listType 9 does clearing remove the row. Otherwise every row for the
            // user is refreshed.
            if (listType == 9) {

                // Remove the item from the listview
                if (users != null && holder.getBindingAdapterPosition() < users.size() && holder.getBindingAdapterPosition() >= 0) {
                    users.remove(holder.getBindingAdapterPosition());
                    self.notifyItemRemoved(holder.getBindingAdapterPosition());
                }

            } else {

                notifyItemsForUser(user.getUserId());

            }

        }
    }

    /**
     * Mirrors applyDislike, with state 1 instead of 0 and listType 8 instead of 9 for removal.
     */
    private void applyLike(UserProfile user, TextView button, String currentUserId, String targetUserId, int listType, RecyclerView.ViewHolder holder, SharedPreferences prefs, View v) {

        if (listStates.containsKey(user.getUserId()) && listStates.get(user.getUserId()) != 1) {

            Drawable likeIcon = ContextCompat.getDrawable(context, R.drawable.ic_thumb_up_colored);
            user.setWhitelistValue(1);
            button.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);

            new ActionTask((Activity) context,
                    currentUserId,
                    targetUserId,
                    1
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            listStates.put(user.getUserId(), 1);

            // Keep the user in the list only if enabled
            if (!prefs.getBoolean(AppUtils.DISPLAY_WHITELIST_KEY, false)) {

                // Remove the item from the listview
                if (users != null && holder.getBindingAdapterPosition() < users.size() && holder.getBindingAdapterPosition() >= 0) {
                    users.remove(holder.getBindingAdapterPosition());
                    self.notifyItemRemoved(holder.getBindingAdapterPosition());
                }

            } else {

                notifyItemsForUser(user.getUserId());

            }

        } else {

            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            user.setWhitelistValue(-1);

            new ActionTask((Activity) context,
                    currentUserId,
                    targetUserId,
                    -1
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            listStates.put(user.getUserId(), -1);

            if (listType == 8) {

                // Remove the item from the listview
                if (users != null && holder.getBindingAdapterPosition() < users.size() && holder.getBindingAdapterPosition() >= 0) {
                    users.remove(holder.getBindingAdapterPosition());
                    self.notifyItemRemoved(holder.getBindingAdapterPosition());
                }

            } else {

                notifyItemsForUser(user.getUserId());

            }

        }

    }

    private void openInstagramProfile(TextView screenNameView, View v) {

        // The text always starts with the "@" set in onBindViewHolder, so "@jane" gives "jane".
        String screenName = screenNameView.getText().toString().substring(1, screenNameView.getText().length());
        String profileUrl = "https://www.instagram.com/" + screenName;

        Intent intentProfile = new Intent(Intent.ACTION_VIEW);
        intentProfile.setData(Uri.parse(profileUrl));
        context.startActivity(intentProfile);

    }

    /**
     * Scans the whole list because one user can fill several rows. A null element throws from
     * requireNonNull.
     */
    private void notifyItemsForUser(String userId) {

        for (int i = 0; i < this.users.size(); i++) {

            // Update every instance of the same user
            if (Objects.requireNonNull(this.users.get(i)).getUserId().equals(userId)) {

                try {

                    // Exceptions from this call are dropped so that one row cannot stop the rest
                    // from being handled.
                    self.notifyItemChanged(i);

                } catch (Exception e) {

                    // Ignored
                }

            }
        }

    }

    /**
     * Records an action's outcome on the first row whose getUserId() matches. A state of
     * -1 marks it failed; any other value marks it queued.
     */
    public void updateFollowState(String targetUserId, int state) {

        for (int i = 0; i < this.users.size(); i++) {

            // Find the specific user
            if (Objects.requireNonNull(this.users.get(i)).getUserId().equals(targetUserId)) {

                Objects.requireNonNull(this.users.get(i)).setQueued(state != -1);
                Objects.requireNonNull(this.users.get(i)).setActionFailed(state == -1);
                Objects.requireNonNull(this.users.get(i)).setProcessed(false);
                Objects.requireNonNull(this.users.get(i)).setChecked(true);

                try {

                    self.notifyItemChanged(i);

                } catch (Exception e) {

                    // Ignored
                }

                // Stops at the first match, unlike notifyItemsForUser, so other rows for the same
                // user keep their old flags.
                break;

            }
        }

    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Holders are recycled, so every view field is set again on each bind. Each branch has to
     * overwrite whatever another branch may have left behind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        UserViewHolder holder = (UserViewHolder) viewHolder;
        final UserProfile user = this.users.get(position);

        // Check also for reactivated accounts for follow actions
        SharedPreferences prefs = this.context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        // Defaults to true when the preference is unset.
        boolean protectDeactivated = prefs.getBoolean(AppUtils.PROTECT_DEACTIVATED_KEY, true);
        // An empty string when no user is stored.
        String currentUserId = prefs.getString("current_user_id", "");

        holder.tableLayout.setOnClickListener((View v) -> toggleSelection(user, holder, v));

        // Tint the like and dislike icons
        boolean darkMode = prefs.getBoolean(AppUtils.DARK_MODE_KEY, false);
        if (darkMode) {

            AppUtils.tintDrawable(context, R.drawable.ic_thumb_down_colored, R.color.white);
            AppUtils.tintDrawable(context, R.drawable.ic_thumb_up_colored, R.color.white);

        } else {

            AppUtils.tintDrawable(context, R.drawable.ic_thumb_down_colored, R.color.gray_n);
            AppUtils.tintDrawable(context, R.drawable.ic_thumb_up_colored, R.color.gray_n);

        }

        // Tint the lock icon
        AppUtils.tintDrawable(context, R.drawable.ic_lock_outline, R.color.gray_n);

        holder.ownerAvatar.setImageDrawable(this.users.get(position).getAvatar()); // Set the profile picture
        holder.ownerRealName.setText(this.users.get(position).getRealName());
        String ownerScreenName = "@" + this.users.get(position).getUsername();

        holder.ownerScreenName.setText(ownerScreenName);
        holder.ownerRealName.setCompoundDrawablePadding((int) AppUtils.dpToPx(5.0F, context));
        
        // Set verified state
        if (user.isVerified()) {
            
            Drawable verified = ContextCompat.getDrawable(context, R.drawable.ic_verified);
            holder.ownerRealName.setCompoundDrawablesWithIntrinsicBounds(null, null, verified, null);
            
        } else {
            holder.ownerRealName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Reset on every bind; the checks below set it again.
        user.setErrorShown(false);

        TextView screenName = holder.ownerScreenName;
        final String targetUserId = user.getUserId();
        final int followAction = user.getFollowAction();
        final int listType = user.getListType();
        final boolean follower = user.isFollower();
        final boolean following = user.isFollowing();
        final RelativeLayout bg = holder.mainContainer;
        final TextView actionDone = holder.actionDoneView;

        // Colors become "#" plus hex for Color.parseColor, e.g. 0xFF112233 gives "#ff112233".
        final String followColor = "#" + Integer.toHexString(ContextCompat.getColor(this.context, R.color.teal));
        final String unfollowColor = "#" + Integer.toHexString(ContextCompat.getColor(this.context, R.color.dark_red));
        final boolean actionPending = user.isActionPending();

        // Hide all elements
        bg.setBackgroundResource(0);
        // Together with the background reset above, this clears the previous user's status from a
        // recycled row.
        actionDone.setVisibility(View.GONE);
        holder.errorText.setText("");

        // Case 1: Mark actions added to the stack
        if (user.isQueued()) {

            // The queued check comes first, so a user who is both queued and failed shows only
            // the pending label.
            bg.setBackgroundResource(R.drawable.border_neutral_transparent);
            actionDone.setBackgroundResource(R.drawable.shape_action_pending_neutral);
            actionDone.setText(R.string.added_to_stack);
            actionDone.setVisibility(View.VISIBLE);

            // Case 2: Add background color for processed actions
        } else if (user.isActionFailed()) {

            if (user.isFriendshipFollowing()) {

                // A followAction of 0 shows red "unfollowed". Any other value shows green, but the
                // "followed" text is set only for 1.
                if (followAction == 0) {

                    if (darkMode) {

                        bg.setBackgroundResource(R.drawable.border_red_transparent_dark);

                    } else {

                        bg.setBackgroundResource(R.drawable.border_red_transparent);

                    }
                    actionDone.setBackgroundResource(R.drawable.shape_action_done_red);
                    actionDone.setText(R.string.unfollowed);

                } else {

                    if (darkMode) {

                        bg.setBackgroundResource(R.drawable.border_green_transparent_dark);

                    } else {

                        bg.setBackgroundResource(R.drawable.border_green_transparent);

                    }

                    actionDone.setBackgroundResource(R.drawable.shape_action_done_green);

                    if (followAction == 1) {

                        actionDone.setText(R.string.followed);
                    }

                }

            } else {

                bg.setBackgroundResource(R.drawable.border_neutral_transparent);
                actionDone.setBackgroundResource(R.drawable.shape_action_done_red);
                actionDone.setText(R.string.action_failed);

            }

            actionDone.setVisibility(View.VISIBLE);
        }

        // Hide the action button by default
        holder.followButton.setVisibility(View.INVISIBLE);

        // View.INVISIBLE keeps the button's space. The first matching check
        // sets the message and hides the row, and the button stays invisible.
        if (follower && (listType == 1 || listType == 0)) {

            holder.errorText.setText(R.string.ud_error_unfollow);
            user.setErrorShown(true);

        } else if (protectDeactivated && (listType == 1 || listType == 0) && user.isReactivated()) {

            holder.errorText.setText(R.string.ud_error_reactivated);
            user.setErrorShown(true);

        } else if (!follower && listType == 3) {

            holder.errorText.setText(R.string.ud_error_follow);
            user.setErrorShown(true);

        } else if (actionPending && followAction == 1) {

            holder.errorText.setText(R.string.ud_error_request_sent);
            user.setErrorShown(true);

        } else {

            user.setErrorShown(false);

            // Enable button anim
            if (!user.isActionFailed() || user.isProcessed()) {

                holder.followButton.show();

            } else {

                // A failed row that is not processed keeps the button invisible.
                holder.followButton.setVisibility(View.INVISIBLE);
            }
        }

        // Case 3: Add text for failed but processed actions
        if (user.isProcessed()) {

            holder.actionFailedMessage.setVisibility(View.VISIBLE);

        } else {

            holder.actionFailedMessage.setVisibility(View.GONE);

        }

        if (user.isErrorShown()) {

            holder.errorText.setVisibility(View.VISIBLE);

        } else {

            holder.errorText.setVisibility(View.GONE);
        }

        // Backlog sessions use their own handling of the action button
        if (listType == 9 || listType == 8 || listType == 14 || listType == 13) {
            holder.followButton.hide();
        }

        // Set the icon and color of the action button
        if (listType == 14 || listType == 13 || listType == 9 || listType == 8) {

            // Backlog sessions choose only the icon from followAction and leave the tint unchanged.
            if (followAction == 0) {

                holder.followButton.setImageResource(R.drawable.ic_clear);

            } else {

                holder.followButton.setImageResource(R.drawable.ic_add);
            }

        } else {

            if (followAction == 0) {

                holder.followButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(unfollowColor)));
                holder.followButton.setImageResource(R.drawable.ic_clear);

                // The unfollow button shows only while the user is followed.
                if (!following) {

                    holder.followButton.setVisibility(View.INVISIBLE);
                }

            } else if (followAction == 1) {

                holder.followButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(followColor)));
                holder.followButton.setImageResource(R.drawable.ic_add);

                // The follow button is hidden when the user is already followed or an action is pending.
                if (following || actionPending) {

                    holder.followButton.setVisibility(View.INVISIBLE);

                }

            }

        }

        // Activate buttons based on the locked state
        if (user.isLocked()) {

            // Private accounts get the activity button only while followed; everyone else always
            // gets it.
            if (user.isFollowing()) {

                holder.activityButton.setVisibility(View.VISIBLE);

            } else {

                holder.activityButton.setVisibility(View.GONE);
            }

        } else {

            holder.activityButton.setVisibility(View.VISIBLE);
        }

        // Get account activity
        holder.activityButton.setOnClickListener((View v) -> openAccountInfo(targetUserId, user, v));

        // Lock icon on the right side of the screen name
        Drawable lock = null;
        // The lock icon follows isLocked(), while the ic_verified badge above follows
        // isVerified().
        if (user.isLocked()) {

            lock = ContextCompat.getDrawable(this.context, R.drawable.ic_lock_outline);

        }

        holder.ownerScreenName.setCompoundDrawablePadding((int) AppUtils.dpToPx(5.0F, this.context));

        // Backlog rows skip this block, so their screen-name drawables are not set here.
        if (listType != 8 && listType != 9 && listType != 14 && listType != 13) {

            // List state chooses the left icon: 0 thumb down, 1 thumb up, 2 block, anything else
            // none. The lock stays on the right.
            switch (user.getWhitelistValue()) {

                case 0:

                    // Set drawable on the left side
                    Drawable dislikeIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_thumb_down_colored);
                    holder.ownerScreenName.setCompoundDrawablesWithIntrinsicBounds(dislikeIcon, null, lock, null);

                    // Hide the follow button
                    if (followAction == 1) {

                        holder.followButton.setVisibility(View.INVISIBLE);

                    }

                    break;

                case 1:

                    // Set drawable on the left side
                    Drawable likeIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_thumb_up_colored);
                    holder.ownerScreenName.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, lock, null);

                    // Hide the unfollow button
                    if (followAction == 0) {

                        holder.followButton.setVisibility(View.INVISIBLE);

                    }

                    break;

                case 2:

                    // Set drawable on the left side
                    Drawable blockIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_block_colored);
                    holder.ownerScreenName.setCompoundDrawablesWithIntrinsicBounds(blockIcon, null, lock, null);
                    // Hide the follow button
                    holder.followButton.setVisibility(View.INVISIBLE);

                    break;

                default:

                    holder.ownerScreenName.setCompoundDrawablesWithIntrinsicBounds(null, null, lock, null);
                    break;
            }
        }

        // Hide unused actions based on actions
        if (user.isFriendshipFollowing()) {

            holder.whitelistLayout.setVisibility(View.GONE);
            holder.blacklistLayout.setVisibility(View.GONE);

        } else {

            holder.whitelistLayout.setVisibility(View.VISIBLE);
            holder.blacklistLayout.setVisibility(View.VISIBLE);

            // For listType 2, 3, 9 or 14 only the dislike action is offered; otherwise only the
            // like action is.
            if (listType == 2 || listType == 3 || listType == 9 || listType == 14) {

                // Remove button short cut
                holder.whitelistLayout.setVisibility(View.GONE);

            } else {

                holder.blacklistLayout.setVisibility(View.GONE);
            }

        }

        // Cache the list state
        listStates.put(user.getUserId(), user.getWhitelistValue());

        // Run the follow or unfollow action on click
        holder.followButton.setOnClickListener((View v) -> onActionClick(listType, user, currentUserId, targetUserId, followAction, holder, v));

        // Add Drawable on the dislike button
        if (user.getWhitelistValue() == 0) {

            holder.blacklistButton.setImageResource(R.drawable.ic_remove_list);

        } else {

            holder.blacklistButton.setImageResource(R.drawable.ic_add_list);
        }

        // Apply the dislike action
        holder.blacklistButton.setOnClickListener(new RowClickListener(this, user, screenName, currentUserId, targetUserId, listType, holder, prefs));

        // Add Drawable on the like button
        if (user.getWhitelistValue() == 1) {

            holder.whitelistButton.setImageResource(R.drawable.ic_remove_list);

        } else {

            holder.whitelistButton.setImageResource(R.drawable.ic_add_list);
        }

        // screenName serves as the state "button": its left drawable shows the like or dislike.
        holder.whitelistButton.setOnClickListener((View v) -> applyLike(user, screenName, currentUserId, targetUserId, listType, holder, prefs, v));
        // The handle is read back from the shown "@" text.
        holder.ownerAvatar.setOnClickListener((View v) -> openInstagramProfile(screenName, v));

        // Set the image
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(this.context)
                .load(user.getProfilePicture());

        requestBuilder.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform());
        requestBuilder.into(holder.ownerAvatar);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new UserViewHolder(inflater.inflate(R.layout.drawer_list_users_display, parent, false));
    }

    /**
     * Gives classes outside the adapter a way into applyDislike.
     */
    public void applyDislikeAction(UserProfile user, TextView button, String currentUserId, String targetUserId, int listType, RecyclerView.ViewHolder holder, SharedPreferences prefs, View v) {

        this.applyDislike(user, button, currentUserId, targetUserId, listType, holder, prefs, v);

    }

    @Override
    public long getItemId(int position) {

        // The ID is the position, so it shifts whenever an earlier row is removed.
        return position;
    }


    /**
     * Views are looked up once per holder, not on every bind.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        TextView actionDoneView;
        RelativeLayout mainContainer;
        ImageView ownerAvatar;
        TextView ownerScreenName;
        TextView ownerRealName;
        TextView errorText;
        FloatingActionButton followButton;
        ImageButton blacklistButton;
        ImageButton whitelistButton;
        LinearLayout blacklistLayout;
        LinearLayout whitelistLayout;
        LinearLayout tableLayout;
        ImageButton activityButton;
        TextView actionFailedMessage;

        UserViewHolder(View itemView) {

            super(itemView);
            this.actionDoneView = itemView.findViewById(R.id.action_done);
            this.mainContainer = itemView.findViewById(R.id.main_container);
            ownerAvatar = itemView.findViewById(R.id.owner_profile_picture);
            ownerScreenName = itemView.findViewById(R.id.owner_screen_name);
            ownerRealName = itemView.findViewById(R.id.owner_real_name);
            errorText = itemView.findViewById(R.id.text_user_error);
            followButton = itemView.findViewById(R.id.button_action_follow_unfollow);
            blacklistButton = itemView.findViewById(R.id.button_action_blacklist);
            whitelistButton = itemView.findViewById(R.id.button_action_whitelist);
            blacklistLayout = itemView.findViewById(R.id.button_action_blacklist_layout);
            whitelistLayout = itemView.findViewById(R.id.button_action_whitelist_layout);
            tableLayout = itemView.findViewById(R.id.table_layout_users);
            activityButton = itemView.findViewById(R.id.button_activity);
            actionFailedMessage = itemView.findViewById(R.id.action_failed_message);

        }

    }

}
