/*
 * Shows story trays as a row of round avatars above a scrolling gallery holding one tray's
 * stories. onCreateView starts StoryTraysTask, and its result arrives in onStoryTrayLoaded. That
 * method builds the avatar row and either fills the gallery from the first tray or starts
 * StoriesTask for it when the tray came without items. Tapping an avatar starts StoriesTask for
 * that tray's user and moves the highlight to it, and onStoriesLoaded then rebuilds the gallery.
 * mediaItems follows what the gallery shows and is what the download button hands to the download
 * dialog.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GalleryBuilder;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;
import com.veinhorn.scrollgalleryview.builder.GallerySettingsBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import dev.niekirk.com.instagram4android.requests.payload.ImageMeta;
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedStoryItem;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetReelsTrayFeedResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramStoryItem;
import dev.niekirk.com.instagram4android.requests.payload.InstagramStoryTray;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserReelMediaFeedResult;

import ogbe.ozioma.com.glideimageloader.dsl.DSL;

import app.core.stories.StoryDownloader;
import app.core.listeners.StoryTrayListener;
import app.listeners.StoryMediaListener;
import account.drawer.AccountSession;
import app.broadcast.AppUtils;
import app.tasks.StoriesTask;
import app.tasks.StoryTraysTask;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.MediaDetails;

public class StoriesFragment extends Fragment implements StoryTrayListener, StoryMediaListener {

    private Activity activity;

    private LinearLayout storyTrayLayout;
    private RelativeLayout loaderPanel;
    private FloatingActionButton downloadButton;

    private ScrollGalleryView galleryView;
    private TextView noActionText;

    /**
     * Stories last loaded into the gallery, in gallery order, or an empty list. onDownloadClick
     * passes this list to the download dialog.
     */
    private ArrayList<MediaDetails> mediaItems;

    /**
     * Kept so onDestroy can cancel the tray load and the per-user load while they run, and so a
     * new tap can cancel an older per-user load.
     */
    private AsyncTask<Void, Void, InstagramGetReelsTrayFeedResult> storyTrayTask;
    private AsyncTask<Void, Void,InstagramUserReelMediaFeedResult> userStoryTask;


    public StoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtain the Tracker instance.
        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getDefaultTracker();
        if (mTracker != null) {
            mTracker.setScreenName("Stories home");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_stories, container, false);
        // getActivity() overwrites the value from onAttach. Every later use in this fragment reads
        // this field.
        activity = getActivity();

        noActionText = view.findViewById(R.id.no_action);
        storyTrayLayout = view.findViewById(R.id.profile_story);
        loaderPanel = view.findViewById(R.id.loader);
        galleryView = view.findViewById(R.id.scroll_gallery_view);
        mediaItems = new ArrayList<>();

        activity.setTitle(getString(R.string.stories));

        downloadButton = view.findViewById(R.id.download);
        downloadButton.setOnClickListener((View oneView) -> onDownloadClick(oneView));

        // The task runs on the thread-pool executor, so it can run alongside other AsyncTasks
        // instead of waiting on the serial default executor. Its result comes back through
        // onStoryTrayLoaded, because this fragment is passed as the StoryTrayListener.
        storyTrayTask = new StoryTraysTask(new WeakReference<>(activity), StoriesFragment.this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }



    @Override
    public void onDestroy() {
        // Only tasks in the RUNNING state are cancelled. cancel(true) may interrupt the worker
        // thread, and a cancelled AsyncTask has onCancelled called instead of onPostExecute.
        if(storyTrayTask != null && storyTrayTask.getStatus() == AsyncTask.Status.RUNNING)
            storyTrayTask.cancel(true);

        if(userStoryTask != null && userStoryTask.getStatus() == AsyncTask.Status.RUNNING)
            userStoryTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Maps each tray story to a MediaDetails. An item with at least one video version becomes a
     * video entry; otherwise an item with image candidates becomes an image entry; an item with
     * neither is skipped. Video entries take the first video version and the last image candidate
     * as the thumbnail. Image entries take the last image candidate and, when present, the caption
     * text. Every entry gets index 1.
     */
    private ArrayList<MediaDetails> convertFeedItems(List<InstagramFeedStoryItem> feedItems){
        ArrayList<MediaDetails> stories = new ArrayList<>();

        for(InstagramFeedStoryItem item: feedItems){
            if(item.getVideo_versions() != null
                    && item.getVideo_versions().size() > 0) {
                ImageMeta videoItem = item.getVideo_versions().get(0);
                // A video item must carry image_versions2 with at least one candidate, since the
                // last candidate is read as its thumbnail.
                List<ImageMeta> thumbs = item.getImage_versions2().getCandidates();

                MediaDetails mediaDetails = new MediaDetails();
                mediaDetails.setUsername(item.getUser().getUsername());
                // taken_at is multiplied by a long 1000 so the product stays in long arithmetic
                // and DateFormat.format reads it as epoch milliseconds. For example, 90 becomes
                // 90000 ms and is printed as yyyyMMdd_HHmmss in the device's default time zone.
                mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(item.getTaken_at() * (long)1000));
                mediaDetails.setIndex(1);
                mediaDetails.setImage(false);
                mediaDetails.setUrl(videoItem.getUrl());
                mediaDetails.setThumbnail(thumbs.get(thumbs.size()-1).getUrl());
                stories.add(mediaDetails);
            }else if(item.getImage_versions2() != null && item.getImage_versions2().getCandidates() != null){
                List<ImageMeta> images = item.getImage_versions2().getCandidates();
                ImageMeta image = images.get(images.size() - 1);

                MediaDetails mediaDetails = new MediaDetails();
                mediaDetails.setUsername(item.getUser().getUsername());
                mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(item.getTaken_at() * (long) 1000));
                mediaDetails.setIndex(1);
                mediaDetails.setImage(true);
                mediaDetails.setUrl(image.getUrl());

                if(item.getCaption() != null){
                    mediaDetails.setCaption(item.getCaption().getText());
                }
                stories.add(mediaDetails);
            }
        }

        return stories;
    }

    /**
     * Applies the same mapping and the same skip rule as convertFeedItems, but to the items of one
     * user's reel feed, which are typed InstagramStoryItem.
     */
    private ArrayList<MediaDetails> convertStoryItems(List<InstagramStoryItem> feedItems){
        ArrayList<MediaDetails> stories = new ArrayList<>();

        for(InstagramStoryItem item: feedItems){
            if(item.getVideo_versions() != null
                    && item.getVideo_versions().size() > 0) {
                ImageMeta videoItem = item.getVideo_versions().get(0);
                List<ImageMeta> thumbs = item.getImage_versions2().getCandidates();

                MediaDetails mediaDetails = new MediaDetails();
                mediaDetails.setUsername(item.getUser().getUsername());
                mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(item.getTaken_at() * (long)1000));
                mediaDetails.setIndex(1);
                mediaDetails.setImage(false);
                mediaDetails.setUrl(videoItem.getUrl());
                mediaDetails.setThumbnail(thumbs.get(thumbs.size()-1).getUrl());
                stories.add(mediaDetails);
            }else if(item.getImage_versions2() != null && item.getImage_versions2().getCandidates() != null){
                List<ImageMeta> images = item.getImage_versions2().getCandidates();
                ImageMeta image = images.get(images.size() - 1);

                MediaDetails mediaDetails = new MediaDetails();
                mediaDetails.setUsername(item.getUser().getUsername());
                mediaDetails.setTakenAt(new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(item.getTaken_at() * (long) 1000));
                mediaDetails.setIndex(1);
                mediaDetails.setImage(true);
                mediaDetails.setUrl(image.getUrl());

                if(item.getCaption() != null){
                    mediaDetails.setCaption(item.getCaption().getText());
                }
                stories.add(mediaDetails);
            }
        }

        return stories;
    }


    @Override
    public void onStoryTrayLoaded(InstagramGetReelsTrayFeedResult result) {
        // The loader is hidden before the null check, so it is taken down even when the tray load
        // returns nothing.
        if(loaderPanel != null && loaderPanel.getVisibility() == View.VISIBLE)
            loaderPanel.setVisibility(View.GONE);

        if(result == null)
            return;

        List<InstagramStoryTray> trays = result.getTray();

        // i counts trays in order, including trays without items. Only i == 0 can fill the gallery
        // or start a per-user load, and it is the avatar that starts teal.
        if(trays != null && trays.size() > 0){
            int i = 0;
            for(InstagramStoryTray tray: trays){
                // Load default user stories
                if(tray.getItems() != null && tray.getItems().size() > 0){
                    if(i == 0) {
                        ArrayList<MediaDetails> stories = convertFeedItems(tray.getItems());
                        // mediaItems points at the same list the gallery is built from, so a
                        // download offers exactly what the first tray shows.
                        mediaItems = stories;

                        GalleryBuilder builder = ScrollGalleryView.from(galleryView);

                        // The host must be a MainBaseActivity, because its support fragment
                        // manager backs the gallery settings.
                        GallerySettingsBuilder options = GallerySettings.from(((MainBaseActivity) activity).getSupportFragmentManager());
                        options.thumbnailSize(100);
                        options.enableZoom(true);
                        builder.settings(options.build());

                        for (MediaDetails item : stories) {
                            if (!item.isImage()) {
                                builder.add(DSL.video(item.getUrl(), item.getThumbnail()));
                            } else {
                                builder.add(DSL.image(item.getUrl(), item.getCaption()));
                            }
                        }

                        builder.build();
                    }
                }else if(i == 0 && tray.getUser() != null){
                    // If the first tray arrives without items, its stories are fetched by user pk
                    // and shown through onStoriesLoaded.
                    userStoryTask = new StoriesTask(new WeakReference<>(activity),
                            StoriesFragment.this,
                            tray.getUser().getPk())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // Each tray gets one avatar circle, whether or not it has items, with a border
                // width of 8.
                CircleImageView circle = new CircleImageView(activity);
                SharedPreferences preferences = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
                // Set the color and width
                circle.setBorderWidth(8);
                final boolean darkModeStatus = preferences.getBoolean(AppUtils.DARK_MODE_KEY, false);
                // Avatars after the first get the accent border, which is the black accent in dark
                // mode. The first avatar is teal to mark the tray the gallery opened with.
                if(i > 0) {
                    if (darkModeStatus) {
                        circle.setBorderColor(ContextCompat.getColor(activity, R.color.colorAccentBlack));
                    } else {
                        circle.setBorderColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    }
                }

                if(i == 0)
                    circle.setBorderColor(ContextCompat.getColor(activity, R.color.teal));


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5,5,5,5);
                circle.setLayoutParams(params);

                // Height and width are set on the params just attached, replacing WRAP_CONTENT
                // with 50 dp converted to pixels for this screen.
                circle.getLayoutParams().height = (int) AppUtils.dpToPx(50, activity);
                circle.getLayoutParams().width = (int) AppUtils.dpToPx(50, activity);

                storyTrayLayout.addView(circle);

                // Load user picture
                if (tray.getUser() != null) {
                    RequestBuilder<Drawable> request =
                            Glide.with(activity).load(tray.getUser().getProfile_pic_url());
                    request.apply(RequestOptions.circleCropTransform());
                    request.into(circle);
                }
                // The listener captures this tray, the dark-mode flag read for this row and this
                // circle, so each avatar reloads and highlights its own tray.
                circle.setOnClickListener((View oneView) ->
                        onStoryClick(tray, darkModeStatus, circle, oneView));
                i++;
            }

            // These are shown as soon as any tray exists, even if the first tray's stories are
            // still loading through StoriesTask.
            downloadButton.setVisibility(View.VISIBLE);
            noActionText.setVisibility(View.GONE);
            galleryView.setVisibility(View.VISIBLE);
        }else{
            // With no trays the avatar row stays empty, the gallery is hidden and the download
            // button keeps its layout visibility.
            noActionText.setText(R.string.no_stories_found);
            noActionText.setVisibility(View.VISIBLE);
            galleryView.setVisibility(View.GONE);
        }
    }

    /**
     * The fully qualified name is needed because the simple name AppUtils is bound to the imported
     * app.broadcast.AppUtils. The dialog receives mediaItems as it stands at click time, which
     * after a tap is the list from the latest onStoriesLoaded.
     */
    private void onDownloadClick(View v){
        // requireActivity throws IllegalStateException if the fragment is not attached. prepare()
        // runs before the dialog is shown.
        StoryDownloader downloader  = new StoryDownloader(requireActivity());
        downloader.prepare();
        app.common.util.AppUtils.showDownloadDialog(activity, mediaItems);

    }

    /**
     * Reloads the gallery for the tapped tray's user and moves the teal highlight to the tapped
     * avatar. Only the border colours change when the tray has no user.
     */
    private void onStoryClick(InstagramStoryTray tray, boolean darkModeStatus,
                             CircleImageView circle, View oneView){
        if(tray.getUser() != null) {
            // An earlier tap's load is cancelled, so its result can't replace this tray's.
            if(userStoryTask != null && userStoryTask.getStatus() == AsyncTask.Status.RUNNING)
                userStoryTask.cancel(true);
            userStoryTask = new StoriesTask(new WeakReference<>(activity),
                    StoriesFragment.this,
                    tray.getUser().getPk())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Change the circle colors
        for(int j = 0; j < storyTrayLayout.getChildCount(); j++) {
            // Every avatar is reset to the theme accent first, so after the next step only the
            // tapped circle is teal.
            if(storyTrayLayout.getChildAt(j) instanceof CircleImageView){
                if(darkModeStatus){
                    ((CircleImageView) storyTrayLayout.getChildAt(j)).setBorderColor(
                            ContextCompat.getColor(activity, R.color.colorAccentBlack));
                }else{
                    ((CircleImageView) storyTrayLayout.getChildAt(j)).setBorderColor(
                            ContextCompat.getColor(activity, R.color.colorAccent));
                }
            }
        }

        circle.setBorderColor(ContextCompat.getColor(activity, R.color.teal));
    }

    @Override
    public void onStoriesLoaded(InstagramUserReelMediaFeedResult result) {
        // A null or empty result hides the gallery and shows the no-stories text. In that case
        // mediaItems is emptied, so the download button offers none of the previous tray's stories.
        if(result != null && result.getItems() != null && result.getItems().size() > 0){
            // The whole gallery is replaced: it is cleared and rebuilt from the new items, and
            // mediaItems is swapped to the same list.
            ArrayList<MediaDetails> stories = convertStoryItems(result.getItems());
            mediaItems = stories;

            // Any exception from clearGallery is swallowed, so a failed clear does not stop the
            // rebuild.
            try {
                galleryView.clearGallery();
            }catch (Exception ignored) {}

            GalleryBuilder builder = ScrollGalleryView.from(galleryView);

            // As in onStoryTrayLoaded, the host must be a MainBaseActivity, and the settings are
            // thumbnail size 100 with zoom on.
            GallerySettingsBuilder options = GallerySettings.from(((MainBaseActivity) activity).getSupportFragmentManager());
            options.thumbnailSize(100);
            options.enableZoom(true);
            builder.settings(options.build());

            for (MediaDetails item : stories) {
                if (!item.isImage()) {
                    builder.add(DSL.video(item.getUrl(), item.getThumbnail()));
                } else {
                    builder.add(DSL.image(item.getUrl(), item.getCaption()));
                }
            }

            builder.build();

            noActionText.setVisibility(View.GONE);
            galleryView.setVisibility(View.VISIBLE);
        }else{
            mediaItems = new ArrayList<>();
            noActionText.setText(R.string.no_stories_found);
            noActionText.setVisibility(View.VISIBLE);
            galleryView.setVisibility(View.GONE);
        }
    }
}
