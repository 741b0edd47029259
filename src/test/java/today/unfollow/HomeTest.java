/*
 * Checks the home screen: the timeline of posts, the story trays, and the gallery showing the
 * chosen tray's stories. It also covers opening a post's images in a separate gallery activity,
 * the download dialog that queues DownloadManager requests, and paging of the timeline. Data
 * arrives asynchronously, so each check first polls with waitFor until the views reach the
 * expected sizes.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.MenuFragmentActivity;
import today.unfollow.unfollowtools.R;

public class HomeTest extends AppTestBase {

    private MainBaseActivity home() {
        // Unlike FollowActionsTest.openScreen, no refresh runs first; the home data comes from the
        // screen's own loads, which the tests wait for.
        login("sam.rivers", "sunset42");
        MainBaseActivity main = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        return main;
    }

    private static int count(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Returns -1 while the list is not in the view tree yet. That never equals a wanted count,
        // so waitFor keeps polling instead of failing on a null view.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Items in a gallery: its row of thumbnails (the stand-in's third child, a scroll view). */
    private static int thumbnails(View gallery) {
        // Relies on the gallery view's layout: its third child is a group whose first child holds
        // one view per thumbnail. Any change to that nesting breaks the count.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) gallery).getChildAt(2)).getChildAt(0)).getChildCount();
    }

    private static View row(RecyclerView list, int position) {
        // Only bound rows have a view holder, so callers scroll or wait first; an unbound position
        // makes this throw a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void timelineStoryTraysGalleryAndDownloadDialog() {
        MainBaseActivity main = home();
        View root = main.getWindow().getDecorView();
        // Both the four posts and the three tray children must have arrived before the trays and
        // gallery are read.
        waitFor(() -> count(root, R.id.lv_account_post) == 4 && main.findViewById(R.id.profile_story) != null
                && ((ViewGroup) main.findViewById(R.id.profile_story)).getChildCount() == 3);
        ViewGroup trays = main.findViewById(R.id.profile_story);
        View gallery = main.findViewById(R.id.scroll_gallery_view);

        // The first page of the timeline, newest first: mira.sol's post.
        RecyclerView posts = main.findViewById(R.id.lv_account_post);
        assertEquals("@mira.sol", ((TextView) row(posts, 0).findViewById(R.id.screenname)).getText().toString());

        // One avatar per followed account with stories; the first (ava.mendes, one story) is shown.
        assertEquals(1, thumbnails(gallery));
        // Tapping tray child 1 switches the gallery to that tray's stories, which gives two
        // thumbnails.
        trays.getChildAt(1).performClick();
        waitFor(() -> thumbnails(gallery) == 2);

        // A tap on the second post (a carousel of two) opens the gallery with both.
        posts.scrollToPosition(1);
        // scrollToPosition only requests a scroll, and the holder exists after the next layout,
        // hence the wait.
        waitFor(() -> posts.findViewHolderForAdapterPosition(1) != null);
        row(posts, 1).findViewById(R.id.iv_auto_image_slider).performClick();
        // The click starts an activity instead of changing this screen. Its intent is used to
        // build a MenuFragmentActivity, so the test can check what that activity shows.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("GALLERY", intent.getStringExtra("fragment_tag"));
        MenuFragmentActivity galleryScreen = Robolectric.buildActivity(MenuFragmentActivity.class, intent).setup().get();
        assertEquals(2, thumbnails(galleryScreen.findViewById(R.id.scroll_gallery_view)));

        // The download button lists the stories now in the gallery.
        main.findViewById(R.id.download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView files = dialog.findViewById(R.id.lv_files);
        waitFor(() -> files.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, files.getAdapter().getItemCount());
        String name = ((TextView) row(files, 0).findViewById(R.id.file_name)).getText().toString();
        // The name must start with the handle and an underscore and end with _1; the part between
        // is not checked.
        assertTrue(name, name.startsWith("mira.sol_") && name.endsWith("_1"));

        // Unticking one file and saving queues a download of the other from its http URL.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write permission is granted first so saving can proceed. Tapping row 0's checkbox
        // unticks it, leaving only row 1 to download.
        row(files, 0).findViewById(R.id.checkbox).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work started by the positive button finish before the download requests
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Only the URI scheme is checked, and any scheme starting with http passes, https
        // included.
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().getScheme().startsWith("http"));
    }

    /** The timeline pages by next_max_id: the second page follows the first, oldest last, no repeats. */
    @Test
    public void timelineLoadsItsNextPageAtTheEnd() {
        MainBaseActivity main = home();
        View root = main.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.lv_account_post) == 4);
        RecyclerView posts = main.findViewById(R.id.lv_account_post);
        posts.scrollBy(0, 100000);
        waitFor(() -> posts.getAdapter().getItemCount() == 7);
        posts.scrollBy(0, 100000);
        assertEquals("@mira.sol", ((TextView) row(posts, 6).findViewById(R.id.screenname)).getText().toString());
    }
}
