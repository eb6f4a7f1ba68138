package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.galdenia.view.FlickLinearLayout;
import jp.solvolor.player.R;
import jp.solvolor.player.view.ProgramDetailScrollView;

/**
 * Holds the views of the v6_frag_detail_program layout that its callers use. Each field is
 * assigned once, by the generated subclass, from the mapped view array; views arrive sorted by
 * field name.
 */
public abstract class V6FragDetailProgramBinding extends ViewDataBinding {
  /**
   * Typed as plain View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View bufferIndicatorInner;

  @NonNull
  public final ImageView buttonBanner;

  @NonNull
  public final ImageView ivLeftArrow;

  @NonNull
  public final ImageView ivRightArrow;

  @NonNull
  public final LinearLayout linearBanner;

  @NonNull
  public final LinearLayout linearDetailNextProgram;

  @NonNull
  public final LinearLayout linearDetailRecommend;

  @NonNull
  public final LinearLayout linearNext;

  @NonNull
  public final LinearLayout linearRecommend;

  @NonNull
  public final LinearLayout linearRecommendPremium;

  @NonNull
  public final FlickLinearLayout llFlicker;

  @NonNull
  public final LinearLayout llScrollInner;

  @NonNull
  public final LinearLayout newsContainer;

  @NonNull
  public final RecyclerView newsRecycler;

  /**
   * A nested binding, not a view: the header's own views are reached through it, and the subclass
   * handles it as local field 0 so that its invalidation, pending state and rebinds follow this
   * binding's.
   */
  @NonNull
  public final LayoutProgramDetailHeaderBinding programDetailHeader;

  /**
   * Typed to the app's ProgramDetailScrollView, so callers can use that class's own methods
   * without a cast.
   */
  @NonNull
  public final ProgramDetailScrollView scrollView;

  @NonNull
  public final TextView textViewNext;

  @NonNull
  public final TextView textViewRecommend;

  /**
   * The eighteen arguments follow field-name order, which is also slot order in the subclass:
   * bufferIndicatorInner is slot 1, programDetailHeader slot 15 and textViewRecommend slot 18. The
   * subclass passes a local field count of 1, reserved for the header.
   */
  protected V6FragDetailProgramBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bufferIndicatorInner,
      ImageView buttonBanner,
      ImageView ivLeftArrow,
      ImageView ivRightArrow,
      LinearLayout linearBanner,
      LinearLayout linearDetailNextProgram,
      LinearLayout linearDetailRecommend,
      LinearLayout linearNext,
      LinearLayout linearRecommend,
      LinearLayout linearRecommendPremium,
      FlickLinearLayout llFlicker,
      LinearLayout llScrollInner,
      LinearLayout newsContainer,
      RecyclerView newsRecycler,
      LayoutProgramDetailHeaderBinding programDetailHeader,
      ProgramDetailScrollView scrollView,
      TextView textViewNext,
      TextView textViewRecommend) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bufferIndicatorInner = bufferIndicatorInner;
    this.buttonBanner = buttonBanner;
    this.ivLeftArrow = ivLeftArrow;
    this.ivRightArrow = ivRightArrow;
    this.linearBanner = linearBanner;
    this.linearDetailNextProgram = linearDetailNextProgram;
    this.linearDetailRecommend = linearDetailRecommend;
    this.linearNext = linearNext;
    this.linearRecommend = linearRecommend;
    this.linearRecommendPremium = linearRecommendPremium;
    this.llFlicker = llFlicker;
    this.llScrollInner = llScrollInner;
    this.newsContainer = newsContainer;
    this.newsRecycler = newsRecycler;
    this.programDetailHeader = programDetailHeader;
    this.scrollView = scrollView;
    this.textViewNext = textViewNext;
    this.textViewRecommend = textViewRecommend;
  }

  @NonNull
  public static V6FragDetailProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragDetailProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<V6FragDetailProgramBinding>inflateInternal(inflater, R.layout.v6_frag_detail_program, root, attachToRoot, component);
  }

  @NonNull
  public static V6FragDetailProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragDetailProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the root is returned unattached and without
    // parent layout params.
    return ViewDataBinding.<V6FragDetailProgramBinding>inflateInternal(inflater, R.layout.v6_frag_detail_program, null, false, component);
  }

  @NonNull
  public static V6FragDetailProgramBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static V6FragDetailProgramBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup uses this layout's id, so the view should be the root of a v6_frag_detail_program
    // layout.
    return (V6FragDetailProgramBinding)bind(component, view, R.layout.v6_frag_detail_program);
  }
}
