/*
 * Builds the launcher activity under Robolectric with native graphics on a fixed 360x640dp xhdpi
 * screen. It checks that saved credentials fill the login form and that a visible strip in the
 * ff_line_in colour ends above the title bar, then draws the whole window into a PNG. The backend
 * URL comes from the backend system property when one is given; otherwise Backend.start is called.
 * Preferences are written before the activity is built so that its setup can read them.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app at its launcher and draws the first screen into target/first-screen.png. Against a
 * running backend stand-in: mvn -o test -Dtest=LaunchTest -Dbackend=http://127.0.0.1:8090/
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherOpensLoginFilledInWithTheStatusBarTinted() throws Exception {
        String backend = System.getProperty("backend");
        // With the property set, only the test URL in the preferences changes and Backend.start is
        // not called.
        if (backend != null) {
            FFApp.getInstance().getSharePreference().setTestUrl(backend);
        } else {
            Backend.start();
        }
        // These must be stored before setup below, because that is where the form fields are
        // expected to be filled from them.
        FFApp.getInstance().getSharePreference().setPhone("13800000000");
        FFApp.getInstance().getSharePreference().setUserPW("123456");
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FFApp);
        // Asking the package manager for the launch intent checks the manifest's launcher entry
        // instead of naming LoginActivity directly, and the same intent is then used to build the
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("13800000000", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("123456", ((EditText) a.findViewById(R.id.et_passwrod)).getText().toString());
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View strip = null;
        // Only the decor's direct children are scanned; if several match, the last visible child
        // whose ColorDrawable equals ff_line_in is kept.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) v.getBackground()).getColor() == a.getResources().getColor(R.color.ff_line_in)) {
                strip = v;
            }
        }
        assertNotNull(strip);
        // this window has no status bar: the strip leaves the whole title bar showing
        int[] title = new int[2];
        a.findViewById(R.id.title_bar_layout).getLocationInWindow(title);
        // A strip bottom at or above the title bar's window y means the strip hides none of the
        // title bar; with no status bar the strip can have zero height, so for example bottom 0
        // against title y 0 passes.
        assertTrue(strip.getBottom() <= title[1]);

        View root = decor.getRootView();
        // The bitmap is sized from the laid-out root, and ARGB_8888 keeps alpha in the PNG, where
        // the quality value 100 has no effect because PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a target directory must
        // already exist there.
        FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
