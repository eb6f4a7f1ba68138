/*
 * Base for list screens: it inflates a layout, by default the shared listview layout, and keeps
 * the ListView that has the platform list id, looking it up from the fragment's view later if it
 * was not captured during inflation.
 */
package jp.solvolor.Player.views.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.solvolor.Player.R;

/**
 * <p/>
 * ListFragment の基本クラス.
 */
abstract public class AbsListFragmentBase extends AbsFragmentBase {

	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return onCreateView(inflater, container, savedInstanceState, R.layout.listview);
	}

	/**
	 * Subclasses pass their own layout here; it must contain a view with android.R.id.list or
	 * listView stays null.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resId) {

		View v = inflater.inflate(resId, container, false);

		listView = v.findViewById(android.R.id.list);

		return v;
	}

    public ListView getListView() {

		// If listView was never set, this falls back to getView(), which is null before the
		// fragment's view exists.
		if (listView == null) {

			listView = getView().findViewById(android.R.id.list);
		}

		return listView;
	}

}
