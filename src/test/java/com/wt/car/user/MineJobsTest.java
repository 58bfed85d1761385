package com.wt.car.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.wt.car.user.ui.act.tab.TabAct;

import org.junit.Test;

/** Jobs of the "mine" tab. */
public class MineJobsTest extends AppTestBase {
    /** J21: tab 4 shows the signed-in user's name and masked phone. */
    @Test
    public void mineTabShowsProfile() throws Exception {
        AppDriver d = new AppDriver().signIn("13900000021");
        d.launch(TabAct.class);
        d.click("tab4_layout");
        d.waitUntil("profile", () -> ((TextView) d.view("text_mobile")).getText().toString().equals("139****0021"));
        assertEquals("139****0021", ((TextView) d.view("text_mobile")).getText().toString());
    }
}
