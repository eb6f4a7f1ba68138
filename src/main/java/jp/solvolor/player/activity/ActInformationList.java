/*
 * Lists information items fetched as XML, optionally only the important ones, and opens
 * ActInformationDetail when a row is tapped. The filter flag comes from the saved instance state
 * or, on first creation, from the launching Intent, and it is saved again when the state is saved.
 * Events from env.solvolor drive the screen: they start or stop the shared ImageDownloader and
 * trigger update_info, which parses the XML and posts the swap of info_list to env.handler. The
 * adapter draws rows straight from info_list, and each downloader update redraws all rows.
 */
package jp.solvolor.Player.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;

/**
 * 各種お知らせ
 */
public class ActInformationList extends SolvolorActivityBase {
	final static boolean debug = false;
	/**
	 * 重要のお知らせのみ表示にするキー
	 */
	public static final String KEY_ONLY_IMPORTANT = "KEY_ONLY_IMPORTANT";
	private  boolean onlyImportant = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);
			checkIntentAndInstanceState(savedInstanceState);
			initUI();
			// Registered only after initUI, because the listener uses image_downloader and
			// adapter, which initUI creates.
			env.solvolor.addEventListener(solvolor_listener);
		} catch(Throwable ex ) {
			ex.printStackTrace();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_ONLY_IMPORTANT,onlyImportant);
	}
	@Override
	protected void onDestroy() {
		// The listener is removed before the downloader is stopped, so an event arriving
		// afterwards cannot start it again through code 1.
		env.solvolor.removeEventListener(solvolor_listener);
		if(image_downloader != null) {
			image_downloader.stop(log);
		}
		super.onDestroy();
	}
	/**
	 * 画面回転時に対応
	 */
	public void checkIntentAndInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState!=null){
			// Saved state takes precedence over the Intent, so after a rotation the screen keeps
			// the value it had when the state was saved.
			onlyImportant = savedInstanceState.getBoolean("KEY_ONLY_IMPORTANT",false);
		} else {
			Intent intent = getIntent();
			if(intent!=null){
				onlyImportant = intent.getBooleanExtra("KEY_ONLY_IMPORTANT",false);
			}
		}
	}

	// 各種イベント発生時のコールバック
	SolvolorEventListener solvolor_listener = new SolvolorEventListener() {
		@Override
		public void onEvent(int code_event)
		{
			// Two separate switches let one code do both jobs: code 1 starts the downloader and
			// reloads the list, code 2 only stops it, and 303 only reloads; all other codes are
			// ignored.
			switch(code_event) {
				case 1:
					image_downloader.start();
					break;
				case 2:
					image_downloader.stop(log);
					break;
			}
			switch(code_event) {
				case 1:
				case 303:
					update_info();
					break;
			}
		}
	};

	ImageDownloader image_downloader;
	ListView lvListUI;
	InformationListAdapter adapter;


	ArrayList<SolvolorInformation> info_list = new ArrayList<SolvolorInformation>();

	void initUI()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // タイトルバーなし
		setContentView(R.layout.act_information_list);

		//ヘッダーの見出し
		TextView tv = (TextView) findViewById(R.id.tvHeaderTitle);
		if(tv!=null){
			tv.setText("お知らせ");
		}
		View view = findViewById(R.id.btnBack);
		if(view!=null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// 画像の張替え
		image_downloader = new ImageDownloader();
		image_downloader.setHandler(env.handler);
		image_downloader.addCallback(new ImageDownloader.Callback()
		{
			@Override
			public void onUpdate() {
				if(isFinishing()) {
					return;
				}
				// Redraws every row, so each getView peeks again and picks up images that have
				// finished downloading.
				adapter.notifyDataSetChanged();
			}
		});

		lvListUI = (ListView) findViewById(R.id.lvInformationList);
		adapter = new InformationListAdapter();
		lvListUI.setAdapter(adapter);
		lvListUI.setSelector(ContextCompat.getDrawable(this, R.drawable.info_list_selector_state));

		lvListUI.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
						// Indexes info_list directly, because the adapter's getItem always returns
						// null.
						if( idx >=0 && idx < info_list.size()) {
							SolvolorInformation item = info_list.get(idx);
							ActInformationDetail.open(env,item,true);
						}
					}
				});
	}

	void update_info()
	{
		InfoDataStatus status = env.solvolor.getInfoXML(303);
		String xml = status.getData();
		// When getData() returns null, only a warning with getError() is logged and the current
		// list stays as it is.
		if(xml == null) {
			log.w("cannot get info : %s",status.getError());
		} else {
			final ArrayList<SolvolorInformation> list = SolvolorInformation.parseXML(xml);
			if (list == null) {
				return;
			}
			for (SolvolorInformation item : list) {
				// 事前にデータをキャッシュ
				image_downloader.peek(item.img);
			}
			// info_list and the adapter change only inside this posted Runnable on env.handler,
			// and nothing is changed if the activity is finishing by then.
			env.handler.post(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// With the filter on, info_list is rebuilt in place from the items whose
					// important flag is set; for example, five parsed items with two important
					// ones leave two rows. Without the filter, the parsed list itself becomes
					// info_list.
					if (onlyImportant) {
						info_list.clear();
						for (SolvolorInformation info : list) {
							if (info.important) {
								info_list.add(info);
							}
						}
					} else {
						info_list = list;
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}


	class InformationListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// 表示件数
			return info_list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row reuses the ViewHolder stored in its tag, so the findViewById lookups
			// run only once per inflated row.
			if (view == null) {
				view = env.inflater.inflate(
						R.layout.lv_information_list, null);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
				holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				holder.tvCategoryName = (TextView) view.findViewById(R.id.tvCategoryName);
				holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
				holder.llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
				holder.ivBadge = view.findViewById(R.id.ivBadge);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			SolvolorInformation item = info_list.get(position);

			holder.tvDate.setText(item.date.replace('.','/'));
			holder.tvTitle.setText(DataUtil.font_taisaku(item.title, false));
			holder.tvCategoryName.setText(DataUtil.font_taisaku(item.category_name, false));
			Bitmap b = image_downloader.peek(item.img);

			// 画像がない場合は透明にする
			Drawable drawable;
			// Every field is set on each call, including a transparent image when none is cached,
			// so a recycled row never keeps the previous item's picture.
			if (b != null) {
				drawable = new BitmapDrawable(getResources(), b);
			} else {
				drawable = new ColorDrawable(0);
			}

			holder.ivImage.setImageDrawable(drawable);

			// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
			// the item is important.
			holder.ivBadge.setVisibility(item.important ? View.VISIBLE : View.INVISIBLE);

			return view;
		}
	}
	@SuppressWarnings("PMD.LocalVariableCouldBeFinal")
	static class ViewHolder {
		TextView tvDate;
		TextView tvTitle;
		TextView tvCategoryName;
		ImageView ivImage;
		LinearLayout llRoot;
		View ivBadge;
	}
}
