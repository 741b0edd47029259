/*
 * Runs the app's launcher activity under Robolectric and saves a PNG of its window, optionally
 * logging in through the login form first. start() builds the activity an intent names. Whenever
 * that activity finishes at once and starts another, start() follows on until it reaches the
 * screen that stays. After a login the launch intent is started again, so the chain ends on the
 * logged-in screen.
 */
package today.unfollow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import today.unfollow.unfollowtools.R;

/**
 * Starts the app under Robolectric, its host here, on a copy of the Instagram stand-in's sample
 * world, and writes a PNG of the window: mvn -q test -Dtest=AppLauncher -Dshot=/abs/path.png
 * [-Dlogin=sam.rivers:sunset42] (with a login, the form is filled in and the main screen shown).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        String login = System.getProperty("login");
        // The login property is split at its first colon, so a password may itself contain colons.
        if (login != null && !login.isEmpty()) {
            ((EditText) activity.findViewById(R.id.username)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) activity.findViewById(R.id.password)).setText(login.substring(login.indexOf(':') + 1));
            activity.findViewById(R.id.login_button).performClick();
            // The button only starts LoginService; running the started services here performs the
            // login that the system would otherwise run.
            runStartedServices();
            activity = start(launch);
            // Services started by the screen reached after login are run too, before the picture
            // is taken.
            runStartedServices();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
        // height, which a window not yet laid out can report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without -Dshot the image is written to target/screenshot.png.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot", "target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the intent's activity, following the redirect to the next one when it finishes at once. */
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The recursion stops at the first activity that is still running or that started nothing.
        return activity.isFinishing() && next != null ? start(next) : activity;
    }
}
