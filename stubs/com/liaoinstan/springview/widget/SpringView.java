// Stands in for SpringView 1.x: a vertical container whose content is pulled down to refresh and up to load more.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SpringView extends LinearLayout {
    public enum Type {
        OVERLAP, FOLLOW
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private final float threshold;
    private View content;
    private View header;
    private View footer;
    private Type type = Type.OVERLAP;
    private OnFreshListener listener;
    private float downY;
    private boolean atTopOnDown;
    private boolean atBottomOnDown;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (content != null) {
            // The content fills whatever the header and footer leave.
            content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setHeader(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setFooter(View footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The type is stored but never read, so OVERLAP and FOLLOW act alike here; the library's
     * SpringView uses it to set how the header moves against the content.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or a load-more. */
    public void onFinishFreshAndLoad() {
        if (header != null) {
            header.setVisibility(GONE);
        }
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    /**
     * The outcome is decided only when the finger lifts, with no drag shown meanwhile, unlike the
     * library, which moves the content with the finger.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                atTopOnDown = content == null || !content.canScrollVertically(-1);
                atBottomOnDown = content == null || !content.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                boolean busy = (header != null && header.getVisibility() == VISIBLE)
                        || (footer != null && footer.getVisibility() == VISIBLE);
                if (listener != null && !busy) {
                    if (dy > threshold && atTopOnDown && (content == null || !content.canScrollVertically(-1))) {
                        if (header != null) {
                            header.setVisibility(VISIBLE);
                        }
                        listener.onRefresh();
                    } else if (dy < -threshold && atBottomOnDown && (content == null || !content.canScrollVertically(1))) {
                        if (footer != null) {
                            footer.setVisibility(VISIBLE);
                        }
                        listener.onLoadmore();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
