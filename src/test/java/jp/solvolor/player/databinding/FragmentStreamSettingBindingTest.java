/*
 * Inflates FragmentStreamSettingBinding inside a Robolectric activity and checks that its menu
 * fields are bound and that the included toolbar's title view is the same view found by id from
 * the root.
 */
package jp.solvolor.player.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.solvolor.player.R;

/**
 * The stream-setting screen's binding (FragmentStreamSetting.onCreateView) inflates its own layout,
 * fragment_stream_setting, and binds the three menus and the back toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentStreamSettingBindingTest {

    @Test
    public void inflatesTheStreamSettingLayoutWithItsMenus() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null parent and attachToRoot false, the layout is inflated on its own and
        // getRoot() is its top view.
        FragmentStreamSettingBinding b = FragmentStreamSettingBinding.inflate(LayoutInflater.from(act), null, false);

        assertNotNull(b.menuBufferTime);
        assertNotNull(b.menuOnTimer);
        // Views do not override equals, so this compares identity: the toolbar binding's field
        // must be the very view found in the root.
        assertEquals(b.toolbar.tvHeaderTitle, b.getRoot().findViewById(R.id.tvHeaderTitle));
    }
}
