package com.wt.car.user;

import com.wt.car.user.ui.act.LauncherAct;

import org.junit.Test;

import java.io.File;

/**
 * The app's start (see README): runs the app under Robolectric from its launcher activity against the
 * backend replacement, prints the visible texts of each screen reached and writes a PNG of the last one.
 * Optional steps, separated by ';', act as a user (see AppDriver.step).
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        AppDriver d = new AppDriver().grantAll();
        d.launch(LauncherAct.class);
        show(d, "start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            d.step(step);
            show(d, step.trim());
        }
        File png = new File(System.getProperty("shot", "target/screen.png"));
        d.screenshot(png);
        System.out.println("picture of the last screen: " + png.getAbsolutePath());
    }

    private static void show(AppDriver d, String step) {
        System.out.println("\n>> " + step);
        for (String t : d.toasts()) System.out.println("(toast) " + t);
        while (!d.outside.isEmpty()) System.out.println("(other app) " + d.outside.remove(0));
        System.out.print(d.screenText());
    }
}
