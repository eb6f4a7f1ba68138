/*
 * Lists notices from the downloaded information XML, with a date, title, category and image in
 * each row. A listener calls update_info on resume and when notices arrive. update_info parses the
 * XML and posts a swap of info_list plus an adapter refresh to the handler. Tapping a row encodes
 * that notice into the "information" extra and opens ActInformationDetail. An ImageDownloader runs
 * between onResume and onPause, and each image update redraws the list so cached bitmaps fill in.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.Player.helper.BGProgramList;

public class ActInformationList extends SolvolorActivityBase {

	static final boolean debug = false;

	@Override
	public void onCreate( Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			initUI();
			env.solvolor.addEventListener(solvolor_listener);
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		try{
			super.onNewIntent(intent);
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy(){
		env.solvolor.removeEventListener(solvolor_listener);
		super.onDestroy();
	}

	ListView lvListUI;
	InformationListAdapter adapter;

	ActInformationList self = this;

	void initUI(){
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.act_information_list);

		setHeader2( R.drawable.back_back_state , "お知らせ" );

		image_downloader = new ImageDownloader();
		image_downloader.setHandler(env.handler);
		image_downloader.addCallback(new ImageDownloader.Callback(){
			@Override
			public void onUpdate() {
				if(isFinishing()) return;
				// Redrawing every row lets getView pick up images that have just been cached.
				adapter.notifyDataSetChanged();
			}
		});

		lvListUI = (ListView)findViewById(R.id.lvInformationList);

		adapter = new InformationListAdapter();
		lvListUI.setAdapter(adapter);
		// A transparent selector, so tapping a row shows no highlight.
		lvListUI.setSelector(new ColorDrawable(0));
		lvListUI.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
				// position indexes info_list directly, which matches the rows because getCount and
				// getView read the same list.
				SolvolorInformation list_item = info_list.get(position);

				Intent intent = env.makeNextIntent(ActInformationDetail.class);
				// These encoded bytes are what ActInformationDetail decodes in initPageArg.
				intent.putExtra("information", list_item.encode() );
				env.moveScreen(intent);
			}
		});
	}


	ArrayList< SolvolorInformation > info_list = new ArrayList<SolvolorInformation>();
	ImageDownloader image_downloader;

	SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override
		public void onEvent(int eventID) {
			switch( eventID ){
			case ACTIVITY_RESUME:
			case DL_INFORMATION: // the old service's info 101, the notices
				// update_info is not posted itself; it posts only the list swap.
				update_info();
				break;
			}
		}
	};

	@Override
	protected void onResume(){
		super.onResume();
		image_downloader.start();
	}

	@Override
	protected void onPause(){
		super.onPause();
		image_downloader.stop( log );
	}

	void update_info(){
		InfoDataStatus status = env.solvolor.getInfoXML(SolvolorEventListener.DL_INFORMATION);
		// The status carries the XML once it has arrived, else the reason it has not.
		{
			if( status.getData() == null ){
				log.w("cannot get info : %s",status.getError());
			}else{

				{
					String xml = status.getData();
					// Parsed into a local list; the field is replaced only inside the posted
					// Runnable, on the handler's thread.
					final ArrayList< SolvolorInformation > info_list = SolvolorInformation.parseXML(xml);
					if( info_list != null ){
						for( SolvolorInformation item : info_list){
							// Each image URL is peeked before the list is shown; the returned
							// bitmaps are not used here.
							image_downloader.peek(item.img);
						}
					}

					// UIスレッドで一覧を差し替える
					env.handler.post(new Runnable(){
						@Override
						public void run() {
							if(isFinishing()) return;
							// A null parse result keeps the previous list but still refreshes the
							// view.
							if( info_list != null ) self.info_list = info_list;
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	}


	/**
	 * Stored in each row view's tag, so a recycled view skips the findViewById lookups.
	 */
	static class ViewHolder{
		TextView tvDate;
		TextView tvTitle;
		TextView tvCategoryName;
		ImageView ivImage;
		LinearLayout llRoot;
	}


	/**
	 * getItem and getItemId return placeholders; the click handler reads info_list itself instead.
	 */
	class InformationListAdapter extends BaseAdapter{

		BGProgramList bg = new BGProgramList(env);

		@Override
		public int getCount(){
			return info_list.size();
		}

		public InformationListAdapter(){}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position,View view,ViewGroup parent) {
			ViewHolder holder;
	        // A new row view is inflated only when ListView has none to recycle.
	        if (view == null) {
	        	view = env.inflater.inflate(R.layout.lv_information_list, null);
	            holder = new ViewHolder();
	            view.setTag(holder);

	            holder.tvDate   = (TextView)view.findViewById(R.id.tvDate);
	            holder.tvTitle  = (TextView)view.findViewById(R.id.tvTitle);
	            holder.tvCategoryName = (TextView)view.findViewById(R.id.tvCategoryName);
	            holder.ivImage  = (ImageView)view.findViewById(R.id.ivImage);
	            holder.llRoot   = (LinearLayout)view.findViewById(R.id.llRoot);
	        }else{
	        	holder = (ViewHolder)view.getTag();
	        }

			SolvolorInformation item = info_list.get(position);
			holder.tvDate.setText( item.date.replace('.','/') );
			holder.tvTitle.setText( DataUtil.font_taisaku(item.title,false) );
			holder.tvCategoryName.setText( DataUtil.font_taisaku(item.category_name,false) );

			Bitmap b = image_downloader.peek( item.img );
			// A transparent drawable replaces any image left on a recycled row while this notice's
			// image is not yet cached.
			holder.ivImage.setImageDrawable(
				b!=null
				? new BitmapDrawable( getResources(), b )
				: new ColorDrawable(0)
			);

			// BGProgramList receives the row position and the total count to set the row's
			// background.
			bg.set(holder.llRoot,position,getCount() );

			return view;
		}
	};

}
