// Plain stand-in for the ad SDK (the adtech mobile SDK), which can't be had here.
// Only the members this project calls are present.
package com.adtech.mobilesdk.publisher.view;

public class BannerResizeProperties {

    private final int width;
    private final int height;

    public BannerResizeProperties(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
