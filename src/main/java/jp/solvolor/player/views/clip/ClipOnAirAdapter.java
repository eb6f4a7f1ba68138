/*
 * Binds cursor rows of on-air clips to CellOnAir rows in a list. The adapter starts with no
 * cursor, and its owner swaps one in later. Each row is decoded into an OnAir item and paired with
 * its station, which is looked up from the environment.
 */
package jp.solvolor.Player.views.clip;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.player.table.OnAirClip;
import jp.solvolor.Player.views.common.CellOnAir;

public class ClipOnAirAdapter extends CursorAdapter {

    private final OnAirClip.ColIdx colidx = new OnAirClip.ColIdx();
    private final HelperEnvUISolvolor env;

    public ClipOnAirAdapter(final Context context, final HelperEnvUISolvolor env) {
        super(context, null, false);

        this.env = env;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        if (!(view instanceof CellOnAir)) return;
        // A row that cannot be decoded binds as empty through bindNull. Errors thrown while
        // reading are logged, which leaves that one cell as it was instead of stopping the list.
        try {
            final OnAir item = OnAir.fromClipCursor(colidx, cursor);
            if (item == null) {
                ((CellOnAir)view).bindNull();
            } else {
                ((CellOnAir)view).bindData(item, env.solvolor.findStationFromID(item.station_id));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return new CellOnAir(context);
    }
}
