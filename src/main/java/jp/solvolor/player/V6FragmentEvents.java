/*
 * Shows a list of event and info items fetched for the user's local area, and opens a row's detail
 * URL in a browser when it is tapped. Each resume registers an image-download callback and starts
 * an AsyncTask that downloads an XML list into a cache directory and parses it. A non-empty result
 * replaces info_list and refreshes the adapter. The adapter, the click handler and the task result
 * all share info_list. The callback is removed again on pause.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.player.common.SolvolorMeta1;

public class V6FragmentEvents extends SolvolorFragmentBase{

	/**
	 * The arguments bundle is empty, so this only gives the fragment a non-null arguments object.
	 */
	public static V6FragmentEvents create(){

		Bundle args = new Bundle();

		V6FragmentEvents f = new V6FragmentEvents();
		f.setArguments(args);
		return f;
	}
	////////////////////////////////////////////////////

	@Override public void onResume() {
		super.onResume();
		trackState("event_info");
		// The callback is registered before the load starts, so images finishing during the load
		// also redraw rows; onPause removes it to keep the pair balanced.
		ActCustomSchema.image_downloader.addCallback(image_callback);
		update_info();
	}

	@Override public void onPause() {
		super.onPause();
		ActCustomSchema.image_downloader.removeCallback(image_callback);
	}

	////////////////////////////////////////////////////

	ListView lvListUI;

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_information_list, container, false);
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		V6Styler.updateHeaderClose(env, view, true, "\u756a\u7d44\u30fb\u30a4\u30d9\u30f3\u30c8\u60c5\u5831", 1);

		lvListUI = view.findViewById(R.id.lvInformationList);
		adapter = new InformationListAdapter();
		lvListUI.setAdapter(adapter);
		lvListUI.setSelector(ContextCompat.getDrawable(env.act,R.drawable.info_list_selector_state));
		lvListUI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
				// The position is checked against info_list so an index outside the current list
				// is ignored instead of throwing.
				if( idx >= 0 && idx < info_list.size() ){
					RadioWeb item = info_list.get(idx);
					if( item != null ){
						env.act.open_browser( item.detail_url);
					}
				}
			}
		});
	}


    @Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

    @Override
	public void onDestroyView() {
		View view = getView();
		if( view != null ){
			// The header is disposed before super.onDestroyView, while the view is still
			// available.
			V6Styler.disposeHeaderClose(getView());
		}
		super.onDestroyView();
	}

	////////////////////////////////////////////////////



	InformationListAdapter adapter;

	final ImageDownloader.Callback image_callback = new ImageDownloader.Callback() {
		@Override public void onUpdate() {
			// Every image update redraws all rows, but only while the fragment is resumed.
			if(isResumed()) adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Starts empty, so getCount returns 0 and the list shows nothing until the first load
	 * succeeds.
	 */
	RadioWeb.List info_list = new RadioWeb.List();

	void update_info() {
		new AsyncTask<Void, Void, RadioWeb.List>() {
			final AtomicBoolean is_cancelled = new AtomicBoolean();
			final HTTPClient client = new HTTPClient(30000, 10, "events", is_cancelled);

			@Override protected RadioWeb.List doInBackground(Void... params) {
				// The URL joins a base from the meta with the local area id, so each area fetches
				// its own XML file.
				String url = String.format("%s/v3/radioweb/bansen/%s.xml"
					, env.getMeta().getURL(51),
					env.getSolvolor().getLocalArea().id);

				File file = client.getFile(SolvolorMeta1.getCacheDir(env.context, log.getCategory()), new String[]{url}, null);

				// A failed download gives a null file and a null result, which onPostExecute
				// ignores.
				return file != null ? RadioWeb.parseList(file, log) : null;
			}

			@Override protected void onPostExecute(RadioWeb.List list) {
				// A null or empty result keeps the previous list, so a failed refresh leaves older
				// items on screen.
				if(list != null && list.size() > 0 ){
					info_list = list;
					adapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	class InformationListAdapter extends BaseAdapter {
		/**
		 * getItem and getItemId return placeholders; the click handler and getView read info_list
		 * by position instead.
		 */
		@Override public Object getItem(int position) {
			return null;
		}

		@Override public long getItemId(int position) {
			return 0;
		}

		@Override public int getCount() {
			return info_list.size();
		}

		@Override public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates once and caches its child views in a ViewHolder tag; recycled
			// rows reuse that tag.
			if( view == null ){
				view = env.getLayoutInflater().inflate( R.layout.v6_lv_events, parent, false );
				holder = new ViewHolder();
				view.setTag(holder);
				holder.tvType = view.findViewById(R.id.tvType);
				holder.tvTitle = view.findViewById(R.id.tvTitle);
				holder.tvDesc = view.findViewById(R.id.tvDesc);
				holder.tvOnAir = view.findViewById(R.id.tvOnAir);
				holder.ivStation = view.findViewById(R.id.ivStation);
				holder.ivImage = view.findViewById(R.id.ivImage);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			RadioWeb item = info_list.get(position);
			// Only the exact type "event" gets the EVENT badge; any other value, including null,
			// shows INFO.
			if( "event".equals(item.type) ){
				holder.tvType.setText("EVENT");
				UIUtil.setBackground(holder.tvType,ContextCompat.getDrawable(env.act,R.drawable.events_event_bg));
			}else{
				holder.tvType.setText("INFO");
				UIUtil.setBackground(holder.tvType,ContextCompat.getDrawable(env.act,R.drawable.events_info_bg_blue));
			}
			holder.tvTitle.setText( DataUtil.font_taisaku(item.title,false) );
			// The HTML description is reduced to plain text and whitespace runs are collapsed, so
			// "a\n  b" becomes "a b".
			holder.tvDesc.setText( DataUtil.font_taisaku(Html.fromHtml(item.description).toString().replaceAll("\\s+"," "),false) );
			// The on-air label is hidden when empty, so a recycled row does not keep the previous
			// item's text.
			if(TextUtils.isEmpty(item.onair)){
				holder.tvOnAir.setVisibility(View.GONE);
			}else{
				holder.tvOnAir.setVisibility(View.VISIBLE);
				holder.tvOnAir.setText(item.onair);
			}

			Bitmap b = env.act.station_logo_1.get(item.station_id);

			if(b == null ){
				// The logo is cleared when none is cached, so a recycled row does not show another
				// station's logo.
				holder.ivStation.setImageDrawable(null);
			}else{
				holder.ivStation.setImageBitmap(b);
			}

			// The image is bound on every call, so a recycled ImageView follows the current item's
			// URL.
			ActCustomSchema.image_downloader.bindImageView(holder.ivImage, item.image_url,null);

			return view;
		}
	}

	static class ViewHolder {
		TextView tvType;
		TextView tvTitle;
		TextView tvDesc;
		TextView tvOnAir;
		ImageView ivStation;
		ImageView ivImage;
	}

}
