/*
 * A list row for one on-air song entry: bindData fills station, title, artist, time, program and
 * thumbnail from an OnAir, and bindNull clears the row. The bound entry and the station id and
 * name are kept in fields that the share, buy, clip and delete listeners read at click time, so
 * each button acts on whatever was bound last. Buy passes the available store links to the
 * activity's purchase dialog, clip saves through OnAirClip, and delete asks for confirmation
 * first. Clip and delete are shown one at a time depending on whether the entry is already
 * clipped.
 */
package jp.solvolor.Player.views.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.Player.R;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.player.table.OnAirClip;
import jp.solvolor.Player.util.UrlImageProvider;

/**
 * CellOnAir.
 * 
 */
public class CellOnAir extends RelativeLayout {

	/**
	 * Set by bindData and read by the share listener; bindNull resets both to empty strings.
	 */
	private String station_id;
	private String station_name;
	private ImageView thumbnailImageView;
	private TextView stationTextView;
	private TextView dateTextView;
	private TextView programTextView;
	private TextView titleTextView;
	private TextView artistTextView;

	private View btnShare;
	private View btnBuy;
	private View btnClip;
	private View btnDelete;

	/**
	 * The entry bound last; the button listeners read it when clicked, and bindNull sets it to
	 * null.
	 */
	private OnAir noa;

	public CellOnAir(Context context) {
		super(context);
		inflate(context, R.layout.cell_onair, this);

		thumbnailImageView = findViewById(R.id.cell_onair_thumbnail);
		stationTextView = findViewById(R.id.cell_onair_station);
		dateTextView = findViewById(R.id.cell_onair_date);
		programTextView = findViewById(R.id.cell_onair_program);
		titleTextView = findViewById(R.id.cell_onair_title);
		artistTextView = findViewById(R.id.cell_onair_artist);

		btnShare = findViewById(R.id.cell_onair_share);
		btnBuy = findViewById(R.id.cell_onair_buy);
		btnClip = findViewById(R.id.cell_onair_clip);
		btnDelete = findViewById(R.id.cell_onair_delete);

		// Listeners are attached once in the constructor and reach the current entry through the
		// fields, so a reused row needs no new handlers when it is rebound.
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((ActMain)getContext()).share(station_id, station_name, noa.toFeedItem(), noa.img);
			}
		});

		btnBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The two lists are filled in step, so index i of caption_list labels url_list at
				// i; e.g. with only amazon set, each list holds one element.
				ArrayList<String> caption_list = new ArrayList<String>();
				ArrayList<String> url_list = new ArrayList<String>();

				if ( ! TextUtils.isEmpty(noa.recochoku)) {
					url_list.add(noa.recochoku);
					caption_list.add("レコチョクで購入");
				}
				if ( ! TextUtils.isEmpty(noa.amazon)) {
					url_list.add(noa.amazon);
					caption_list.add("Amazonで購入");
				}

				((ActMain)getContext()).openPurchaseDialog(url_list, caption_list);
			}
		});

		btnClip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// save returns -1 when the entry is already clipped, and that case is reported
				// instead of adding a duplicate.
				if (OnAirClip.save(getContext(), noa) != -1) {
					Toast.makeText(getContext(), "クリップに追加しました.", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getContext(), "既にクリップに登録済みです.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showConfirmDialog(noa);
			}
		});
	}

	public void bindNull() {

		stationTextView.setText("");
		titleTextView.setText("");
		artistTextView.setText("");
		dateTextView.setText("");
		programTextView.setText("");

		thumbnailImageView.setImageDrawable(null);
		thumbnailImageView.setBackgroundResource(R.drawable.default_thumbnail_shape);

		// Empty strings rather than null are stored for a cleared row.
		station_id = "";
		station_name = "";
		noa = null;

		btnBuy.setEnabled(false);
		// isClipped is fixed to false here, so a cleared row shows the clip button and hides
		// delete.
		boolean isClipped = false;
		btnClip.setVisibility(isClipped ? View.GONE : View.VISIBLE);
		btnDelete.setVisibility(isClipped ? View.VISIBLE : View.GONE);
	}

	public void bindData(OnAir onAir, SolvolorStation rs_cache_) {

		noa = onAir;
		station_id = onAir.station_id;
		// Without a station record the raw id is used as the name; e.g. a null rs_cache_ shows
		// onAir.station_id.
		station_name = (rs_cache_ != null) ? rs_cache_.name : onAir.station_id;

		stationTextView.setText(station_name);
		titleTextView.setText(onAir.title);
		artistTextView.setText(onAir.artist);
		dateTextView.setText(onAir.stamp);
		programTextView.setText(onAir.program_title);

		// The old image is removed and the placeholder background restored before the request, so
		// a reused row does not keep the previous thumbnail while loading; the callback drops the
		// placeholder once an image arrives.
		thumbnailImageView.setImageDrawable(null);
		thumbnailImageView.setBackgroundResource(R.drawable.default_thumbnail_shape);
		UrlImageProvider.request(thumbnailImageView, onAir.img, new UrlImageProvider.Callback() {

			@Override
			public void onImageProvided() {

				thumbnailImageView.setBackgroundDrawable(null);
			}
		});

		// Buy is enabled when at least one store link is non-empty, the same test the buy listener
		// uses to build its lists.
		boolean has_buy_button = !TextUtils.isEmpty(onAir.amazon) || !TextUtils.isEmpty(onAir.recochoku);
		btnBuy.setEnabled(has_buy_button);

		boolean isClipped = onAir.isClipped();
		btnClip.setVisibility(isClipped ? View.GONE : View.VISIBLE);
		btnDelete.setVisibility(isClipped ? View.VISIBLE : View.GONE);
	}

	/**
	 * Cancel does nothing; only the positive button deletes the clip and shows a toast. The row is
	 * not rebound here, so its clip and delete buttons keep their state until bindData runs again.
	 */
	private void showConfirmDialog(final OnAir onAir) {

		new AlertDialog.Builder(getContext()).setCancelable(true).setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				OnAirClip.delete(getContext(), onAir);
				Toast.makeText(getContext(), "クリップを削除しました", Toast.LENGTH_SHORT).show();
			}
		}).setTitle(R.string.myclip_delete_onair_dialog_title).setMessage(R.string.myclip_delete_dialog_text).show();
	}
}
