// Stand-in for YCVideoPlayer (com.yc.video.ui.view.InterControlView): a part of a controller.
package com.yc.video.ui.view;

import android.view.View;

public interface InterControlView {
    View getView();
}
