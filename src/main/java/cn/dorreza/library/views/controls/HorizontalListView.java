/*
 * Lays out one child per adapter item in a horizontal row, dividerWidth apart, and scrolls the row
 * with the view's own scroll offset, clamped to the range 0 to maxX. The adapter observer and
 * setAdapter set dataChanged and request layout. fillChildren then rebuilds the children in the
 * next measure or layout pass, and onLayout places them, recomputes maxX and applies any pending
 * setSelection. dispatchTouchEvent feeds every touch event to the gesture detector, which turns
 * drags into scrollBy, flings into the Scroller that computeScroll advances each frame, and taps
 * into performItemClick.
 */
package cn.dorreza.library.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import cn.dorreza.library.R;

/**
 * An AdapterView that lays its adapter's views out side by side, dividerWidth apart (with the
 * divider drawn between them), scrolls them sideways with a drag or a fling and reports a tap on
 * a view as an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private Drawable divider;
    /**
     * Horizontal gap in pixels between neighbouring children; the divider drawable, if any, is
     * stretched over this gap.
     */
    private int dividerWidth;
    /**
     * While true, the next fillChildren call throws away the child list and asks the adapter for
     * every view again.
     */
    private boolean dataChanged;
    /**
     * Largest allowed scroll offset, never below 0; for example 5 children of 100px with 10px gaps
     * in a 300px view with no padding span 540px, so maxX is 540 - 300 = 240.
     */
    private int maxX;
    /**
     * Position from setSelection waiting for the next onLayout; -1 means none is waiting.
     */
    private int pendingSelection = -1;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Any change or invalidation of the adapter's data forces a full rebuild of the children on
     * the next layout pass, plus a redraw.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The width falls back to the drawable's intrinsic width, clamped to 0 because a drawable
        // without an intrinsic size reports -1. It is 0 when there is no divider.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                divider != null ? Math.max(divider.getIntrinsicWidth(), 0) : 0);
        a.recycle();
        setWillNotDraw(false);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling. Returning true keeps the detector reporting
                // scrolls, flings and taps for the rest of this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a drag starts, ancestors such as a vertical scroll container may no longer
                // take the gesture over. The drag distance is applied as is, and scrollTo clamps
                // the result.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollBy((int) distanceX, 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward swipe (negative velocity) must raise
                // the scroll offset. The fling is bounded between 0 and maxX, and computeScroll
                // steps it each frame.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds are in unscrolled content coordinates, so the scroll offset is
                // added to the tap; for example, a tap at x=50 with scrollX 240 hits content
                // x=290.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index equals the adapter position because fillChildren adds
                        // exactly one child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the previous adapter means its later changes no longer relayout this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Old children are dropped here, so the new adapter is not offered them for reuse, and the
        // strip returns to its start.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No item is tracked as selected; setSelection only scrolls.
        return null;
    }

    /** Scrolls the item at position to the left edge, or as far as the strip goes. */
    @Override
    public void setSelection(int position) {
        // Applied in onLayout, once the children exist and their positions are known.
        pendingSelection = position;
        requestLayout();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll is clamped horizontally and the vertical offset is forced to 0, whether it
        // comes from a drag, a fling, layout or a caller; with maxX 240, scrollTo(300, 5) ends at
        // (240, 0).
        super.scrollTo(Math.max(0, Math.min(x, maxX)), 0);
    }

    @Override
    public void computeScroll() {
        // While the fling runs, this moves to its current position and schedules another frame. It
        // stops when the scroller finishes or onDown forces it to.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, but the detector sees every event too, so a drag that
        // starts on a child still scrolls the row.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height keeps the framework's measurement. Otherwise the height is the tallest
        // child's unconstrained height plus vertical padding, capped by an AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Children must exist before they can be measured, so pending adapter changes are
            // applied here as well as in onLayout.
            fillChildren();
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // childWidthSpec reads this view's measured width, which super.onMeasure has
                // already set above.
                child.measure(childWidthSpec(child), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            height += getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        fillChildren();
        // Every child is forced to the full inner height, whatever its own height setting.
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec(child), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
            x += child.getMeasuredWidth() + dividerWidth;
        }
        if (getChildCount() > 0) {
            // Removing the trailing gap leaves x at the right edge of the last child.
            x -= dividerWidth;
        }
        // Content right edge plus right padding, minus the view width; this is negative when the
        // content fits, hence the clamp to 0.
        maxX = Math.max(0, x + getPaddingRight() - (right - left));
        // A position beyond the current child count stays pending until a layout has that many
        // children.
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            // Scrolling by the child's left minus the left padding puts the child where the first
            // child starts. scrollTo clamps this, so items near the end stop at maxX.
            scrollTo(getChildAt(pendingSelection).getLeft() - getPaddingLeft(), 0);
            pendingSelection = -1;
        } else {
            // The current offset is clamped again because maxX may have shrunk with new data or a
            // new size.
            scrollTo(getScrollX(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider == null || dividerWidth <= 0) {
            return;
        }
        // Dividers are drawn only between neighbours, so n children get n - 1 dividers. Each one
        // fills the gap after a child, at that child's height.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + dividerWidth, child.getBottom());
            divider.draw(canvas);
        }
    }

    /** Gets a view for each item after the data changed, handing the old views back to the adapter. */
    private void fillChildren() {
        // Runs only after the observer or setAdapter flagged a change, so repeated measure and
        // layout passes keep the same views.
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        // Existing children are passed to getView by index as convert views, so the adapter can
        // rebind them instead of inflating new ones.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        // A null adapter leaves no children.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Views without layout params get wrap-content width and match-parent height.
            // addViewInLayout with true adds them without requesting another layout.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
    }

    /**
     * A fixed width gives an exact spec. MATCH_PARENT gives an exact spec at this view's inner
     * measured width, so in a 300px view with 10px padding each side it is EXACTLY 280.
     * Wrap-content gives an unspecified spec, so the child may be wider than the view.
     */
    private int childWidthSpec(View child) {
        int width = child.getLayoutParams().width;
        if (width >= 0) {
            return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
}
