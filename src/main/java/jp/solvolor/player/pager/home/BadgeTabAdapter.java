/*
 * A TabAdapter whose tabs can show either a count badge or a "new" badge, chosen by matching each
 * tab's title text. The topics and city-info count badges depend on flags: one is read from
 * preferences, the other from whether any unread SoundUD data exists, and both can be replaced
 * through setters. The genre "new" badge lasts until the genre tab has been current once or a
 * fixed deadline has passed, and either event is stored in preferences. Tab taps are split into a
 * reselect notification and a normal selection.
 */
package jp.solvolor.player.pager.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;
import jp.solvolor.player.pager.InfinitePagerAdapter;
import jp.solvolor.player.pager.TabAdapter;
import jp.solvolor.soundud.SoundUDManager;

public class BadgeTabAdapter extends TabAdapter {

  private SolvolorFragmentEnv env;
  private boolean isShowTopicsBadge;
  private boolean isShowCityInfoBadge;

  public BadgeTabAdapter(
      SolvolorFragmentEnv env, InfinitePagerAdapter mAdapterMainPager, OnBadgeTabSelected listener) {
    super(mAdapterMainPager, listener);
    this.env = env;
    isShowTopicsBadge =
        env.getSolvolor().pref().getBoolean("is_show_topic_badge", false);
    // The city-info badge is shown when at least one unread received item exists when the adapter
    // is constructed.
    isShowCityInfoBadge =
        env.act
                .soundudManager
                .getReceivedData(SoundUDManager.ReadTypeEnum.Unread)
                .size()
            > 0;
  }

  @Override
  public TabAdapter.TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = createView(R.layout.tab_view_holder, parent);
    return new BadgeTabViewHolder(view);
  }

  /**
   * The setters only store the flag. A tab reflects it the next time its holder's update runs.
   */
  public void setShowTopicsBadge(Boolean isShowTopicsBadge) {
    this.isShowTopicsBadge = isShowTopicsBadge;
  }

  public void setShowCityInfoBadge(Boolean isShowCityInfoBadge) {
    this.isShowCityInfoBadge = isShowCityInfoBadge;
  }

  class BadgeTabViewHolder extends TextTabViewHolder {
    private TextView badgeCount, badgeNew; // 未読件数

    BadgeTabViewHolder(View itemView) {
      super(itemView);
      badgeCount = itemView.findViewById(R.id.tab_badge_count);
      badgeNew = itemView.findViewById(R.id.tab_badge_new);
    }

    @Override
    public void update(String title, String ruby, boolean isSelected) {
      super.update(title, ruby, isSelected);
      // Both badges are hidden first because recycled holders may still show a badge left over
      // from another tab.
      badgeCount.setVisibility(View.GONE);
      badgeNew.setVisibility(View.GONE);
      boolean isTopics = title.equals("トピックス");
      boolean isCityInfo = title.equals("街の情報");
      boolean isGenre = title.equals("ジャンル");
      // Count badges take precedence. The genre "new" badge is considered only when no count badge
      // applies, and unselected tabs draw either badge at half opacity.
      if ((isShowTopicsBadge && isTopics) || (isShowCityInfoBadge && isCityInfo)) {
        badgeCount.setVisibility(View.VISIBLE);
        badgeCount.setAlpha(isSelected ? 1f : 0.5f);
      } else if (isGenre && !isExpiredGenreBadge()) {
        badgeNew.setVisibility(View.VISIBLE);
        badgeNew.setAlpha(isSelected ? 1f : 0.5f);
      }
    }

    @Override
    protected void onClick(int position, int realCount) {
      int selectedPosition = calculateSelectedPosition(position, realCount);
      // Tapping the tab that is already current raises onSameTabSelected with its title. The cast
      // holds when mListener is the OnBadgeTabSelected that the constructor receives.
      if (isSameTab(position, realCount)) {
        ((OnBadgeTabSelected) mListener).onSameTabSelected(getTitle());
      } else {
        mListener.onTabSelected(selectedPosition, true);
      }
    }
  }

  /**
   * Reports expiry, and it also persists the expiry as a side effect. Because update calls it for
   * the genre tab, the flag is written as soon as the genre position is current or the deadline
   * has passed. Once set, the first check short-circuits every later call.
   */
  private boolean isExpiredGenreBadge() {
    //一度ジャンルにいっている場合、有効期限に関わらず期限切れ
    if (env.getSolvolor()
            .pref()
            .getBoolean("is_expired_genre_badge", false))
      return true;
    if (getPageTitle(getCurrentPosition()).equals("ジャンル")) {
      env.getSolvolor()
          .pref()
          .edit()
          .putBoolean("is_expired_genre_badge", true)
          .commit();
      return true;
    }

    //一度ジャンルにきていなければ、まず日付を見る
    Calendar calendar = Calendar.getInstance();
    // The deadline uses the device's default time zone. MILLISECOND is left unset, so it keeps the
    // value from getInstance.
    calendar.set(Calendar.YEAR, 2020);
    calendar.set(Calendar.MONTH, Calendar.DECEMBER);
    calendar.set(Calendar.DATE, 31);
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    if (calendar.getTimeInMillis() < new Date().getTime()) {
      env.getSolvolor()
          .pref()
          .edit()
          .putBoolean("is_expired_genre_badge", true)
          .commit();
      return true;
    }
    return false;
  }

  //同じタブが再度選択されたときの通知を追加したリスナー
  public interface OnBadgeTabSelected extends OnTabSelected {
    void onSameTabSelected(String title);
  }
}
