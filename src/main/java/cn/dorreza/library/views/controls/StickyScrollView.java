package cn.dorreza.library.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import cn.dorreza.library.views.Channel_News;

/**
 * The scroll view of a page under Channel_News's sticky header. On each scroll it tells the
 * callback the header's offset (the scroll, up to STICKY_HEIGHT1, upwards) and the raw scroll.
 * After invalidScroll() scrolls made by code report Integer.MIN_VALUE as the offset, which
 * leaves the header where it is, until the user touches this view again.
 */
public class StickyScrollView extends ScrollView {

    private Channel_News.StickyScrollCallBack callBack;
    private boolean invalid;

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallBack(Channel_News.StickyScrollCallBack callBack) {
        this.callBack = callBack;
    }

    public void invalidScroll() {
        invalid = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            invalid = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callBack == null) {
            return;
        }
        callBack.onScrollChanged(invalid ? Integer.MIN_VALUE
                : -Math.min(Math.max(t, 0), Channel_News.STICKY_HEIGHT1));
        callBack.onFullScrollChanged(t);
    }
}
