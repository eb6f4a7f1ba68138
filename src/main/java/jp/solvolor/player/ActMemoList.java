/*
 * Shows saved memos as a list grouped by date and lets the user open a memo's link or remove the
 * memo. The memo file in the app's private storage is read line by line. Each tab-separated line
 * is decoded into a MemoUIItem, and a date header row is inserted whenever the date column
 * changes. All rows go into one adapter that draws headers and entries differently. Removing a
 * memo rewrites the file without the matching lines through a temporary file, then drops the row
 * from the adapter. Loading runs from onResume only while the player reports a normal state, and
 * only once until a load fails.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.DataUtil;

public class ActMemoList extends SolvolorActivityBase {

	final static boolean debug = true;

	ActMemoList self = this;

	// リスト生成
	ListView lvMemoList;
	MemoListAdapter adapter;
	/**
	 * Indexes into the three-entry menu of a linked memo; the two-entry menu shifts its index by
	 * one so its entries land on the same values.
	 */
	final static int MENU_BTTON_ID1 = 0, MENU_BTTON_ID2 = 1, MENU_BTTON_ID3 = 2;

	//---------------------------------------
	// 初期化
	//---------------------------------------
	void initUI() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_memo_list);
		setHeader2(R.drawable.back_back_state, "メモ");

		lvMemoList = findViewById(R.id.lvMemoList);

		adapter = new MemoListAdapter();
		lvMemoList.setAdapter(adapter);

		final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> adapter, final View view,
					int idx, final long id) {
				// When no item is found at the tapped position, the list scrolls back to the top.
				// Date header rows (type "---") open no menu.
				final MemoUIItem memoItem = (MemoUIItem) lvMemoList.getItemAtPosition(idx);
				if (memoItem == null) {
					final int count = adapter.getCount();
					lvMemoList.scrollTo(0, 0);
					if (count > 0) {
						lvMemoList.setSelection(0);
					}
				} else {
					final String item_type = memoItem.type;
					if (!item_type.equalsIgnoreCase("---")) {
						// Music memos and memos without a link get a two-entry menu without the
						// website entry.
						if (item_type.equalsIgnoreCase("music") || memoItem.href == null) {
							//URLリンクなし
							final String[] menuListString = new String[] {
									getString(R.string.RemoveBookmark),
									getString(R.string.cancel) };

							// 削除メニュー。
							boolean menuNoWebType = true;
							final DialogInterface.OnClickListener oclick = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int idx) {
									// ウェブサイト項目が無いので位置をずらす
									if (menuNoWebType)
										idx++;

									// Remove gives index 0, which is shifted to 1 (MENU_BTTON_ID2)
									// and deletes the memo. Cancel gives 1, which is shifted to 2,
									// matches no case and just closes the dialog.
									switch (idx) {
									case MENU_BTTON_ID1:

										break;
									case MENU_BTTON_ID2:
										setMemoDel(memoItem);
										break;
									}
								}
							};
							// The title is the song title for music memos and the description for
							// others.
							final AlertDialog.Builder dlg = new AlertDialog.Builder(self)
									.setTitle(memoItem.type.equals("music") ? memoItem.title : memoItem.desc)
									.setCancelable(true)
									.setItems(menuListString, oclick);
							env.show_dialog(dlg);
						} else {
							final String[] menuListString = new String[] {
									getString(R.string.WebsiteOpen),
									getString(R.string.RemoveBookmark),
									getString(R.string.cancel) };

							//URLリンクあり
							boolean menuNoWebType = false;

							// 削除メニュー。
							final DialogInterface.OnClickListener oclick = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int idx) {
									// menuNoWebType is false here, so indexes map directly: 0
									// opens the link, 1 removes the memo, 2 cancels.
									if (menuNoWebType)
										idx++;

									switch (idx) {
									case MENU_BTTON_ID1:
										// ウェブサイトを開く
										SolvolorUIConfig.open_browser(env, memoItem.href);
										break;
									case MENU_BTTON_ID2:
										setMemoDel(memoItem);
										break;
									case MENU_BTTON_ID3:
										// 何もせず。
										break;
									}

								}
							};
							// Type is never "music" in this branch, so the title always comes from
							// desc.
							final AlertDialog.Builder dlg = new AlertDialog.Builder(self)
									.setTitle(memoItem.type.equals("music") ? memoItem.title : memoItem.desc)
									.setCancelable(true)
									.setItems(menuListString, oclick);
							env.show_dialog(dlg);
						}
					} // if(!item_type.equalsIgnoreCase("---"))
				} // if(memoItem==null)
			}; // onItemClick
		}; // OnItemClickListener
		lvMemoList.setOnItemClickListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			initUI();
			// Registered so that event 200 redraws the list.
			env.solvolor.addEventListener(solvolor_listener);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is loaded only in the player's normal state; otherwise the adapter keeps the
		// rows it already has.
		if (env.solvolor.isNormalState()) {
			updateMemoList();
		}
	}

	// ---------------------------------------------------------------------
	// ファイル

	public void updateMemoList() {
		// The flag is set before loading so later resumes skip the reload. It is cleared on
		// failure so the next resume retries.
		if (!memo_loaded) {
			memo_loaded = true;

			final int result = memo_load();

			// リスト更新
			adapter.notifyDataSetChanged();

			// The adapter was already notified, because a failed load may have cleared or partly
			// refilled it before failing.
			if (result != 1) {
				memo_loaded = false;
				env.show_dialog(getString(R.string.error), // エラー
						getString(R.string.gui05_v_msg_sdcardnoerror),
						R.string.ok // OK
						);
			}
		}
	}

	boolean memo_loaded = false;

	/**
	 * memo_delete result 1 drops the row from the adapter, while 2 and 3 show different error
	 * dialogs.
	 */
	public void setMemoDel(final MemoUIItem del) {
		final int result = memo_delete(del);

		if (result == 1) {
			// 正常に削除した
			adapter.remove(del);
			// リスト更新
			adapter.notifyDataSetChanged();

		} else if (result == 2) {
			env.show_dialog(getString(R.string.error), // エラー
					getString(R.string.gui05_v_msg_sdcardnoerror),
					R.string.ok // OK
			);
		} else if (result == 3) {
			// 正常に削除出来なかった
			env.show_dialog(getString(R.string.error),	// エラー
							getString(R.string.E_CouldNotRemoveBookmark),	// ブックマークの削除に失敗しました
							R.string.ok	// OK
							);
		}
	}

	/**
	 * メモ一覧を内部ファイルから読み込む
	 *
	 * @return 1:成功 3:失敗
	 */
	public int memo_load() {
		// Returns 1 also when the file does not exist, leaving the adapter untouched; any
		// exception during reading or decoding returns 3.
		try {
			int result = 1;

			final File datafile = getFileStreamPath("solvolor_memo.txt");
			if (datafile.exists()) {

				// Cleared only when the file exists, so a missing file keeps the current rows.
				adapter.clear();

				final byte[] data = DataUtil.loadFile(datafile);
				final String data_text = DataUtil.decodeUTF8(data);

				// --------------------------------------
				// テキストを 1行ずつに分ける。
				// --------------------------------------
				BufferedReader reader = new BufferedReader(new StringReader(data_text), 1024);

				String line;
				// Starts empty, and decodeItem never returns an empty date, so the first decoded
				// line always gets a header.
				String prev_date = "";
				MemoUIItem item;

				while (true) {
					line = reader.readLine();
					if (line == null)
						break;

					item = new MemoUIItem();

					final String item_date = decodeItem(line, item);
					// Lines that fail to decode or have a blank date column are skipped.
					if (item_date == null)
						continue;

					// 日付が変わったら見出し行を入れる
					if (!prev_date.equalsIgnoreCase(item_date)) {
						// Example: dates A, A, B give header A, memo, memo, header B, memo. The
						// comparison ignores case.
						final MemoUIItem header_item = new MemoUIItem();
						header_item.titleday = item_date;
						header_item.type = "---";
						adapter.add(header_item);

						prev_date = item_date;
					}

					// Music memos keep only artist, title and time, and other memos keep only
					// description and link. getView relies on this when it tests musicstamp to
					// pick the layout.
					if (!item.type.equalsIgnoreCase("music")) {
						item.artist = null;
						item.title = null;
						item.musicstamp = null;
					} else {
						item.desc = null;
						item.href = null;
					}
					adapter.add(item);
				} // while( true )
			}
			return result;
		} catch (final Throwable ex) {
			ex.printStackTrace();
		}
		return 3;
	}

	/**
	 * Rewrites the memo file without every line that starts with the item's keyfulldate. Returns 1
	 * on success and 3 when reading, writing or renaming fails.
	 */
	public int memo_delete(final MemoUIItem del) {
		try {
			final File datafile = getFileStreamPath("solvolor_memo.txt");
			final File tempfile = getFileStreamPath("solvolor_memo.txt.tmp");
			// -------------------------------------------------------------
			// メモのデータファイルをメモリに読み込む。
			String data_text = DataUtil.decodeUTF8(DataUtil.loadFile(datafile));

			// --------------------------------------
			// テキストを 1行ずつに分ける。
			// --------------------------------------
			final BufferedReader reader = new BufferedReader(new StringReader(data_text), 1024);

			String line;
			final StringBuffer sb = new StringBuffer();
			// Matching is by prefix: every line beginning with this key is removed.
			final String target_key = del.keyfulldate;

			while (true) {
				line = reader.readLine();
				if (line == null)
					break;

				if (line.startsWith(target_key)) {
					log.d("target line found:" + target_key);
					continue;
				}

				sb.append(line);
				// Lines are rejoined with CRLF whatever separator the file used, since readLine
				// strips line endings.
				sb.append("\r\n");
			}

			data_text = sb.toString();

			// ----------------------------------------------------------------------
			// 更新したデータを保存。(タブ付きのデータ)
			if (tempfile.exists())
				tempfile.delete();

			// The data file is untouched until the rename, so a failing write leaves the old memos
			// in place. The stale temp file is deleted first.
			DataUtil.saveFile(tempfile, data_text.getBytes("UTF-8"));
			if (!tempfile.renameTo(datafile)) {
				log.e("rename failed.");
				return 3;
			}
			return 1;

		} catch (final Throwable ex) {
			ex.printStackTrace();
		}
		return 3;
	}

	/** タブ区切りの1行を item に展開し、日付列を返す。失敗時は null */
	static String decodeItem(final String line, final MemoUIItem data) {
		// At least seven columns are needed; fewer throws an index exception, which is caught and
		// yields null. The eighth column, href, is optional. Example: a 7-column line gets href
		// null, and an 8-column line uses its last column as the link.
		try {
			String[] cols;
			cols = line.split("\t");
			for (int i = 0; i < cols.length; ++i) {
				cols[i] = cols[i].trim();

				// The second test catches a full-width space, which trim() leaves in place because
				// it strips only characters up to U+0020.
				if (cols[i].length() == 0 || cols[i].equals("　"))
					cols[i] = null;
			}

			data.keyfulldate = cols[0];
			final String item_date = cols[1];
			data.type = cols[2];
			data.desc = cols[3];
			data.artist = cols[4];
			data.title = cols[5];
			data.musicstamp = cols[6];
			data.href        = cols.length<=7 ? null : cols[7];

			return item_date;

		} catch (final Throwable ex) {
			ex.printStackTrace();

			log.e("cannot decode line:" + line);
		}
		return null;
	}

	/**
	 * A row is either a date header (titleday set, type "---") or a memo. keyfulldate holds the
	 * first column and is the key memo_delete matches on.
	 */
	static class MemoUIItem {
		String titleday = null;
		String musicstamp = null;
		String title = null;
		String artist = null;
		String desc = null;
		String type = null; // 情報種別
		String href = null; // リンクURL

		String keyfulldate = null;
	}

	/**
	 * Stored as the row view's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder { // メモの一行に表示する項目
		TextView tvTitleDay;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvArtist;
		TextView tvTime;
		TextView tvType;
		TextView tvDesc;

		TextView tvTitleHead;
		TextView tvArtistHead;

		TextView tvLinkURL;
	}

	class MemoListAdapter extends ArrayAdapter<MemoUIItem> {

		//---------------------------------------
		// 空のリストでアダプタを生成する。
		//---------------------------------------
		MemoListAdapter() {
			// A growable ArrayList is passed so that add, remove and clear can change the rows.
			super(self, R.layout.lv_memo_list, new ArrayList<MemoUIItem>());
		}

		//---------------------------------------
		// 各 row のdata を表示する。
		//---------------------------------------
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final MemoUIItem item = getItem(position);
			// 再利用可能な view があればそれを使う。
			ViewHolder holder;

			if (convertView == null) {
				convertView = env.inflater.inflate(R.layout.lv_memo_list, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.tvTitleDay = (TextView) convertView.findViewById(R.id.tvDate);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivFeedIcon);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvSongTitle);
				holder.tvArtist = (TextView) convertView.findViewById(R.id.tvSongArtist);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvPlayTime);
				holder.tvTitleHead = (TextView) convertView.findViewById(R.id.tvTitleHeader);
				holder.tvArtistHead = (TextView) convertView.findViewById(R.id.tvSongArtistHeader);
				holder.tvType = (TextView) convertView.findViewById(R.id.item_type);
				holder.tvLinkURL = (TextView) convertView.findViewById(R.id.item_href);
			} else {
				// A recycled row keeps the visibility of its previous item, which is why every
				// optional view is hidden below.
				holder = (ViewHolder) convertView.getTag();
			}

			// 全部Gone にしとく
			holder.tvTitleDay.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.GONE);
			holder.tvDesc.setVisibility(View.GONE);
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvArtist.setVisibility(View.GONE);
			holder.tvTime.setVisibility(View.GONE);
			holder.tvTitleHead.setVisibility(View.GONE);
			holder.tvArtistHead.setVisibility(View.GONE);

			String strTitleDay, strMusicStamp;

			// *---------------
			// 非表示ビュー タグデータ
			holder.tvType.setText(item.type);

			// ---------------
			// リスト表示。
			strTitleDay = item.titleday;
			// A non-null titleday marks a date header, which gets the day background and only the
			// date text.
			if (strTitleDay != null) {

				holder.tvTitleDay.setVisibility(View.VISIBLE);
				holder.tvTitleDay.setText(strTitleDay);

				// mutate() gives this row its own drawable state instead of sharing it with other
				// rows that use the same resource.
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_memo_day).mutate());

			} else {

				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_memo_item_bg).mutate());

				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageBitmap(env.getFeedIcon(item.type));

				strMusicStamp = item.musicstamp;
				// Memos without a time stamp show their description. Music memos show time, title,
				// artist and the two header labels.
				if (strMusicStamp == null) {
					// 説明文
					holder.tvDesc.setVisibility(View.VISIBLE);
					holder.tvDesc.setText(item.desc);

				} else {
					// 曲情報
					holder.tvTime.setVisibility(View.VISIBLE);
					holder.tvTime.setText(strMusicStamp);

					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(item.title);

					holder.tvArtist.setVisibility(View.VISIBLE);
					holder.tvArtist.setText(item.artist);

					holder.tvTitleHead.setVisibility(View.VISIBLE);
					holder.tvArtistHead.setVisibility(View.VISIBLE);
				}

				final String strLinkURL = item.href; // 内容をstringに一次格納
				// The hidden link view is not reset above, so an empty string clears any link left
				// from a recycled row.
				holder.tvLinkURL.setText(strLinkURL != null ? strLinkURL : "");  // null ptr対策
			}
			return convertView;
		}
	}

	// -----------------------------
	// -- Radikoイベント
	// -----------------------------
	SolvolorEventListener solvolor_listener = new SolvolorEventListener() {

		@Override
		public void onEvent(final int id) {

			switch (id) {
			// Event 200 only redraws the current rows. The redraw is posted to the UI thread and
			// skipped once the activity is finishing.
			case 200:  //ハンドラ等でUIスレッドで実行させること
				env.handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing())
							adapter.notifyDataSetChanged();
					}
				});
				break;
			}
		}
	};

}
