/*
 * Gives typed access to four views of the fragment_user_profile layout: the birthMonth EditText,
 * the genderGroup RadioGroup, and the doneButton and saveButton text views. The inflate overloads
 * create a new tree from the layout, while bind wraps one that is already inflated. In both cases
 * the Data Binding base class constructs the concrete subclass, which supplies the views to the
 * protected constructor. Callers then read these public fields directly.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

/**
 * Holds the views of the fragment_user_profile layout that its callers use. Each field is assigned
 * once, by the generated subclass, from the mapped view array; views arrive sorted by field name.
 */
public abstract class FragmentUserProfileBinding extends ViewDataBinding {
  /**
   * Because this is typed as EditText, callers can read and edit its text without a cast. The
   * layout view with this id must be an EditText.
   */
  @NonNull
  public final EditText birthMonth;

  @NonNull
  public final TextView doneButton;

  /**
   * This is a RadioGroup rather than a TextView, and the subclass casts its slot to that type.
   * Changing the widget type in the layout means changing this field as well.
   */
  @NonNull
  public final RadioGroup genderGroup;

  @NonNull
  public final TextView saveButton;

  /**
   * Parameters follow slot order 1 to 4 in the subclass. The two TextView parameters could be
   * swapped without a compile error.
   */
  protected FragmentUserProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText birthMonth,
      TextView doneButton,
      RadioGroup genderGroup,
      TextView saveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.birthMonth = birthMonth;
    this.doneButton = doneButton;
    this.genderGroup = genderGroup;
    this.saveButton = saveButton;
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. root and attachToRoot behave as they do in
    // LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_user_profile; the layout id selects which binding the library
    // returns.
    return ViewDataBinding.<FragmentUserProfileBinding>inflateInternal(inflater, R.layout.fragment_user_profile, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller must add the returned root
    // itself.
    return ViewDataBinding.<FragmentUserProfileBinding>inflateInternal(inflater, R.layout.fragment_user_profile, null, false, component);
  }

  @NonNull
  public static FragmentUserProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only for a view that was inflated from fragment_user_profile.
    return (FragmentUserProfileBinding)bind(component, view, R.layout.fragment_user_profile);
  }
}
