/*
 * Checks the gender choice screen: picking the female tab and confirming sets the static
 * MyApplication.channel, starts MainActivity and finishes the choice screen.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alreren.yeshiw.MyApplication;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.ui.activity.ChooseSexActivity;
import com.alreren.yeshiw.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseSexActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @After
    public void tearDown() {
        // Restores the shared static channel value to "0" after every test.
        MyApplication.channel = "0"; // the static outlives the test
    }

    /** 女 then confirm sets channel "36", opens MainActivity and closes the choice. */
    @Test
    public void femaleThenConfirmOpensMainWithChannel36() {
        ChooseSexActivity activity = Robolectric.buildActivity(ChooseSexActivity.class).setup().get();

        // The tab click only selects; the confirm click acts on that choice.
        activity.findViewById(R.id.layout_tab_nv).performClick();
        activity.findViewById(R.id.tv_confirm).performClick();

        assertEquals("36", MyApplication.channel);
        // TestSupport.follow takes over the MainActivity started from the choice screen.
        TestSupport.follow(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }
}
