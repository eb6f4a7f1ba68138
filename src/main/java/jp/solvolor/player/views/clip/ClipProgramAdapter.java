/*
 * Binds cursor rows of clipped programs to CellClipProgram rows; the constructor passes no cursor,
 * so one is supplied later through swapCursor.
 */
package jp.solvolor.Player.views.clip;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.model.Program;

public class ClipProgramAdapter extends CursorAdapter {

    public ClipProgramAdapter(final Context context, final HelperEnvUISolvolor env) {
        super(context, null, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        if (!(view instanceof CellClipProgram)) return;

        // Each row is decoded into a Program, and the cell builds its button listeners from it, so
        // rebinding a recycled cell retargets them.
        final Program item = Program.fromClipCursor(cursor);
        ((CellClipProgram)view).bindData(item);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return new CellClipProgram(context);
    }
}
