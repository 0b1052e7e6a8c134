/*
 * Draws the image clipped to a rounded rectangle that covers the whole view. The corner radii are
 * read from attributes in the constructor, and the clip path is rebuilt on every draw.
 */
package cn.dorreza.library.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.dorreza.library.R;

/** An ImageView whose corners are rounded by roundWidth and roundHeight (5dp unless set). */
public class RoundAngleImageView extends ImageView {

    private float roundWidth;
    private float roundHeight;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 5dp default is converted to pixels with the screen density, so it is 5 * 2.0 = 10px
        // on a density-2 screen; a set attribute already comes in pixels.
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
        roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, 5 * density);
        roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, 5 * density);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilding the path each draw makes it follow the current view size. Saving and
        // restoring around the clip limits it to the image drawing.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
