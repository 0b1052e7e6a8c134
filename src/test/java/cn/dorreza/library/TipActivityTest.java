/*
 * Runs TipActivity under Robolectric for a practice served by a freshly started, signed-in server.
 * The pager's pages load asynchronously, so the test waits on the adapter count or on the loading
 * overlay. Playback state is read only from the play button's background drawable and from the
 * spinner's visibility. Time is advanced by idling the main looper for set spans, which lets
 * speech start, pause, resume, finish, and reset when the page changes. A practice with an empty
 * pages array is inserted into the store to show that play then does nothing.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import server.Server;

/** The reading guide: its pages from the stand-in, read aloud with pause, resume and cancel. */
@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {

	@Test
	public void pagesAreReadAloudAndThePageNumberFollowsThePager() throws Exception {
		// Practice 1 is expected to have three pages in the server's data.
		Backend.signIn(Backend.start());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class)
				.putExtra("practiceId", "1").putExtra("title", "猜猜我有多爱你");
		final TipActivity tip = Robolectric.buildActivity(TipActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) tip.findViewById(R.id.guidePages);
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 3;
			}
		});
		TextView page = (TextView) tip.findViewById(R.id.tv_page);
		View play = tip.findViewById(R.id.btn_play);
		View spinner = tip.findViewById(R.id.btn_p_bar);
		assertEquals("猜猜我有多爱你", ((TextView) tip.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.GONE, tip.findViewById(R.id.layout_load_total).getVisibility());
		// The page label is "current/total" followed by two spaces, starting at 1/3.
		assertEquals("1/3  ", page.getText().toString());

		// Play shows the spinner and the pause icon at once. After 300 ms of looper time the
		// spinner is gone.
		play.performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(R.drawable.ff_pause, background(play));
		idle(300);
		assertEquals(View.GONE, spinner.getVisibility());

		// Paused for a simulated minute, speech must not finish. After resuming, 500 ms later it
		// is still playing, and a further minute ends it.
		play.performClick();
		assertEquals(R.drawable.ff_play, background(play));
		idle(60000);
		play.performClick();
		assertEquals(R.drawable.ff_pause, background(play));
		idle(500);
		assertEquals("paused speech resumes where it stopped", R.drawable.ff_pause, background(play));
		idle(60000);
		assertEquals("finished", R.drawable.ff_play, background(play));

		// Starts speech, then changes page. The change must stop reading, reset the icon to play
		// and update the label to 2/3.
		play.performClick();
		pager.setCurrentItem(1);
		assertEquals("2/3  ", page.getText().toString());
		assertEquals(R.drawable.ff_play, background(play));
		play.performClick();
		assertEquals("a new page starts afresh", R.drawable.ff_pause, background(play));
	}

	@Test
	public void playOnAGuideWithoutPagesReadsNothing() throws Exception {
		Server server = Backend.start();
		Backend.signIn(server);
		// Adds practice 9 with an empty pages array to the store.
		server.store.insert("practices", new JSONObject().fluentPut("practiceId", "9").fluentPut("pages", new JSONArray()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipActivity.class).putExtra("practiceId", "9");
		final TipActivity tip = Robolectric.buildActivity(TipActivity.class, intent).setup().get();
		// The loading overlay being hidden marks the end of the load, since the pager count stays
		// 0 here.
		Backend.await(new Callable<Boolean>() {
			public Boolean call() {
				return tip.findViewById(R.id.layout_load_total).getVisibility() == View.GONE;
			}
		});
		View play = tip.findViewById(R.id.btn_play);
		play.performClick();
		assertEquals(R.drawable.ff_play, background(play));
		assertEquals(View.GONE, tip.findViewById(R.id.btn_p_bar).getVisibility());
	}

	/**
	 * Identifies a drawable by the resource id it was created from.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Moves the main looper's clock forward and runs every task that falls due in that span.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
