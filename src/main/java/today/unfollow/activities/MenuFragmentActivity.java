/*
 * Reads the fragment_tag, fragment_title and payload extras from the launching intent, builds the
 * matching fragment with a Bundle of arguments and adds it to main_app_container, while any other
 * tag closes the screen at once. The up arrow only finishes the activity.
 */
package today.unfollow.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;

import app.fragments.PostGalleryFragment;
import app.fragments.ProfileTabsFragment;
import today.unfollow.unfollowtools.R;

/**
 * Hosts one fragment chosen by the fragment_tag extra: GALLERY shows the parcel_array media,
 * ACCOUNT_INFO a user's profile header (filled by ProfileTabsFragment) and tabs.
 */
public class MenuFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_fragment);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("fragment_title"));
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        String tag = getIntent().getStringExtra("fragment_tag");
        Bundle args = new Bundle();
        Fragment fragment;
        if ("GALLERY".equals(tag)) {
            fragment = new PostGalleryFragment();
            args.putParcelableArrayList("media_details", getIntent().getParcelableArrayListExtra("parcel_array"));
        } else if ("ACCOUNT_INFO".equals(tag)) {
            fragment = new ProfileTabsFragment();
            args.putString("target", getIntent().getStringExtra("target"));
            args.putString("extra", getIntent().getStringExtra("extra"));
        } else {
            // A null or unknown tag leaves nothing to show, so the activity ends even though the
            // toolbar and title are already set.
            finish();
            return;
        }
        fragment.setArguments(args);
        // The container starts empty on a fresh launch, so add is enough and nothing needs
        // replacing.
        getSupportFragmentManager().beginTransaction().add(R.id.main_app_container, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
