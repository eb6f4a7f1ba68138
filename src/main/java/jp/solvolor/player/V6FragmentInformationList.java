/*
 * Lists information entries parsed from the XML that getInfoXML(303) returns, with a date,
 * category icon, title, one-line summary and unread mark on each row. update_info runs on every
 * resume and whenever the solvolor listener receives event 303. It posts the replacement of
 * info_list to env.handler, and that posted step is skipped if the fragment is no longer resumed.
 * InformationListAdapter reads info_list directly, so replacing that field and calling
 * notifyDataSetChanged is how new data reaches the ListView. An UpdateReadInformationListEvent on
 * RxBus only redraws rows, and that subscription lasts from onResume to onPause.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.karte.android.visualtracking.internal.VTHook;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;

/**
 * Shows the information list. It reloads on resume and on solvolor event 303, and tapping a row
 * opens that entry's detail fragment.
 */
public class V6FragmentInformationList extends SolvolorFragmentBase implements View.OnClickListener{
	TextView tvHeaderTitle;
	ImageView btnHeaderClose;
	ListView lvListUI;
	/**
	 * Created in onViewCreated, before the first onResume. onPause clears it rather than disposing
	 * it, so the same container can take the new RxBus subscription on each resume.
	 */
	private CompositeDisposable compositeDisposable;

	/**
	 * There is nothing to pass in, so the argument Bundle stays empty.
	 */
	public static V6FragmentInformationList create() {

		Bundle b = new Bundle();

		V6FragmentInformationList f = new V6FragmentInformationList();
		f.setArguments(b);

		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads before subscribing. The new list only appears once the runnable posted by
		// update_info runs.
		update_info();
		setupRxBus();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the subscription made in setupRxBus; without this, each resume would add another
		// subscriber.
		this.compositeDisposable.clear();
	}

	@Override
	public void onClick(View v) {
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		switch(v.getId()) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.v6_frag_information_list, container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Sent once each time the view is created, not on every resume.
		KarteManager.getInstance().sendViewEvent(
				"menu_information",
				"お知らせ（ヘッダー）");

		//ヘッダー
		tvHeaderTitle = view.findViewById(R.id.tvHeaderTitle);
		btnHeaderClose = view.findViewById(R.id.btnHeaderClose);
		tvHeaderTitle.setText("お知らせ");
		btnHeaderClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
				// Closing goes through the activity's back handling, which removes this screen.
				env.act.onBackPressed();
			}
		});

		lvListUI = view.findViewById(R.id.lvInformationList);
		adapter = new InformationListAdapter();
		lvListUI.setAdapter(adapter);
		lvListUI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VTHook.hookAction("android.widget.AdapterView$" +
						"OnItemClickListener#onItemClick", new Object[]{parent, view, new Integer(position), new Long(id)});
				// Checks the bounds against the current info_list, which update_info may have
				// replaced since the row was drawn.
				if(position>=0 && position < info_list.size()) {
					SolvolorInformation g = info_list.get(position);
					if(g!=null) {
						// Null entries in the parsed list are ignored rather than opened.
						env.act.addFragment(V6FragmentInformationDetail.create(g));
					}
				}
			}
		});

		// Must exist before onResume calls setupRxBus, or that call would fail.
		this.compositeDisposable = new CompositeDisposable();

		// Removed again in onDestroyView, so event 303 only reloads the list while the view
		// exists.
		env.getSolvolor().addEventListener(solvolor_listener);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		env.getSolvolor().removeEventListener(solvolor_listener);

		View view = this.getView();
		if (view != null) V6Styler.disposeHeaderClose(view);

		super.onDestroyView();
	}
	private void setupRxBus() {
		// Only redraws the rows; info_list is not reloaded, but getView re-reads the read ids so
		// the unread marks update. An error prints its stack trace and ends this subscription.
		Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
				.subscribe(
						event -> this.adapter.notifyDataSetChanged()
						, Throwable::printStackTrace);
		this.compositeDisposable.add(disposable);
	}
	SolvolorEventListener solvolor_listener = new SolvolorEventListener() {
		@Override
		public void onEvent(int event_id) {
			// Only id 303 is handled; every other event id is ignored.
			switch(event_id) {
				case 303:
					update_info();
					break;
			}
		}
	};

	/**
	 * Starts empty, so the list shows zero rows until the first load succeeds. It is replaced as a
	 * whole, not edited in place.
	 */
	ArrayList<SolvolorInformation> info_list = new ArrayList<>();

	void update_info() {

		// A null data string means the fetch failed; the error is logged and the current list
		// stays as it is.
		InfoDataStatus ids = env.getSolvolor().getInfoXML(303);
		String xml = ids.getData();
		if(xml==null) {
			log.w("cannot get info : %s", ids.getError());
		}
		else {
			// A null parse result likewise leaves the previous list untouched.
			final ArrayList<SolvolorInformation> list = SolvolorInformation.parseXML(xml);
			if(list!=null) {

				env.handler.post(new Runnable(){
					@Override
					public void run() {
						// If the fragment was paused before this ran, the swap is skipped; the
						// next onResume reloads anyway.
						if(!isResumed())
							return;
						info_list = list;
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Set in onViewCreated; both the posted runnable in update_info and the RxBus handler call it,
	 * so they rely on the view having been created.
	 */
	InformationListAdapter adapter;
	/**
	 * The item click listener indexes info_list itself rather than going through getItem.
	 */
	class InformationListAdapter extends BaseAdapter {


		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Inflates a row only when no recycled view is given. The ViewHolder stored in the tag
			// saves the findViewById lookups when a row is reused.
			if(v == null) {
				LayoutInflater li = env.getLayoutInflater();
				v = li.inflate(R.layout.v6_lv_information_list,null);
				holder = new ViewHolder();
				v.setTag(holder);

				holder.tvDate = v.findViewById(R.id.tvDate);
				holder.tvTitle = v.findViewById(R.id.tvTitle);
				holder.tvSummary = v.findViewById(R.id.tvSummary);
				holder.textView_Category = v.findViewById(R.id.textView_Category);
				holder.unreadMark = v.findViewById(R.id.unreadMark);

			} else {
				holder = (ViewHolder)v.getTag();
			}
			SolvolorInformation model = info_list.get(position);

			holder.tvDate.setText(
					SolvolorTime.formatDateForInformation(model.getDataLong()));
			// The leading space separates the category text from the start icon set below.
			holder.textView_Category.setText(" "+model.category_name);
			// The category id chooses the icon: "info" and "maitenance" each have their own, and
			// any other id gets the campaign icon. equals is called on category_id, so it must not
			// be null.
			if (model.category_id.equals("info")) {
				holder.textView_Category.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_info_red_12dp,0,0,0);
			} else if (model.category_id.equals("maitenance")) {
				holder.textView_Category.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_maintenance_gray,0,0,0);
			} else {
				holder.textView_Category.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_campaign_yellow,0,0,0);
			}
			holder.tvTitle.setText(DataUtil.font_taisaku(model.title,false));
			// The body is parsed as HTML and reduced to plain text, then each run of whitespace
			// becomes one space. For example, "A\n\n  B" becomes "A B", so the summary reads as
			// one line.
			holder.tvSummary.setText(DataUtil.font_taisaku(Html.fromHtml(model.body).toString().replaceAll("\\s+", " "),false));

			// An entry counts as read when its id is in the Realm read-id list; this lookup runs
			// for every row that is bound.
			if (RealmOperation.getReadInformationRealmDTO().getReadInformationIdList().contains(model.id)) {
				holder.unreadMark.setVisibility(View.GONE);
			} else {
				holder.unreadMark.setVisibility(View.VISIBLE);
			}

			return v;
		}
	}
	/**
	 * Static, so a holder keeps no reference to the fragment.
	 */
	static class ViewHolder {
		TextView tvDate;
		TextView tvTitle;
		TextView tvSummary;
		TextView textView_Category;
		ImageView unreadMark;
	}
}
