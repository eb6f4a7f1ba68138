package jp.solvolor.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.karte.android.visualtracking.internal.VTHook;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.views.SolvolorContentFragmentBase;

/**
 * Shows each item of a topic feed as a row that opens its link in the browser. The mini player is
 * hidden while this screen exists and shown again in onDestroy.
 */
public class V6FragmentProgramTopic extends SolvolorContentFragmentBase
{
	private static final String KEY_THIS_PAGE_ID = "KEY_THIS_PAGE_ID";
	/**
	 * This field is static, so every instance renders whichever list was passed to the most recent
	 * newInstance call.
	 */
	static SolvolorFeed.List         LIST_FEED;
	/**
	 * Takes the first hours:minutes run in a stamp. For example, "Sat 18:30:00" yields "18:30".
	 */
	final static Pattern reTopicsTime = Pattern.compile("(\\d+:\\d+)");
	NotificationBadgeView badgeView;
	LinearLayout      llTopics;
	ImageView         button_TopicBack;
	LinearLayout      linear_ScrollView;
	private CompositeDisposable compositeDisposable;

	/**
	 * Only the screen id goes into the arguments, so getCurrentTDScreenId still works after
	 * recreation. The list is kept in LIST_FEED instead.
	 */
	public static V6FragmentProgramTopic newInstance(SolvolorFeed.List list, String screenId)
	{
		final Bundle bundle = new Bundle();
		final V6FragmentProgramTopic f = new V6FragmentProgramTopic();
		bundle.putString(KEY_THIS_PAGE_ID, screenId);
		f.setArguments(bundle);
		LIST_FEED = list;
		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.v6_frag_program_topic, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// onPause clears this and onResume subscribes again, so the badge listener is only active
		// while the fragment is resumed.
		compositeDisposable = new CompositeDisposable();

		llTopics = view.findViewById(R.id.llTopics);
		button_TopicBack = view.findViewById(R.id.button_TopicBack);
		linear_ScrollView = view.findViewById(R.id.linear_scrollView);
		badgeView = view.findViewById(R.id.badge_view);

		button_TopicBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
				if (getActivity() == null) return;

				getActivity().onBackPressed();
			}
		});
		badgeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
				TreasureDataManager.getInstance().sendClickEvent(
						env.act.solvolor,
						"bell_notice",
						getCurrentTDScreenId(),
						"G-7-0",
						new HashMap<String, Object>()
				);

				env.act.addFragment(V6FragmentInformationList.create());
			}
		});

		// This is paired with showPlayer in onDestroy.
		V6MinimizePlayer.getInstance().hidePlayer();
		updateTopic();
		updateUnreadInfoNum();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		setupRxBus();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		compositeDisposable.clear();
	}

	void updateTopic()
	{
		// Rows are rebuilt from scratch each time; without this, every call would append another
		// copy of the list.
		llTopics.removeAllViews();
		if (LIST_FEED == null) return;
		for (SolvolorFeed f : LIST_FEED)
		{
			final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				env.dp2px_int(0.5f)
			);
			final View view = new View(env.act);
			view.setLayoutParams(p);
			view.setBackgroundColor(Color.LTGRAY);

			final View v = env.getLayoutInflater().inflate(R.layout.v6_lv_topics, llTopics, false);
			llTopics.addView(v);
			bindView(v, f);
		}
	}

	@Override
	public void onDestroy()
	{
		V6MinimizePlayer.getInstance().showPlayer();
		super.onDestroy();
	}

	/**
	 * Each row captures its own href, so a tap opens that item's link.
	 */
	void bindView(View convertView, final SolvolorFeed v)
	{
		final String url = v.href;
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clicked)
			{
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{clicked});
				env.act.open_browser(url);
			}
		});

		final TextView tvTime = convertView.findViewById(R.id.tvTime);
		final TextView tvTitle = convertView.findViewById(R.id.tvTitle);

		tvTitle.setText(v.desc);
		tvTime.setVisibility(View.GONE);

		// A null stamp, or one with no hours:minutes match, leaves the time text empty.
		if (v.stamp == null) tvTime.setText("");
		else
		{
			final Matcher m = reTopicsTime.matcher(v.stamp);
			if (m.find()) tvTime.setText(m.group(1));
			else tvTime.setText("");
		}
	}

	/**
	 * Refreshes the badge count whenever the read-information list changes. Errors are only
	 * printed and do not reach the caller.
	 */
	private void setupRxBus() {
		Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
				.subscribe(event -> updateUnreadInfoNum(), Throwable::printStackTrace);

		compositeDisposable.add(disposable);
	}

	private void updateUnreadInfoNum() {
		final int unreadNum = RealmOperation.getUnreadInformationNum();

		badgeView.setCount(unreadNum);
	}

	@Override
	public String getCurrentTDScreenId() {
		// This requires the arguments set by newInstance.
		return getArguments().getString(KEY_THIS_PAGE_ID);
	}
}
