/*
 * Declares typed view references for the fragment_tutorial layout, plus static factories that
 * inflate or bind it. Every inflate and bind variant passes that one layout resource to the
 * data-binding library. The concrete subclass the library builds fills the six final view fields
 * through the protected constructor. Overloads without a component pass the library's default
 * component.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class FragmentTutorialBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnDetail;

  @NonNull
  public final TextView btnDetailText;

  @NonNull
  public final LinearLayout tutorialLiveProgram;

  @NonNull
  public final LinearLayout tutorialPopularProgram;

  @NonNull
  public final LinearLayout tutorialProgramTimeline;

  @NonNull
  public final LinearLayout tutorialSearch;

  /**
   * Receives views already located by the subclass; the fields are final, so they stay fixed for
   * the binding's lifetime and must match the inflated layout.
   */
  protected FragmentTutorialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnDetail, TextView btnDetailText, LinearLayout tutorialLiveProgram,
      LinearLayout tutorialPopularProgram, LinearLayout tutorialProgramTimeline,
      LinearLayout tutorialSearch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDetail = btnDetail;
    this.btnDetailText = btnDetailText;
    this.tutorialLiveProgram = tutorialLiveProgram;
    this.tutorialPopularProgram = tutorialPopularProgram;
    this.tutorialProgramTimeline = tutorialProgramTimeline;
    this.tutorialSearch = tutorialSearch;
  }

  /**
   * Delegates to the four-argument overload with the default component, so both paths inflate the
   * same resource.
   */
  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTutorialBinding>inflateInternal(inflater, R.layout.fragment_tutorial, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return ViewDataBinding.<FragmentTutorialBinding>inflateInternal(inflater, R.layout.fragment_tutorial, null, false, component);
  }

  public static FragmentTutorialBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTutorialBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view tree of this layout, casting the library's generic result to
    // this type.
    return (FragmentTutorialBinding)bind(component, view, R.layout.fragment_tutorial);
  }
}
