/*
 * Vertical header cell inflated from cell_search_header that shows the search word and lets
 * callers show or hide its hint text.
 */
package jp.solvolor.Player.views.search;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solvolor.Player.R;

public class CellSearchHeader extends LinearLayout {
	private TextView searchText;
	private TextView searchHint;

	public CellSearchHeader(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		View.inflate(context, R.layout.cell_search_header,this);
		searchText  = findViewById(R.id.search_word);
		searchHint  = findViewById(R.id.search_hint);
	}
	
	public void setSearchWord(String text){
		searchText.setText(text);
	}
	/**
	 * Expects a View visibility constant such as VISIBLE or GONE, and applies it to the hint view
	 * only.
	 */
	public void setHintVisibility(int visibility){
		searchHint.setVisibility(visibility);
	}
}
