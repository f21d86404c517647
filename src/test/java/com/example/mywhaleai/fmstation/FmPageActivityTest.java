/*
 * Starts FmPageActivity through its full Robolectric lifecycle and checks that the title view
 * shows the fm_title string resource.
 */
package com.example.mywhaleai.fmstation;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.example.mywhaleai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FmPageActivityTest {
    @Test
    public void opensWithItsTitle() {
        // setup() drives create, start and resume, so the layout is inflated before the title view
        // is looked up.
        FmPageActivity activity = Robolectric.buildActivity(FmPageActivity.class).setup().get();
        assertEquals(activity.getString(R.string.fm_title), ((TextView) activity.findViewById(R.id.tv_fm_title)).getText().toString());
    }
}
