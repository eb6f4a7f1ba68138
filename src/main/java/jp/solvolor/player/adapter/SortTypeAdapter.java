/*
 * Backs a list dialog of sort types taken from a string array, marking the row whose index equals
 * the current sort type with a check icon and bold text.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.solvolor.player.R;

public class SortTypeAdapter extends BaseAdapter {

	/**
	 * Index into the sort type array of the selected entry.
	 */
	private int mSortType;

	LayoutInflater layoutInflater = null;
	private String[] sortTypeString;

	public SortTypeAdapter(Context context, int sortType) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sortTypeString = context.getResources().getStringArray(R.array.my_list_sort_type);
		this.mSortType = sortType;
	}

	@Override
	public int getCount() {
		return sortTypeString.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its boxed position, which is also the sort type index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A fresh row is inflated on every call, so bold text from an earlier checked row never
		// carries over.
		view = layoutInflater.inflate(R.layout.v6_lv_dialog_row_checked_blue, parent, false);
		TextView tvText = (TextView)view.findViewById(R.id.tvText);
		ImageView ivChecked = (ImageView)view.findViewById(R.id.ivChecked);
		if(position == mSortType) {
			ivChecked.setVisibility(View.VISIBLE);
			tvText.setTypeface(tvText.getTypeface(), Typeface.BOLD);
		} else {
			ivChecked.setVisibility(View.GONE);
		}
		tvText.setText(sortTypeString[position]);
		return view;

	}

}
