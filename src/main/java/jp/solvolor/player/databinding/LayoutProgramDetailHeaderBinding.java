/*
 * Gives typed access to the thirty-nine named views of the program detail header layout: buttons,
 * images, texts and the containers that group them. As in the other bindings here, each inflate or
 * bind overload without a component argument fills in DataBindingUtil.getDefaultComponent(). It
 * then forwards to the overload that takes one, which calls ViewDataBinding to inflate
 * R.layout.layout_program_detail_header or to wrap an existing tree. The fields are final and set
 * once by the protected constructor, so a binding always points at the views of the tree it was
 * made from.
 */
package jp.solvolor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public abstract class LayoutProgramDetailHeaderBinding extends ViewDataBinding {
  /**
   * btnMyList and btnShare are Buttons, while btnPlay below is an ImageButton. Changing a view's
   * type in the layout means changing both the field and the constructor parameter type here.
   */
  @NonNull
  public final Button btnMyList;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView buttonTopic;

  @NonNull
  public final ImageView icProgramSong;

  @NonNull
  public final ImageView icProgramSongGoods;

  @NonNull
  public final ImageView icProgramSongTicket;

  @NonNull
  public final ImageView ivProgram;

  @NonNull
  public final ImageView ivStation;

  @NonNull
  public final FrameLayout ivStationContainer;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout playLimitContainer;

  @NonNull
  public final LinearLayout programButtonContainer;

  @NonNull
  public final LinearLayout programDetailContainer;

  @NonNull
  public final FrameLayout programImageContainer;

  @NonNull
  public final ConstraintLayout programInfoContainer;

  @NonNull
  public final TextView programSongArtist;

  @NonNull
  public final ConstraintLayout programSongButtonContainer;

  @NonNull
  public final LinearLayout programSongContainer;

  @NonNull
  public final ImageView programSongImage;

  @NonNull
  public final LinearLayout programSongInfoContainer;

  @NonNull
  public final TextView programSongLabel;

  @NonNull
  public final LinearLayout programSongListButtonContainer;

  @NonNull
  public final ConstraintLayout programSongPurchaseIconContainer;

  @NonNull
  public final TextView programSongTitle;

  @NonNull
  public final TextView programTag;

  @NonNull
  public final LinearLayout programTextContainer;

  @NonNull
  public final LinearLayout stationImageContainer;

  @NonNull
  public final TextView textTimefreeVailable;

  @NonNull
  public final TextView textViewCast;

  @NonNull
  public final TextView textViewInfo;

  @NonNull
  public final LinearLayout toggleShowTags;

  @NonNull
  public final TextView tvCollapseTags;

  @NonNull
  public final TextView tvExpandTags;

  @NonNull
  public final TextView tvGenrePersonality;

  @NonNull
  public final TextView tvGenreProgram;

  @NonNull
  public final TextView tvProgramTitle;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final LinearLayout viewGenreContainer;

  /**
   * Parameters come in field-name order, not layout order, and each one is stored as is. A
   * subclass must pass each view into the matching position: two views of the same type in swapped
   * positions would compile and silently land in each other's fields.
   */
  protected LayoutProgramDetailHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnMyList, ImageButton btnPlay, Button btnShare,
      TextView buttonTopic, ImageView icProgramSong, ImageView icProgramSongGoods,
      ImageView icProgramSongTicket, ImageView ivProgram, ImageView ivStation,
      FrameLayout ivStationContainer, LinearLayout linearLayout2, LinearLayout playLimitContainer,
      LinearLayout programButtonContainer, LinearLayout programDetailContainer,
      FrameLayout programImageContainer, ConstraintLayout programInfoContainer,
      TextView programSongArtist, ConstraintLayout programSongButtonContainer,
      LinearLayout programSongContainer, ImageView programSongImage,
      LinearLayout programSongInfoContainer, TextView programSongLabel,
      LinearLayout programSongListButtonContainer,
      ConstraintLayout programSongPurchaseIconContainer, TextView programSongTitle,
      TextView programTag, LinearLayout programTextContainer, LinearLayout stationImageContainer,
      TextView textTimefreeVailable, TextView textViewCast, TextView textViewInfo,
      LinearLayout toggleShowTags, TextView tvCollapseTags, TextView tvExpandTags,
      TextView tvGenrePersonality, TextView tvGenreProgram, TextView tvProgramTitle,
      TextView tvTime, LinearLayout viewGenreContainer) {
    // _localFieldCount tells ViewDataBinding how many observed fields the subclass will register.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMyList = btnMyList;
    this.btnPlay = btnPlay;
    this.btnShare = btnShare;
    this.buttonTopic = buttonTopic;
    this.icProgramSong = icProgramSong;
    this.icProgramSongGoods = icProgramSongGoods;
    this.icProgramSongTicket = icProgramSongTicket;
    this.ivProgram = ivProgram;
    this.ivStation = ivStation;
    this.ivStationContainer = ivStationContainer;
    this.linearLayout2 = linearLayout2;
    this.playLimitContainer = playLimitContainer;
    this.programButtonContainer = programButtonContainer;
    this.programDetailContainer = programDetailContainer;
    this.programImageContainer = programImageContainer;
    this.programInfoContainer = programInfoContainer;
    this.programSongArtist = programSongArtist;
    this.programSongButtonContainer = programSongButtonContainer;
    this.programSongContainer = programSongContainer;
    this.programSongImage = programSongImage;
    this.programSongInfoContainer = programSongInfoContainer;
    this.programSongLabel = programSongLabel;
    this.programSongListButtonContainer = programSongListButtonContainer;
    this.programSongPurchaseIconContainer = programSongPurchaseIconContainer;
    this.programSongTitle = programSongTitle;
    this.programTag = programTag;
    this.programTextContainer = programTextContainer;
    this.stationImageContainer = stationImageContainer;
    this.textTimefreeVailable = textTimefreeVailable;
    this.textViewCast = textViewCast;
    this.textViewInfo = textViewInfo;
    this.toggleShowTags = toggleShowTags;
    this.tvCollapseTags = tvCollapseTags;
    this.tvExpandTags = tvExpandTags;
    this.tvGenrePersonality = tvGenrePersonality;
    this.tvGenreProgram = tvGenreProgram;
    this.tvProgramTitle = tvProgramTitle;
    this.tvTime = tvTime;
    this.viewGenreContainer = viewGenreContainer;
  }

  @NonNull
  public static LayoutProgramDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers need not supply one; the result is the same as calling
    // the four-argument form with DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the header is added to root at once. With false, root only lends
    // layout parameters, and the caller attaches the returned root view later.
    return ViewDataBinding.<LayoutProgramDetailHeaderBinding>inflateInternal(inflater, R.layout.layout_program_detail_header, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutProgramDetailHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument form, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutProgramDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root, LayoutInflater creates no layout parameters for the header's root, so its
    // layout_width and layout_height attributes are not applied; the container it is later added
    // to supplies default ones.
    return ViewDataBinding.<LayoutProgramDetailHeaderBinding>inflateInternal(inflater, R.layout.layout_program_detail_header, null, false, component);
  }

  public static LayoutProgramDetailHeaderBinding bind(@NonNull View view) {
    // Wraps a header tree that already exists, such as one placed by an include, instead of
    // inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutProgramDetailHeaderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the ViewDataBinding returned for layout_program_detail_header to this type; the
    // component is passed through unchanged.
    return (LayoutProgramDetailHeaderBinding)bind(component, view, R.layout.layout_program_detail_header);
  }
}
