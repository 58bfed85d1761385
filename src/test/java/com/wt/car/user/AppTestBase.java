package com.wt.car.user;

import android.widget.ViewAnimator;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/** One Robolectric set-up for the start and every test, so that they share one sandbox and one backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi", shadows = AppTestBase.ShadowFlipper.class)
public abstract class AppTestBase {
    @After
    public void clearWeChatAndOffline() {
        System.clearProperty("wechat.unionid");
        System.clearProperty("wechat.name");
        AppDriver.offline();
    }

    /**
     * Robolectric's ViewAnimator shadow divides by the child count when it flips; the home's notice
     * ticker flips before any notice is loaded, which on a device shows nothing and goes on.
     */
    @Implements(ViewAnimator.class)
    public static class ShadowFlipper extends ShadowViewAnimator {
        @RealObject
        private ViewAnimator flipper;

        @Implementation
        @Override
        protected void showNext() {
            if (flipper.getChildCount() > 0) super.showNext();
        }
    }
}
