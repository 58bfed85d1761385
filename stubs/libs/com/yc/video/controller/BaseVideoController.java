// Stand-in for YCVideoPlayer (com.yc.video.controller.BaseVideoController): a layer over the video
// that holds the control parts.
package com.yc.video.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.yc.video.ui.view.InterControlView;

public abstract class BaseVideoController extends FrameLayout {
    public BaseVideoController(Context context) {
        super(context);
    }

    public void addControlComponent(InterControlView... views) {
        for (InterControlView view : views) {
            addView(view.getView());
        }
    }

    public void removeControlComponent(InterControlView view) {
        removeView(view.getView());
    }
}
