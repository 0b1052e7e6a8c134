/*
 * Inflates the login layout under a plain Application, so no FFApp startup code runs, and checks
 * that ids from R resolve in the packaged resources. It also checks that the raw layout id maps
 * back to the entry name activity_login.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The packaged resources keep the ids that the given R.java holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void layoutInflatesWithTheIdsOfR() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(app).inflate(R.layout.activity_login, null);
        assertNotNull(root.findViewById(R.id.et_phone));
        assertNotNull(root.findViewById(R.id.login_btn));
        // A fixed literal is used so that the test fails if R and the packaged resources stop
        // matching.
        assertEquals("activity_login", app.getResources().getResourceEntryName(0x7f030011));
    }
}
