/*
 * Binds search hits from the inherited listData into CellSearchResult rows, colouring the word
 * last passed to setSearchWord.
 */
package jp.solvolor.Player.views.search;

import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.Player.model.Program;
import jp.solvolor.Player.views.common.AbsFeedAdapter;

public class SearchAdapter extends AbsFeedAdapter<Program> {

	private String mSearchWord = null;

	public void setSearchWord(String searchWord) {
		mSearchWord = searchWord;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell;

		// A position with no data, or a null list, gets a blank view instead of a result row.
		if (listData == null || position < 0 || position >= listData.size()) {
			cell = new View(parent.getContext());
		} else {
			CellSearchResult resultCell;
			// Reuses a recycled row only when it is a CellSearchResult and otherwise creates one;
			// either way bindData refreshes its content.
			if (convertView instanceof CellSearchResult) {
				cell = resultCell = (CellSearchResult) convertView;
			} else {
				resultCell = new CellSearchResult(parent.getContext());
				cell = resultCell;
			}
			resultCell.bindData(listData.get(position), mSearchWord);
		}
		return cell;
	}
}
