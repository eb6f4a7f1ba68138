/*
 * A horizontal RecyclerView that works as a tab strip following an InfiniteViewPager. setUp
 * connects the pager, the TabAdapter and a page-change listener. From then on, pager scroll
 * callbacks call scrollToTab, which finds a visible tab congruent to the page modulo getCountReal,
 * computes an offset that keeps it near the centre, and tells the adapter which position is
 * current. A second listener follows drags of the strip itself and rebuilds, around whichever tab
 * sits at the centre, the set of positions that share the indicator's remainder. setUp must run
 * before any scroll, because these paths dereference mViewPager and mAdapter.
 */
package jp.solvolor.player.pager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashSet;

import jp.solvolor.player.R;

public class TabLayout extends RecyclerView {

  /**
   * Half-width of the window scanned by setCurrentCenterItem, so up to 40 positions are tested
   * around the centre. It also sizes the set's initial capacity.
   */
  private final int DEFAULT_DRAW_INDICATOR_COUNT = 20; // インジケータを描画する個数
  /**
   * Adapter positions congruent to mIndicatorPosition modulo the real count. The set is cleared
   * and refilled on every setCurrentCenterItem call.
   */
  private final LinkedHashSet<Integer> indicatorPositions =
      new LinkedHashSet<>(DEFAULT_DRAW_INDICATOR_COUNT);

  private RecyclerOnScrollListener mRecyclerOnScrollListener;
  /**
   * mOldPosition and mOldScrollOffset remember the last requested scroll so identical requests are
   * skipped. mScrollState holds the pager's latest scroll state.
   */
  private int mOldPosition, mIndicatorPosition, mOldScrollOffset, mScrollState;

  private TabAdapter mAdapter;
  private InfiniteViewPager mViewPager; // -- InfinitePagerAdapterを持つページャーに限定

  public TabLayout(Context context) {
    this(context, null);
  }

  public TabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TabLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // The scrollable flag is captured by the anonymous layout manager, so it is fixed for the life
    // of this view.
    setWillNotDraw(true);
    TypedArray a =
        context.obtainStyledAttributes(
            attrs, R.styleable.RecyclerTabLayout, defStyle, R.style.RecyclerTabLayout);
    boolean isScrollable;
    try {
      // When rtl_scrollEnabled is absent the strip is user-scrollable.
      isScrollable = a.getBoolean(R.styleable.RecyclerTabLayout_rtl_scrollEnabled, true);
    } finally {
      a.recycle();
    }
    initLayoutManager(isScrollable);

    if (mRecyclerOnScrollListener != null) {
      removeOnScrollListener(mRecyclerOnScrollListener);
      mRecyclerOnScrollListener = null;
    }
    // The listener is registered here, and again in onAttachedToWindow only after a detach has
    // removed it. This keeps exactly one instance attached.
    mRecyclerOnScrollListener = new RecyclerOnScrollListener();
    addOnScrollListener(mRecyclerOnScrollListener);
  }

  private LinearLayoutManager getLinearLayoutManager() {
    return (LinearLayoutManager) getLayoutManager();
  }

  private void initLayoutManager(final boolean isScrollable) {
    LinearLayoutManager layoutManager =
        new LinearLayoutManager(getContext()) {
          @Override
          public boolean canScrollHorizontally() {
            return isScrollable;
          }
        };
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    setLayoutManager(layoutManager);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mRecyclerOnScrollListener == null) {
      mRecyclerOnScrollListener = new RecyclerOnScrollListener();
      addOnScrollListener(mRecyclerOnScrollListener);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (mRecyclerOnScrollListener != null) {
      removeOnScrollListener(mRecyclerOnScrollListener);
      mRecyclerOnScrollListener = null;
    }
    super.onDetachedFromWindow();
  }

  public void setUp(InfiniteViewPager viewPager, TabAdapter adapter) {
    mAdapter = adapter;
    mViewPager = viewPager;
    mViewPager.addOnPageChangeListener(new OnPageChangeListener());
    setAdapter(adapter);
    // The order matters: mViewPager and mAdapter must both be assigned before scrollToTab, which
    // reads both, so the strip starts on the pager's current page.
    scrollToTab(mViewPager.getCurrentItem());
  }

  public void setCurrentItem(int item, boolean animation) {
    if (mViewPager != null) {
      mViewPager.setCurrentItem(item, animation);
      // This reads the pager's reported current item instead of the argument, so the tabs follow
      // whatever position the pager actually holds.
      this.scrollToTab(mViewPager.getCurrentItem());
    } else {
      scrollToTab(item);
    }
  }

  // -- インジケータを描画する目印の設定
  private void setCurrentCenterItem(int center) {

    // Clearing first means positions from a previous centre never survive. If the pager has no
    // adapter, the set stays empty.
    indicatorPositions.clear();
    InfinitePagerAdapter infinitePagerAdapter =
        (InfinitePagerAdapter) mViewPager.getAdapter(); // Solvolorでは無限ページャーのみ使用可
    if (infinitePagerAdapter == null) {
      return;
    }
    int realcount = infinitePagerAdapter.getCountReal();
    // The loop scans center-20 up to center+19. For example, with center 50, mIndicatorPosition 3
    // and realcount 7, it adds 31, 38, 45, 52, 59 and 66. Java's % on negative differences still
    // gives 0 only for exact multiples, so the test is a plain congruence check. It requires
    // realcount above zero, or the modulo throws ArithmeticException.
    for (int index = center - (DEFAULT_DRAW_INDICATOR_COUNT);
        index < center + DEFAULT_DRAW_INDICATOR_COUNT;
        index++) {
      if ((index - mIndicatorPosition) % realcount == 0) {
        indicatorPositions.add(index);
      }
    }
    invalidate();
  }

  // -- タブの状態を現在のものに更新
  private void scrollToTab(int tabPosition) {
    // A zero offset means the tab is centred with no pending page movement. The adapter is then
    // forced to the new position and rebound.
    scrollToTab(tabPosition, 0f);
    mAdapter.setCurrentPosition(tabPosition);
    mAdapter.notifyDataSetChanged();
  }

  // 現在のポジションとページのスクロール割合に合わせてタブをスクロール
  private void scrollToTab(int tabPosition, float positionOffset) {
    final View selectedChild = findSelectedView(tabPosition);
    final LinearLayoutManager layoutManager = getLinearLayoutManager();

    int nextWidth = 0;
    int scrollOffset = 0;
    // When the selected tab is on screen, the next tab's width lets the offset interpolate between
    // the two tabs' centred positions. If the next tab is not laid out, nextWidth stays 0 and no
    // interpolation happens.
    if (selectedChild != null) {
      View nextChild = layoutManager.findViewByPosition(tabPosition + 1);
      final int selectedWidth = selectedChild.getMeasuredWidth();
      if (nextChild != null) {
        nextWidth = nextChild.getMeasuredWidth();
      }
      scrollOffset = calculateScrollOffset(tabPosition, positionOffset, selectedWidth, nextWidth);
    } else if (layoutManager.getChildCount() > 0) {
      final View tabView = layoutManager.getChildAt(0);
      final int selectedWidth = tabView.getWidth();
      // When no visible tab matches, the first child's width stands in for the tab width. The
      // offset is then centred and shifted left by the page fraction. For example, a width of
      // 1000, a child of 200 and a fraction of 0.5 give -100 + 400 = 300.
      scrollOffset =
          ((int) (-selectedWidth * positionOffset)
              + (int) ((getMeasuredWidth() - selectedWidth) / 2f));
    }
    updateCurrentIndicatorPosition(tabPosition);
    mIndicatorPosition = tabPosition;
    setCurrentCenterItem(mIndicatorPosition);
    stopScroll();

    // Skipping unchanged requests avoids a fresh layout pass on every pager callback that lands on
    // the same spot.
    if (tabPosition != mOldPosition || scrollOffset != mOldScrollOffset) {
      layoutManager.scrollToPositionWithOffset(tabPosition, scrollOffset);
    }
    mOldPosition = tabPosition;
    mOldScrollOffset = scrollOffset;
  }

  private View findSelectedView(int tabPosition) {
    InfinitePagerAdapter infinitePagerAdapter =
        (InfinitePagerAdapter) mViewPager.getAdapter(); // Solvolorでは無限ページャーのみ使用可
    if (infinitePagerAdapter == null) {
      return null;
    }
    final LinearLayoutManager layoutManager = getLinearLayoutManager();
    int viewposition =
        layoutManager.findFirstVisibleItemPosition(); // 画面に表示されている最初のView
    int lastviewposition =
        layoutManager.findLastVisibleItemPosition(); // 画面に表示されている最後のView
    int realcount = infinitePagerAdapter.getCountReal();
    // Scans the visible range from left to right and returns the first tab congruent to
    // tabPosition. If the copy of the tab is not on screen, it returns null.
    while (viewposition <= lastviewposition) {
      if ((viewposition - tabPosition) % realcount == 0) {
        return layoutManager.findViewByPosition(viewposition);
      }
      viewposition++;
    }
    return null;
  }

  // 現在のViewの（ほぼ）中央にくるスクロールOffSetを計算
  private int calculateScrollOffset(
      int tabPosition, float positionOffset, int selectedWidth, int nextWidth) {
    final int widgetWidth = getMeasuredWidth();
    final float screenCenter = widgetWidth / 2f;
    final float selectedWidthHalf = selectedWidth / 2f;
    // Position 0 is pinned to the left edge; every other tab has its left edge placed so the tab
    // is centred.
    final float leftMargin = tabPosition == 0 ? 0 : screenCenter - selectedWidthHalf;
    int result = (int) (leftMargin);
    if (nextWidth > 0) {
      final float nextWidthHalf = nextWidth / 2f;

      // targetMargin is how far the strip must slide so that the next tab ends up centred. For
      // example, with width 1000, selected 200, next 300 and fraction 0.5: leftMargin is 400,
      // targetMargin is 600 - 350 = 250, and the result is 400 - 125 = 275. At fraction 1 the
      // result would be 150, which centres the next tab.
      final float rightMarginDiff = screenCenter - nextWidthHalf;
      final float rightMarginNext = selectedWidth + leftMargin;
      final float targetMargin = rightMarginNext - rightMarginDiff;
      result = (int) (result - (targetMargin * positionOffset));
    }
    return result;
  }

  private void updateCurrentIndicatorPosition(int tabPosition) {
    if (mAdapter == null) return;
    // Negative positions and the position already current are ignored, so the adapter is rebound
    // only on a real change.
    if (tabPosition >= 0 && tabPosition != mAdapter.getCurrentPosition()) {
      mAdapter.setCurrentPosition(tabPosition);
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * スクロール量に応じてインジケータを描画する目印を更新
   */
  private class RecyclerOnScrollListener extends OnScrollListener {
    /**
     * mDx holds the horizontal travel since the last refresh. Its sign records the direction the
     * strip moved.
     */
    private int mDx;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      mDx += dx;
      // During a long fling, the centre set is refreshed after every 3000 px of travel in either
      // direction, so it keeps up before the scroll stops.
      if (mDx > 3000) {
        refreshCenterTabForRightScroll();
        mDx = 0;
      } else if (mDx < -3000) {
        refreshCenterTabForLeftScroll();
        mDx = 0;
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        // When the strip comes to rest, the direction of the last travel chooses the scan. If
        // there was no net travel (mDx == 0), the left-scroll scan is used.
        if (mDx > 0) {
          refreshCenterTabForRightScroll();
        } else {
          refreshCenterTabForLeftScroll();
        }
        mDx = 0;
      }
    }

    void refreshCenterTabForRightScroll() {
      final LinearLayoutManager layoutManager = getLinearLayoutManager();
      int viewposition = layoutManager.findFirstVisibleItemPosition();
      int lastviewposition = layoutManager.findLastVisibleItemPosition();
      int screencenter = TabLayout.this.getWidth() / 2;
      while (viewposition <= lastviewposition) {
        View view = layoutManager.findViewByPosition(viewposition);
        if (view == null) {
          viewposition++;
          continue;
        }
        int left = view.getLeft();
        int width = view.getWidth();
        // Picks the first visible tab whose right edge reaches the centre, that is, the tab
        // covering the centre when scanning from the left.
        if ((left + width) >= screencenter) {
          setCurrentCenterItem(viewposition);
          break;
        }
        viewposition++;
      }
    }

    void refreshCenterTabForLeftScroll() {
      final LinearLayoutManager layoutManager = getLinearLayoutManager();
      int viewposition = layoutManager.findFirstVisibleItemPosition();
      int lastviewposition = layoutManager.findLastVisibleItemPosition();
      int screencenter = TabLayout.this.getWidth() / 2;
      while (lastviewposition >= viewposition) {
        View view = layoutManager.findViewByPosition(lastviewposition);
        if (view == null) {
          lastviewposition--;
          continue;
        }
        int left = (view.getLeft());
        // Picks the last visible tab whose left edge is at or before the centre, which is the same
        // centre tab found by scanning from the right.
        if (left <= screencenter) {
          setCurrentCenterItem(lastviewposition);
          break;
        }
        lastviewposition--;
      }
    }
  }

  private class OnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int
                                   position, float positionOffset, int positionOffsetPixels) {
      // Fires continuously during a page swipe, so the strip slides in step with the page
      // fraction.
      scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      mScrollState = state;
    }

    @Override
    public void onPageSelected(int position) {
      // Only an idle pager is handled here, such as a jump without animation. During a swipe,
      // onPageScrolled already moves the tabs.
      if (mScrollState == ViewPager.SCROLL_STATE_IDLE
          && mIndicatorPosition != position) {
        scrollToTab(position);
      }
    }
  }
}
