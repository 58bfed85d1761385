package com.wt.car.user;

import static org.junit.Assert.assertTrue;

import com.wt.car.user.ui.act.tab.TabAct;

import org.junit.Test;

/** The tab host, which every logged-in job starts from. */
public class TabActTest extends AppTestBase {
    /** Recreated from saved state, with some tabs never opened, TabAct still switches tabs. */
    @Test
    public void survivesRecreation() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000035");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        d.recreate();
        d.click("tab3_layout");
        d.click("tab4_layout");
        d.waitUntil("mine tab", () -> d.screenText().contains("139****0035"));
        assertTrue(d.view("tab4_layout").isShown());
    }
}
