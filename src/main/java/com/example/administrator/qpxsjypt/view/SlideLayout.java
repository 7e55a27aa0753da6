package com.example.administrator.qpxsjypt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/** The app's swipe-to-delete row: swipe the content (first child) left to reveal the delete area (second child). */
public class SlideLayout extends FrameLayout {

    public enum Status { Open, Close }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);
        void onStartCloseAnimation();
        void onStartOpenAnimation();
    }

    private static final int SETTLE_DURATION_MS = 250;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnSwipeStatusListener listener;
    private Status status = Status.Close;
    private boolean smooth = true;
    private boolean dragging;
    private float downX, downY, lastX;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener l) {
        listener = l;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public boolean isSmooth() {
        return smooth;
    }

    /**
     * Opens (content scrolled left by the delete area's width) or closes (scrolled back to 0),
     * animated when smooth. The listener hears of it only when the status really changes.
     */
    public void setStatus(Status status, boolean smooth) {
        int target = status == Status.Open ? getDeleteWidth() : 0;
        if (!smooth || getScrollX() == target) {
            scroller.abortAnimation();
            scrollTo(target, 0);
        } else if (scroller.isFinished() || scroller.getFinalX() != target) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, SETTLE_DURATION_MS);
            postInvalidateOnAnimation();
        }
        if (this.status != status) {
            this.status = status;
            if (listener != null) {
                listener.onStatusChanged(status);
            }
        }
    }

    private int getDeleteWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(1).getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        int paddingV = getPaddingTop() + getPaddingBottom();
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        int usedH = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
        int usedV = paddingV + lp.topMargin + lp.bottomMargin;
        // The content takes the row's full width (its own wanted width only when the row has no bound).
        int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getChildMeasureSpec(widthMeasureSpec, usedH, lp.width)
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - usedH), MeasureSpec.EXACTLY);
        content.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, usedV, lp.height));
        int width = content.getMeasuredWidth() + usedH;
        int height = resolveSize(content.getMeasuredHeight() + usedV, heightMeasureSpec);
        if (getChildCount() > 1) {
            // The delete area keeps its own width and fills the row's height.
            View delete = getChildAt(1);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            delete.measure(getChildMeasureSpec(unspecified, 0, delete.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - paddingV), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        int left = getPaddingLeft() + lp.leftMargin;
        int top = getPaddingTop() + lp.topMargin;
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        if (getChildCount() > 1) {
            // Directly right of the content, outside the visible area until the row is swiped.
            View delete = getChildAt(1);
            int deleteLeft = content.getRight() + lp.rightMargin + getPaddingRight();
            delete.layout(deleteLeft, getPaddingTop(), deleteLeft + delete.getMeasuredWidth(),
                    getPaddingTop() + delete.getMeasuredHeight());
        }
        if (!dragging && scroller.isFinished()) {
            scrollTo(status == Status.Open ? getDeleteWidth() : 0, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
            downX = ev.getX();
            downY = ev.getY();
            lastX = downX;
            // A finger on a settling row catches it where it is and drags on from there.
            dragging = !scroller.isFinished();
            if (dragging) {
                scroller.abortAnimation();
                requestParentKeepsOut();
            }
        }
        velocityTracker.addMovement(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfSwiping(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            if (!dragging) {
                startDragIfSwiping(ev);
            }
            if (dragging) {
                int x = getScrollX() + Math.round(lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, getDeleteWidth())), 0);
                lastX = ev.getX();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                dragging = false;
                settle();
            } else if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
        }
        return true;
    }

    private void startDragIfSwiping(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            requestParentKeepsOut();
        }
    }

    private void requestParentKeepsOut() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Ends a drag: open past half the delete width or on a fast fling left, closed otherwise. */
    private void settle() {
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        boolean open = Math.abs(velocityX) > minFlingVelocity ? velocityX < 0 : getScrollX() * 2 > getDeleteWidth();
        boolean animate = smooth;
        if (listener != null && open) {
            listener.onStartOpenAnimation();
        } else if (listener != null) {
            listener.onStartCloseAnimation();
        }
        setStatus(open ? Status.Open : Status.Close, animate);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(scroller.getFinalX(), 0);
        }
        super.onDetachedFromWindow();
    }
}
