/*
 * Shows either clipped programs or clipped on-air items in one list, chosen by dataType. onResume
 * and setDataType call onDataTypeChanged, which puts the matching adapter on the list and restarts
 * a loader whose ID equals the data type. onCreateLoader and onLoadFinished then use that ID to
 * pick the query and the adapter that receives the cursor. Each adapter is created once and kept,
 * so switching back and forth reuses it. dataType survives recreation through the saved state;
 * failing that it comes from the arguments, and it defaults to the program type.
 */
package jp.solvolor.Player.views.clip;

import android.database.Cursor;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.player.table.OnAirClip;
import jp.solvolor.player.table.ProgramClip;
import jp.solvolor.Player.views.common.AbsListFragmentBase;

/**
 * 一覧表示
 */
public class FragmentClipList extends AbsListFragmentBase implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These values double as loader IDs, so they must stay distinct.
     */
    public static final int DATA_TYPE_PROGRAM = 1;
    public static final int DATA_TYPE_ONAIR = 2;

    /**
     * The same key is used for the arguments and for the saved state.
     */
    private static final String ARGS_DATA_TYPE = "ARGS_DATA_TYPE";

    protected ClipOnAirAdapter onAirAdapter = null;
    protected ClipProgramAdapter programAdapter = null;

    public interface OnShareClickListener {

        void onShareProgram(final SolvolorProgram.Item item);

        void onShareOnAir(final SolvolorStation station, final OnAir item);
    }

    private int dataType = DATA_TYPE_PROGRAM;

    public FragmentClipList() {
    }

    public static FragmentClipList newInstance(int dataType) {
        FragmentClipList f = new FragmentClipList();
        Bundle args = new Bundle();
        args.putInt(ARGS_DATA_TYPE, dataType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面回転してもdataTypeを保持できるようにするため
        if ( savedInstanceState != null ) {
            dataType = savedInstanceState.getInt(ARGS_DATA_TYPE, DATA_TYPE_PROGRAM);
        } else {
            // Arguments are read only on a fresh start; without the key the field keeps its
            // DATA_TYPE_PROGRAM default.
            Bundle args = getArguments();
            if ( args != null && args.containsKey(ARGS_DATA_TYPE) ) {
                dataType = args.getInt(ARGS_DATA_TYPE, DATA_TYPE_PROGRAM);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ARGS_DATA_TYPE, dataType);
    }

    @Override
    public void onResume() {
        super.onResume();

        onDataTypeChanged();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The list is detached from its adapter before the cursors are cleared below.
        getListView().setAdapter(null);

        // アダプターのCursor参照を外す
        if ( null != onAirAdapter ) {
            onAirAdapter.swapCursor(null);
        }
        if ( null != programAdapter ) {
            programAdapter.swapCursor(null);
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;

        // While the fragment is not resumed, only the field changes and the next onResume applies
        // it, so setDataType does not restart a loader on a paused fragment.
        if ( this.isResumed() ) {
            onDataTypeChanged();
        }
    }

    private void onDataTypeChanged() {
        // Example: setDataType(DATA_TYPE_ONAIR) on a resumed list creates onAirAdapter if needed,
        // sets it on the list and restarts loader 2. onCreateLoader(2) then returns the on-air
        // loader, and onLoadFinished hands its cursor to onAirAdapter. Unknown types fall through
        // to the program branch.
        switch ( dataType ) {
            case DATA_TYPE_ONAIR:
                if ( null == onAirAdapter ) {
                    onAirAdapter = new ClipOnAirAdapter(getActivity(), getEnv());
                }
                getListView().setAdapter(onAirAdapter);
                getLoaderManager().restartLoader(DATA_TYPE_ONAIR, null, this);
                break;
            case DATA_TYPE_PROGRAM:
            default:
                if ( null == programAdapter ) {
                    programAdapter = new ClipProgramAdapter(getActivity(), getEnv());
                }
                getListView().setAdapter(programAdapter);
                getLoaderManager().restartLoader(DATA_TYPE_PROGRAM, null, this);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // The loader id is the data type
        switch ( id ) {
            case DATA_TYPE_PROGRAM:
                loader = ProgramClip.getLoader(getActivity());
                break;
            case DATA_TYPE_ONAIR:
                loader = OnAirClip.createLoader(getActivity());
                break;
            default:
                // Reached only for an ID this class did not start, because onDataTypeChanged
                // passes only the two data types as loader IDs.
                throw new RuntimeException("Unknown type of clip.");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        CursorAdapter adapter = (loader.getId() == DATA_TYPE_ONAIR) ? onAirAdapter : programAdapter;
        // The cursor goes to the adapter that matches the loader ID, which onDataTypeChanged
        // created before starting this loader.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        ((CursorAdapter)getListView().getAdapter()).swapCursor(null);
    }
}
