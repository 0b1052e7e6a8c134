/*
 * Makes a TextView into a scratch card. An opaque overlay bitmap, labelled with centered text,
 * hides the view's own text until touch strokes erase it. beginScratchAndWin must be called first.
 * It waits for the first layout so that the overlay can match the view's measured size, then sets
 * isDraw. Touch events build a smoothed Path. Each draw pass erases that path from the overlay
 * with a DST_OUT paint and then paints the overlay over the text. On finger-up the finished stroke
 * is committed and the path is reset.
 */
package cn.dorreza.library.views.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ScratchAndWin extends TextView {

    public ScratchAndWin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScratchAndWin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratchAndWin(Context context) {
        super(context);
    }

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    private float mX, mY;
    private float TOUCH_TOLERANCE;
    /**
     * Stays false until the overlay exists, so draw and onTouchEvent never use the fields built in
     * the layout callback before they are set.
     */
    private boolean isDraw = false;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isDraw) {
            // The path is erased into the overlay first, and the overlay is then drawn above the
            // text that super.draw already painted, so only the scratched areas show the text.
            mCanvas.drawPath(mPath, mPaint);
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /***
     * 刮刮卡进行初始化
     * @param BackgroundColor   背景图顏色
     * @param strokeWidth       画笔粗细
     * @param TouchTolerance    最小触发距离
     */
    public void beginScratchAndWin(final int BackgroundColor, final int strokeWidth, final float TouchTolerance) {


        ViewTreeObserver vto = this.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the overlay is built once, from the first layout
                // that gives a size.
                ScratchAndWin.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = ScratchAndWin.this.getHeight();
                int width = ScratchAndWin.this.getWidth();
                TOUCH_TOLERANCE = TouchTolerance;
                //画笔=路径
                mPaint = new Paint();
                mPaint.setAlpha(0);//画笔颜色为透明color为背景色
                mPaint.setColor(Color.BLACK);
                // DST_OUT clears the overlay wherever the stroke's alpha lands. setColor(BLACK)
                // just before it sets alpha back to full, so strokes erase completely.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));//交集下显示
                mPaint.setAntiAlias(true);//去掉锯齿
                mPaint.setDither(true);//设置防抖动
                mPaint.setStyle(Paint.Style.STROKE);//空心矩形
                mPaint.setStrokeJoin(Paint.Join.ROUND);//设置笔画的转弯处的连接风格
                mPaint.setStrokeCap(Paint.Cap.ROUND);//当创作矩形时，在画线时断笔处的处理风格
                mPaint.setStrokeWidth(strokeWidth);//画笔宽度
                // 创建 Path(路径）
                mPath = new Path();
                //画布大小
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                //设置背景色
                mCanvas.drawColor(BackgroundColor);

                Paint p = new Paint();
                p.setColor(0xffB8B8B8);//b8b8b8
                p.setTextSize(40);
                p.setTextAlign(Paint.Align.CENTER);

                p.setTypeface(Typeface.SANS_SERIF);
                Paint.FontMetrics fontMetrics = p.getFontMetrics();
                float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
                // Centers the text vertically. For example, with a height of 100, top at -38 and
                // bottom at 10, the text height is 48, so the baseline is 100 - 26 - 10 = 64.
                float newY = height - (height - fontTotalHeight) / 2 - fontMetrics.bottom;
                //设置的文本显示内容
                String writestr = "刮 奖 区";
                //设置文本位置
                mCanvas.drawText(writestr, width / 2, newY, p);
                isDraw = true;
            }
        });

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDraw) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDown(event.getX(), event.getY());
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(event.getX(), event.getY());
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp(event.getX(), event.getY());
                    invalidate();
                    break;
            }
        }
        // Touches are always consumed, even before the overlay exists, so this view receives the
        // later move and up events of each gesture.
        return true;
    }

    // 是一系列直线的点序列，路径的画法
    private void touchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // A point is added only after the finger moves at least the tolerance on either axis.
            // With a tolerance of 4, a move from (10,10) to (12,15) passes on dy = 5 and curves
            // toward the midpoint (11,12.5), with (10,10) as the control point.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

            mX = x;
            mY = y;
        }
    }

    private void touchUp(float x, float y) {
        mPath.quadTo(mX, mY, x, y);
        // The whole stroke, its last piece included, is erased into mBitmap before the reset, so
        // the next draw does not stroke this path again.
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
    }


}
