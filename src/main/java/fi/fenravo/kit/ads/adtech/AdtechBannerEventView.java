/*
 * Wraps an AdtechBannerView in a FrameLayout and reports to analytics how long the banner is
 * actually on screen. Each layout, focus, animation, scroll, global-layout and visibility hook
 * runs the same check against isOnScreen(). When the banner comes into view, startTime is set and
 * an Appear AdView event goes to Engine. When it leaves view after having been drawn, a Disappear
 * event with the elapsed whole seconds is sent and the state is reset. Screen size and status bar
 * height are captured in onAttachedToWindow, so the on-screen check depends on the view having
 * been attached.
 */
package fi.fenravo.kit.ads.adtech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adtech.mobilesdk.publisher.view.AdtechBannerView;

import fi.fenravo.kit.analytics.Engine;
import fi.fenravo.kit.analytics.events.AdView;
import fi.fenravo.kit.analytics.events.ContentView;

/**
 * This is simple wrapper for AdtechBannerView in order to detect display time properly
 *
 */
public class AdtechBannerEventView extends FrameLayout {

    private final static String LOG_TAG = "fi.newspaper" + AdtechBannerEventView.class.getSimpleName();
    /**
     * Time in milliseconds when the current appearance began. Zero means no appearance is running,
     * so the field is both the "Appear sent" flag and the base for the Disappear duration.
     */
    private long startTime = 0;
    private AdtechBannerView adtechBannerView;
    private String contentId;
    /**
     * Starts as an empty array, so events sent before setSectionHierarchy carry no sections.
     */
    private String[] sectionHierarchy = {};
    private Activity activity;
    /**
     * These three fields are filled in onAttachedToWindow and stay 0 until then.
     */
    private int statusBarHeight = 0;
    private int screenW = 0;
    private int screenH = 0;
    /**
     * Set by onDraw. A Disappear is only sent once this is true, so an appearance that never
     * reached a drawn frame keeps running until a frame has been drawn.
     */
    private boolean drawnAtLeastOnce = false;

    /**
     * @param contentId contentID should match events for article where the banner is
     */
    public AdtechBannerEventView(Activity activity, String contentId) {
        super(activity);
        // Make sure onDraw is called so that drawnAtLeastOnce gets set
        setWillNotDraw(false);
        this.activity = activity;

        this.contentId = contentId;
        adtechBannerView = new AdtechBannerView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The banner fills the wrapper and is centred inside it, so the wrapper's measured size is
        // what the events report.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        adtechBannerView.setLayoutParams(lp);

        addView(adtechBannerView);
    }

    /**
     * @return the wrapped adtechBannerView, don't change layout params for this view.
     */
    public AdtechBannerView getAdtechBannerView() {
        return adtechBannerView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        boolean onScreen = isOnScreen();
        // No appearance running and now visible: start timing and send Appear. Otherwise, if an
        // appearance is running, the view is off screen and has been drawn, send Disappear, then
        // clear the state.
        if (startTime == 0 && onScreen) {
            startTime = System.currentTimeMillis();
            sendAppear();
        } else if (startTime > 0 && !onScreen && drawnAtLeastOnce) {
            sendDisappear();
            startTime = 0;
            drawnAtLeastOnce = false;
            // Requests a redraw so onDraw runs again and re-arms drawnAtLeastOnce for the next
            // appearance.
            invalidate();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        boolean onScreen = isOnScreen();

        // Uses the same start/stop rule as onLayout, run on a focus change.
        if (startTime == 0 && onScreen) {
            startTime = System.currentTimeMillis();
            sendAppear();
        } else if (startTime > 0 && !onScreen && drawnAtLeastOnce) {
            sendDisappear();
            startTime = 0;
            drawnAtLeastOnce = false;
            invalidate();
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        boolean onScreen = isOnScreen();

        // Uses the same start/stop rule, run when an animation ends.
        if (startTime == 0 && onScreen) {
            startTime = System.currentTimeMillis();
            sendAppear();
        } else if (startTime > 0 && !onScreen && drawnAtLeastOnce) {
            sendDisappear();
            startTime = 0;
            drawnAtLeastOnce = false;
            invalidate();
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        boolean onScreen = isOnScreen();

        // Uses the same start/stop rule, run when an animation starts.
        if (startTime == 0 && onScreen) {
            startTime = System.currentTimeMillis();
            sendAppear();
        } else if (startTime > 0 && !onScreen && drawnAtLeastOnce) {
            sendDisappear();
            startTime = 0;
            drawnAtLeastOnce = false;
            invalidate();
        }
    }

    @Override
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resets the flag so that a reattached view must be drawn again before it can report
        // Disappear.
        drawnAtLeastOnce = false;

        // getIdentifier returns 0 when the platform has no such dimension, and statusBarHeight
        // then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // get screen size
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            Point size = new Point();
            display.getSize(size);
            screenW = size.x;
            screenH = size.y;
        } catch (NoSuchMethodError e) {
            // method getSize is not supported on older platforms
            screenW = display.getWidth();
            screenH = display.getHeight();
        }


        // These listeners are registered on every attach and removed again in
        // onDetachedFromWindow.
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusChangeListener);

        // At attach time only an Appear can be started, because nothing has been drawn yet.
        boolean onScreen = isOnScreen();
        if (startTime == 0 && onScreen) {
            startTime = System.currentTimeMillis();
            sendAppear();
        }

    }

    @Override
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        try {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } catch (NoSuchMethodError e) {

            // method removeOnGlobalLayoutListener is not supported on older platforms
            getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusChangeListener);

        isOnScreen();
        // A Disappear is sent only for an appearance that started and was drawn. The reset below
        // runs in every case, so the next attach starts fresh.
        if (startTime > 0 && drawnAtLeastOnce) {
            sendDisappear();
        }
        startTime = 0;
        drawnAtLeastOnce = false;


    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    /**
     * Stores the given array. Later Appear and Disappear events use whatever it holds when they
     * are sent.
     */
    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is reached only because the constructor called setWillNotDraw(false).
        drawnAtLeastOnce = true;
    }

    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Uses the same start/stop rule on each scroll of the view tree.
            boolean onScreen = isOnScreen();
            if (startTime == 0 && onScreen) {
                startTime = System.currentTimeMillis();
                sendAppear();
            } else if (startTime > 0 && !onScreen && drawnAtLeastOnce) {
                sendDisappear();
                startTime = 0;
                drawnAtLeastOnce = false;
                invalidate();
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Uses the same start/stop rule after each global layout pass.
            boolean onScreen = isOnScreen();

            if (startTime == 0 && onScreen) {
                startTime = System.currentTimeMillis();
                sendAppear();
            } else if (startTime > 0 && !onScreen && drawnAtLeastOnce) {
                sendDisappear();
                startTime = 0;
                drawnAtLeastOnce = false;
                invalidate();
            }
        }
    };

    private ViewTreeObserver.OnGlobalFocusChangeListener globalFocusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // Uses the same start/stop rule when focus moves anywhere in the window.
            boolean onScreen = isOnScreen();

            if (startTime == 0 && onScreen) {
                startTime = System.currentTimeMillis();
                sendAppear();
            } else if (startTime > 0 && !onScreen && drawnAtLeastOnce) {
                sendDisappear();
                startTime = 0;
                drawnAtLeastOnce = false;
                invalidate();
            }
        }
    };

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean onScreen = isOnScreen();

        // Hiding the view does not change the position and size that isOnScreen measures. In this
        // branch a Disappear is sent while the view still counts as on screen.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            if (startTime > 0 && onScreen && drawnAtLeastOnce) {
                sendDisappear();
                startTime = 0;
                drawnAtLeastOnce = false;
                invalidate();
            }
        } else if (visibility == View.VISIBLE) {
            // Becoming visible starts an appearance if none is running.
            if (startTime == 0 && onScreen) {
                startTime = System.currentTimeMillis();
                sendAppear();
            }
        }
    }


    /**
     * Sends disappear event
     */
    private void sendDisappear() {
        Log.i(LOG_TAG, "sendDisappear");
        // Integer division truncates to whole seconds. For example, a start 2999 ms ago gives 2,
        // and one 500 ms ago gives 0.
        long dur = (System.currentTimeMillis() - startTime) / 1000;

        AdView.AdInfo adInfo = new AdView.AdInfo();

        // event records size in pixels, instead of dp
        adInfo.height = this.getMeasuredHeight();
        adInfo.width = this.getMeasuredWidth();

        // Disappear carries the truncated duration and the current section hierarchy.
        AdView adViewEvent = new AdView(adInfo, contentId, null,
                null, null, dur, ContentView.ViewEventType.Disappear, sectionHierarchy);
        Engine.send(adViewEvent);
    }

    /**
     * Sends Appear event
     */
    private void sendAppear() {
        Log.i(LOG_TAG, "sendAppear");
        AdView.AdInfo adInfo = new AdView.AdInfo();
        adInfo.height = this.getMeasuredHeight();
        adInfo.width = this.getMeasuredWidth();
        // Appear always carries a duration of 0.
        AdView adViewEvent = new AdView(adInfo, contentId, null, null, null, 0, ContentView.ViewEventType.Appear, sectionHierarchy);
        Engine.send(adViewEvent);
    }


    /**
     * Checks if view is on screen. This check also takes account, given size of the view and that it's visible
     */
    public boolean isOnScreen() {
        // getLocationOnScreen overwrites both entries with the top-left corner of the view.
        int[] viewLocations = {-1, -1};
        this.getLocationOnScreen(viewLocations);
        // For example, on a 1080x1920 screen with statusBarHeight 50, a 200 px tall view at y=1900
        // counts as on screen (1900 < 1920). A view at y=-100 with height 120 does not, because
        // its bottom at 20 is not below the status bar.
        int adW = this.getWidth();
        int adH = this.getHeight();

        // minimum 1 pixel from view must be visible
        return adW != 0 && adH != 0 &&
                viewLocations[0] + adW > 0 &&
                viewLocations[1] + adH > statusBarHeight &&
                viewLocations[0] < screenW &&
                viewLocations[1] < screenH;
    }

    /**
     * Loads the banner
     *
     */
    public void load() {
        // Loading is delegated to the wrapped banner. The appear and disappear tracking works
        // independently of the load.
        adtechBannerView.load();
    }

    public void stop() {

        // Errors while stopping the banner are only logged
        try {
            // Any exception from the wrapped banner's stop is caught and printed, so stop() itself
            // does not throw.
            adtechBannerView.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
