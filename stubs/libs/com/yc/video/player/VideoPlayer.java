// Stand-in for YCVideoPlayer (com.yc.video.player.VideoPlayer): shows its controller and plays nothing.
package com.yc.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yc.kernel.inter.AbstractVideoPlayer;
import com.yc.video.controller.BaseVideoController;

public class VideoPlayer<P extends AbstractVideoPlayer> extends FrameLayout {
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(BaseVideoController controller) {
        removeAllViews();
        if (controller != null) addView(controller);
    }

    public void setScreenScaleType(int screenScaleType) {
    }

    public void setLooping(boolean looping) {
    }

    /**
     * The address is ignored in this stub, whereas the library's player keeps it for later
     * playback.
     */
    public void setUrl(String url) {
    }

    public void release() {
    }

    public void resume() {
    }

    public void pause() {
    }
}
