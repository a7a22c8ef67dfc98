// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.view;

public class BannerResizeBehavior {

    private final BannerResizeType resizeType;
    private final long delay;

    public BannerResizeBehavior(BannerResizeType resizeType, long delay) {
        this.resizeType = resizeType;
        this.delay = delay;
    }
}
