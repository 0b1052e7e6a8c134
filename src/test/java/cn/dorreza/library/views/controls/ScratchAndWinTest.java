/*
 * Puts a scratch card with a white background and a blue cover into an activity and drags a finger
 * across its middle. It then renders the card into a bitmap to check that the path shows the
 * background while the rest stays covered. Native graphics mode makes the drawn pixels real, so
 * getPixel reads what was painted.
 */
package cn.dorreza.library.views.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The scratch card: a cover over the text that a drag wipes away. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchAndWinTest {

    @Test
    public void dragWipesTheCoverAway() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ScratchAndWin card = new ScratchAndWin(a, Robolectric.buildAttributeSet().build());
        card.setBackgroundColor(Color.WHITE);
        a.setContentView(card, new FrameLayout.LayoutParams(200, 100));
        card.beginScratchAndWin(Color.BLUE, 30, 4f);
        card.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 200, 100);
        // Global layout callbacks are fired by hand, so anything the card registered for them runs
        // before the touches.
        card.getViewTreeObserver().dispatchOnGlobalLayout();

        long t = SystemClock.uptimeMillis();
        card.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        card.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 50, 0));
        card.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0));
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(shot));

        // Point (40, 50) lies on the drag from x 20 to x 100 at y 50, so the cover is gone there.
        // Point (180, 10) is far from the path and stays blue.
        assertEquals(Color.WHITE, shot.getPixel(40, 50));
        assertEquals(Color.BLUE, shot.getPixel(180, 10));
    }
}
