/*
 * Custom toolbar view that inflates a data-binding layout into itself and fills it from app state.
 * setUp runs after construction: it attaches one click listener to both the location picker and
 * the badge, hides the expand icon, sets the title and shows the current area name. The area name
 * comes from the current location id in StationsByArea, and the badge count comes from the unread
 * information count in RealmOperation.
 */
package jp.solvolor.player.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.player.R;
import jp.solvolor.player.databinding.CustomToolbarBinding;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.singleton.StationsByArea;

public class CustomToolbar extends RelativeLayout {
	CustomToolbarBinding mBinding;

	public CustomToolbar(Context context) {
		this(context, null);
	}

	public CustomToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor chains here, so init runs exactly once and mBinding is set before any
	 * other method can use it.
	 */
	public CustomToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBinding = DataBindingUtil.inflate(inflater, R.layout.custom_toolbar, this, true);
	}

	public void setUp(String title, OnClickListener listener) {
		mBinding.locationPickerContainer.setOnClickListener(listener);
		mBinding.imvExpand.setVisibility(View.GONE);
		mBinding.tvHeaderDatePickerTitle.setText(title);
		mBinding.badgeView.setOnClickListener(listener);
		updateAreaName();
	}

	public void updateAreaName() {
		SolvolorArea selected_area = SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId());

		// When no area matches the id, or the area has no name, the place text keeps whatever it
		// showed before.
		if (selected_area == null) return;

		String areaName = selected_area.name;
		if (areaName == null) return;
		mBinding.tvHeaderPlace.setText(areaName);
	}

	public void updateUnreadInfoNum() {
		int unReadNum = RealmOperation.getUnreadInformationNum();
		mBinding.badgeView.setCount(unReadNum);
	}
}
