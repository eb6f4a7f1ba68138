/*
 * Drives RealmOperation with lists of notices and checks what CustomToolbar's badge shows after
 * each updateUnreadInfoNum call. The three steps share what Realm holds, so they must run in this
 * order: all read, then five, then 150.
 */
package jp.solvolor.player.toolbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.player.R;
import jp.solvolor.player.realm.RealmOperation;

/** The unread-information badge: the toolbar's badge shows the notices Realm holds as unread. */
@RunWith(RobolectricTestRunner.class)
public class CustomToolbarTest {

    @Test
    public void theBadgeCountsUnreadNoticesAndCapsAt99() {
        // A bare Activity is enough context for the toolbar to inflate its badge views.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        CustomToolbar toolbar = new CustomToolbar(act);
        View container = toolbar.findViewById(R.id.badge_count_container);
        TextView count = toolbar.findViewById(R.id.badge_count);

        // Marks ids n0 to n2 as read, which leaves nothing unread, so the badge is hidden.
        RealmOperation.forceReadAllInformation(notices(3));
        toolbar.updateUnreadInfoNum();
        assertEquals(View.GONE, container.getVisibility());

        // Ids n0 to n4 arrive, of which n0 to n2 are already read, so the test expects "2".
        RealmOperation.updateUnreadInformationNum(notices(5));
        toolbar.updateUnreadInfoNum();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("2", count.getText().toString());

        // By the same count, 150 ids with three read leave 147 unread, which the badge caps as
        // "99+".
        RealmOperation.updateUnreadInformationNum(notices(150));
        toolbar.updateUnreadInfoNum();
        assertEquals("99+", count.getText().toString());
    }

    /**
     * Sets only the id, as "n" plus the index, so successive calls repeat the same leading ids,
     * which is how earlier steps carry over.
     */
    private static ArrayList<SolvolorInformation> notices(int n) {
        ArrayList<SolvolorInformation> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            SolvolorInformation info = new SolvolorInformation();
            info.id = "n" + i;
            list.add(info);
        }
        return list;
    }
}
