/*
 * Maps Android layout resource ids to the data-binding classes built for them, for 57 layouts.
 * INTERNAL_LAYOUT_ID_LOOKUP turns an R.layout id into a dense internal id from 1 to 57.
 * getDataBinder then sends that id to one of two switch methods, where the matching case checks
 * the root view's tag and constructs the matching BindingImpl. getLayoutId goes the other way,
 * from a tag string back to an R.layout id, through a second table that must list the same tags
 * the switches compare. All tables are static, are filled during class initialization and are
 * afterwards only read by the shown code.
 */
package jp.solvolor.player;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.player.databinding.CustomToolbarBindingImpl;
import jp.solvolor.player.databinding.DialogOnAirSongBindingImpl;
import jp.solvolor.player.databinding.DialogProgramInfoBindingImpl;
import jp.solvolor.player.databinding.DialogReasonForLocationPermissionBindingImpl;
import jp.solvolor.player.databinding.FragGenreProgramBindingImpl;
import jp.solvolor.player.databinding.FragmentAppFeatureBindingImpl;
import jp.solvolor.player.databinding.FragmentAppFeaturePageBindingImpl;
import jp.solvolor.player.databinding.FragmentAreafreeBillingBottomSheetBindingImpl;
import jp.solvolor.player.databinding.FragmentAreafreeRequireBottomSheetBindingImpl;
import jp.solvolor.player.databinding.FragmentBillingCompleteBottomSheetBindingImpl;
import jp.solvolor.player.databinding.FragmentBluetoothPermissionReasonBindingImpl;
import jp.solvolor.player.databinding.FragmentGenreRegisterBindingImpl;
import jp.solvolor.player.databinding.FragmentGenreRegisterResultBindingImpl;
import jp.solvolor.player.databinding.FragmentGenreSearchBindingImpl;
import jp.solvolor.player.databinding.FragmentHistoryBindingImpl;
import jp.solvolor.player.databinding.FragmentHistoryBottomSheetBindingImpl;
import jp.solvolor.player.databinding.FragmentInitTermBindingImpl;
import jp.solvolor.player.databinding.FragmentLocationPermissionReasonBindingImpl;
import jp.solvolor.player.databinding.FragmentMemberInfoBindingImpl;
import jp.solvolor.player.databinding.FragmentMyPageBindingImpl;
import jp.solvolor.player.databinding.FragmentPasswordChangeCompletionDialogBindingImpl;
import jp.solvolor.player.databinding.FragmentPromptLoginDialogBindingImpl;
import jp.solvolor.player.databinding.FragmentRegistrationCompleteDialogBindingImpl;
import jp.solvolor.player.databinding.FragmentSelectPlanBindingImpl;
import jp.solvolor.player.databinding.FragmentStreamSettingBindingImpl;
import jp.solvolor.player.databinding.FragmentTutorialBindingImpl;
import jp.solvolor.player.databinding.FragmentTutorialTransitionBindingImpl;
import jp.solvolor.player.databinding.FragmentUnpaidBindingImpl;
import jp.solvolor.player.databinding.FragmentUpdateBindingImpl;
import jp.solvolor.player.databinding.FragmentUserProfileBindingImpl;
import jp.solvolor.player.databinding.ItemHomeSolvolorNewsBindingImpl;
import jp.solvolor.player.databinding.ItemHomeSolvolorNewsLoadButtonBindingImpl;
import jp.solvolor.player.databinding.ItemPopularShowMoreDescriptionBindingImpl;
import jp.solvolor.player.databinding.ItemSolvolorNewsBindingImpl;
import jp.solvolor.player.databinding.LayoutFirstViewBindingImpl;
import jp.solvolor.player.databinding.LayoutGenreRegisterBottomBindingImpl;
import jp.solvolor.player.databinding.LayoutGenreResultBindingImpl;
import jp.solvolor.player.databinding.LayoutMyListProgramCellBindingImpl;
import jp.solvolor.player.databinding.LayoutMyListProgramCellDetailBindingImpl;
import jp.solvolor.player.databinding.LayoutNotificationBadgeViewBindingImpl;
import jp.solvolor.player.databinding.LayoutProgramCellBindingImpl;
import jp.solvolor.player.databinding.LayoutProgramCellDetailBindingImpl;
import jp.solvolor.player.databinding.LayoutProgramDetailHeaderBindingImpl;
import jp.solvolor.player.databinding.LayoutSnackbarDeleteHistoryBindingImpl;
import jp.solvolor.player.databinding.LayoutSnsLinkMenuBindingImpl;
import jp.solvolor.player.databinding.LayoutTopicBannerViewBindingImpl;
import jp.solvolor.player.databinding.LayoutTopicViewBindingImpl;
import jp.solvolor.player.databinding.RecommendViewBindingImpl;
import jp.solvolor.player.databinding.V6CustomToolbar2BindingImpl;
import jp.solvolor.player.databinding.V6CustomToolbarBackBindingImpl;
import jp.solvolor.player.databinding.V6CustomToolbarCloseBindingImpl;
import jp.solvolor.player.databinding.V6CustomToolbarOasongBindingImpl;
import jp.solvolor.player.databinding.V6FragDetailProgramBindingImpl;
import jp.solvolor.player.databinding.V6FragOaSongBindingImpl;
import jp.solvolor.player.databinding.V6FragSolvolorNewsBindingImpl;
import jp.solvolor.player.databinding.V6FragStationSelectBindingImpl;
import jp.solvolor.player.databinding.V6LvOaSongBindingImpl;

/**
 * Holds no instance fields, and every table it reads is static, so separate instances behave
 * identically and share the same lookups. The lookup methods return null when this mapper does not
 * know a layout. A known layout whose view has a null or mismatched tag throws instead.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids run without gaps from 1 to 57, in the same order as the switch cases below. Their
   * values decide which dispatch method handles each layout (see getDataBinder). Inserting a
   * layout in the middle renumbers everything after it, and that change has to be matched in
   * INTERNAL_LAYOUT_ID_LOOKUP and in both switches.
   */
  private static final int LAYOUT_CUSTOMTOOLBAR = 1;

  /**
   * Each constant appears as a value put into INTERNAL_LAYOUT_ID_LOOKUP and as a case label, and
   * its value also fixes its bucket. Two constants with the same value would stop the switch from
   * compiling, because Java rejects duplicate case labels.
   */
  private static final int LAYOUT_DIALOGONAIRSONG = 2;

  private static final int LAYOUT_DIALOGPROGRAMINFO = 3;

  private static final int LAYOUT_DIALOGREASONFORLOCATIONPERMISSION = 4;

  private static final int LAYOUT_FRAGGENREPROGRAM = 5;

  private static final int LAYOUT_FRAGMENTAPPFEATURE = 6;

  private static final int LAYOUT_FRAGMENTAPPFEATUREPAGE = 7;

  private static final int LAYOUT_FRAGMENTAREAFREEBILLINGBOTTOMSHEET = 8;

  private static final int LAYOUT_FRAGMENTAREAFREEREQUIREBOTTOMSHEET = 9;

  private static final int LAYOUT_FRAGMENTBILLINGCOMPLETEBOTTOMSHEET = 10;

  private static final int LAYOUT_FRAGMENTBLUETOOTHPERMISSIONREASON = 11;

  private static final int LAYOUT_FRAGMENTGENREREGISTER = 12;

  private static final int LAYOUT_FRAGMENTGENREREGISTERRESULT = 13;

  private static final int LAYOUT_FRAGMENTGENRESEARCH = 14;

  private static final int LAYOUT_FRAGMENTHISTORY = 15;

  private static final int LAYOUT_FRAGMENTHISTORYBOTTOMSHEET = 16;

  private static final int LAYOUT_FRAGMENTINITTERM = 17;

  private static final int LAYOUT_FRAGMENTLOCATIONPERMISSIONREASON = 18;

  private static final int LAYOUT_FRAGMENTMEMBERINFO = 19;

  private static final int LAYOUT_FRAGMENTMYPAGE = 20;

  private static final int LAYOUT_FRAGMENTPASSWORDCHANGECOMPLETIONDIALOG = 21;

  private static final int LAYOUT_FRAGMENTPROMPTLOGINDIALOG = 22;

  private static final int LAYOUT_FRAGMENTREGISTRATIONCOMPLETEDIALOG = 23;

  private static final int LAYOUT_FRAGMENTSELECTPLAN = 24;

  private static final int LAYOUT_FRAGMENTUNPAID = 25;

  private static final int LAYOUT_FRAGMENTUPDATE = 26;

  private static final int LAYOUT_FRAGMENTUSERPROFILE = 27;

  private static final int LAYOUT_ITEMHOMERADIKONEWS = 28;

  private static final int LAYOUT_ITEMHOMERADIKONEWSLOADBUTTON = 29;

  private static final int LAYOUT_ITEMPOPULARSHOWMOREDESCRIPTION = 30;

  private static final int LAYOUT_ITEMRADIKONEWS = 31;

  private static final int LAYOUT_LAYOUTFIRSTVIEW = 32;

  private static final int LAYOUT_LAYOUTGENREREGISTERBOTTOM = 33;

  private static final int LAYOUT_LAYOUTGENRERESULT = 34;

  private static final int LAYOUT_LAYOUTMYLISTPROGRAMCELL = 35;

  private static final int LAYOUT_LAYOUTMYLISTPROGRAMCELLDETAIL = 36;

  private static final int LAYOUT_LAYOUTNOTIFICATIONBADGEVIEW = 37;

  private static final int LAYOUT_LAYOUTPROGRAMCELL = 38;

  private static final int LAYOUT_LAYOUTPROGRAMCELLDETAIL = 39;

  private static final int LAYOUT_LAYOUTPROGRAMDETAILHEADER = 40;

  private static final int LAYOUT_LAYOUTSNACKBARDELETEHISTORY = 41;

  private static final int LAYOUT_LAYOUTSNSLINKMENU = 42;

  private static final int LAYOUT_LAYOUTTOPICBANNERVIEW = 43;

  private static final int LAYOUT_LAYOUTTOPICVIEW = 44;

  private static final int LAYOUT_RECOMMENDVIEW = 45;

  private static final int LAYOUT_V6CUSTOMTOOLBAR2 = 46;

  private static final int LAYOUT_V6CUSTOMTOOLBARBACK = 47;

  private static final int LAYOUT_V6CUSTOMTOOLBARCLOSE = 48;

  private static final int LAYOUT_V6CUSTOMTOOLBAROASONG = 49;

  /**
   * Value 50 is the highest id for which (id - 1) / 50 is still 0, so its case is the last one the
   * first dispatch method can receive.
   */
  private static final int LAYOUT_V6FRAGDETAILPROGRAM = 50;

  private static final int LAYOUT_V6FRAGOASONG = 51;

  private static final int LAYOUT_V6FRAGRADIKONEWS = 52;

  private static final int LAYOUT_V6FRAGSTATIONSELECT = 53;

  /**
   * Value 54 gives (54 - 1) / 50 = 1, so its case lives in internalGetViewDataBinding1 rather than
   * the first method.
   */
  private static final int LAYOUT_V6LVOASONG = 54;

  /**
   * The last three ids follow the V6 entries instead of alphabetical order, because only the
   * numeric value matters. A further id 58 would give (58 - 1) / 50 = 1 and belong in the second
   * switch. Ids above 100 would need a third method and a case 2 in getDataBinder.
   */
  private static final int LAYOUT_FRAGMENTTUTORIAL = 55;

  private static final int LAYOUT_FRAGMENTTUTORIALTRANSITION = 56;

  private static final int LAYOUT_FRAGMENTSTREAMSETTING = 57;

  /**
   * The capacity of 57 matches the number of entries put below. Keys are R.layout ids and values
   * are the internal ids 1 to 57, with 0 left free to mean "not found".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(57);

  static {
    // Each put maps a generated R.layout id to its internal id. SparseIntArray keeps its keys
    // sorted and get finds them by binary search, so the order of these puts does not affect
    // lookups. A second put with the same R.layout key would overwrite the first, leaving one
    // internal id unreachable from getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.custom_toolbar, LAYOUT_CUSTOMTOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.dialog_on_air_song, LAYOUT_DIALOGONAIRSONG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.dialog_program_info, LAYOUT_DIALOGPROGRAMINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.dialog_reason_for_location_permission, LAYOUT_DIALOGREASONFORLOCATIONPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.frag_genre_program, LAYOUT_FRAGGENREPROGRAM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_app_feature, LAYOUT_FRAGMENTAPPFEATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_app_feature_page, LAYOUT_FRAGMENTAPPFEATUREPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_areafree_billing_bottom_sheet, LAYOUT_FRAGMENTAREAFREEBILLINGBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_areafree_require_bottom_sheet, LAYOUT_FRAGMENTAREAFREEREQUIREBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_billing_complete_bottom_sheet, LAYOUT_FRAGMENTBILLINGCOMPLETEBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_bluetooth_permission_reason, LAYOUT_FRAGMENTBLUETOOTHPERMISSIONREASON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_genre_register, LAYOUT_FRAGMENTGENREREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_genre_register_result, LAYOUT_FRAGMENTGENREREGISTERRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_genre_search, LAYOUT_FRAGMENTGENRESEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_history, LAYOUT_FRAGMENTHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_history_bottom_sheet, LAYOUT_FRAGMENTHISTORYBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_init_term, LAYOUT_FRAGMENTINITTERM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_location_permission_reason, LAYOUT_FRAGMENTLOCATIONPERMISSIONREASON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_member_info, LAYOUT_FRAGMENTMEMBERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_my_page, LAYOUT_FRAGMENTMYPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_password_change_completion_dialog, LAYOUT_FRAGMENTPASSWORDCHANGECOMPLETIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_prompt_login_dialog, LAYOUT_FRAGMENTPROMPTLOGINDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_registration_complete_dialog, LAYOUT_FRAGMENTREGISTRATIONCOMPLETEDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_select_plan, LAYOUT_FRAGMENTSELECTPLAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_unpaid, LAYOUT_FRAGMENTUNPAID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_update, LAYOUT_FRAGMENTUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_user_profile, LAYOUT_FRAGMENTUSERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.item_home_solvolor_news, LAYOUT_ITEMHOMERADIKONEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.item_home_solvolor_news_load_button, LAYOUT_ITEMHOMERADIKONEWSLOADBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.item_popular_show_more_description, LAYOUT_ITEMPOPULARSHOWMOREDESCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.item_solvolor_news, LAYOUT_ITEMRADIKONEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_first_view, LAYOUT_LAYOUTFIRSTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_genre_register_bottom, LAYOUT_LAYOUTGENREREGISTERBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_genre_result, LAYOUT_LAYOUTGENRERESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_my_list_program_cell, LAYOUT_LAYOUTMYLISTPROGRAMCELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_my_list_program_cell_detail, LAYOUT_LAYOUTMYLISTPROGRAMCELLDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_notification_badge_view, LAYOUT_LAYOUTNOTIFICATIONBADGEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_program_cell, LAYOUT_LAYOUTPROGRAMCELL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_program_cell_detail, LAYOUT_LAYOUTPROGRAMCELLDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_program_detail_header, LAYOUT_LAYOUTPROGRAMDETAILHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_snackbar_delete_history, LAYOUT_LAYOUTSNACKBARDELETEHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_sns_link_menu, LAYOUT_LAYOUTSNSLINKMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_topic_banner_view, LAYOUT_LAYOUTTOPICBANNERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.layout_topic_view, LAYOUT_LAYOUTTOPICVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.recommend_view, LAYOUT_RECOMMENDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_custom_toolbar_2, LAYOUT_V6CUSTOMTOOLBAR2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_custom_toolbar_back, LAYOUT_V6CUSTOMTOOLBARBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_custom_toolbar_close, LAYOUT_V6CUSTOMTOOLBARCLOSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_custom_toolbar_oasong, LAYOUT_V6CUSTOMTOOLBAROASONG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_frag_detail_program, LAYOUT_V6FRAGDETAILPROGRAM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_frag_oa_song, LAYOUT_V6FRAGOASONG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_frag_solvolor_news, LAYOUT_V6FRAGRADIKONEWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_frag_station_select, LAYOUT_V6FRAGSTATIONSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.v6_lv_oa_song, LAYOUT_V6LVOASONG);
    // These three entries come last to match their ids 55 to 57. Inside the array their R.layout
    // keys still sort wherever their numeric values fall.
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_tutorial, LAYOUT_FRAGMENTTUTORIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_tutorial_transition, LAYOUT_FRAGMENTTUTORIALTRANSITION);
    // The final put fills the 57th slot, matching the initial capacity, so the array never has to
    // grow while the class is initialized.
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.solvolor.player.R.layout.fragment_stream_setting, LAYOUT_FRAGMENTSTREAMSETTING);
  }

  /**
   * Builds the binding for internal ids 1 to 50. The caller has already resolved the internal id
   * and rejected a null tag. A case returns a new BindingImpl only when the tag equals that
   * layout's "layout/<name>_0" string; any other tag throws IllegalArgumentException. An id with
   * no case falls through to the final return null.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // The cases cover ids 1 through 50 in declaration order. Ids 51 to 57 have no case here, so if
    // one were passed in, the method would return null rather than throw.
    switch(internalId) {
      case  LAYOUT_CUSTOMTOOLBAR: {
        // The constant string is the receiver of equals, so a tag of another type, such as an
        // Integer, just fails the comparison and reaches the throw below instead of causing a
        // ClassCastException.
        if ("layout/custom_toolbar_0".equals(tag)) {
          return new CustomToolbarBindingImpl(component, view);
        }
        // The message includes the tag that was actually received. That tells a wrong tag on a
        // known layout apart from an unknown layout, which getDataBinder would already have
        // answered with null.
        throw new IllegalArgumentException("The tag for custom_toolbar is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGONAIRSONG: {
        if ("layout/dialog_on_air_song_0".equals(tag)) {
          return new DialogOnAirSongBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_on_air_song is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGPROGRAMINFO: {
        if ("layout/dialog_program_info_0".equals(tag)) {
          return new DialogProgramInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_program_info is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREASONFORLOCATIONPERMISSION: {
        if ("layout/dialog_reason_for_location_permission_0".equals(tag)) {
          return new DialogReasonForLocationPermissionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for dialog_reason_for_location_permission is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGGENREPROGRAM: {
        if ("layout/frag_genre_program_0".equals(tag)) {
          return new FragGenreProgramBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for frag_genre_program is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTAPPFEATURE: {
        if ("layout/fragment_app_feature_0".equals(tag)) {
          return new FragmentAppFeatureBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_app_feature is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTAPPFEATUREPAGE: {
        if ("layout/fragment_app_feature_page_0".equals(tag)) {
          return new FragmentAppFeaturePageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_app_feature_page is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTAREAFREEBILLINGBOTTOMSHEET: {
        if ("layout/fragment_areafree_billing_bottom_sheet_0".equals(tag)) {
          return new FragmentAreafreeBillingBottomSheetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_areafree_billing_bottom_sheet is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTAREAFREEREQUIREBOTTOMSHEET: {
        if ("layout/fragment_areafree_require_bottom_sheet_0".equals(tag)) {
          return new FragmentAreafreeRequireBottomSheetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_areafree_require_bottom_sheet is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBILLINGCOMPLETEBOTTOMSHEET: {
        if ("layout/fragment_billing_complete_bottom_sheet_0".equals(tag)) {
          return new FragmentBillingCompleteBottomSheetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_billing_complete_bottom_sheet is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBLUETOOTHPERMISSIONREASON: {
        if ("layout/fragment_bluetooth_permission_reason_0".equals(tag)) {
          return new FragmentBluetoothPermissionReasonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_bluetooth_permission_reason is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTGENREREGISTER: {
        if ("layout/fragment_genre_register_0".equals(tag)) {
          return new FragmentGenreRegisterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_genre_register is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTGENREREGISTERRESULT: {
        if ("layout/fragment_genre_register_result_0".equals(tag)) {
          return new FragmentGenreRegisterResultBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_genre_register_result is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTGENRESEARCH: {
        if ("layout/fragment_genre_search_0".equals(tag)) {
          return new FragmentGenreSearchBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_genre_search is invalid. Received: " + tag);
      }
      // Example: R.layout.fragment_history looks up to 15, and (15 - 1) / 50 = 0 routes it here. A
      // root tag of "layout/fragment_history_0" then yields a FragmentHistoryBindingImpl, while
      // "layout/fragment_history_1" would throw.
      case  LAYOUT_FRAGMENTHISTORY: {
        if ("layout/fragment_history_0".equals(tag)) {
          return new FragmentHistoryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTHISTORYBOTTOMSHEET: {
        if ("layout/fragment_history_bottom_sheet_0".equals(tag)) {
          return new FragmentHistoryBottomSheetBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_history_bottom_sheet is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTINITTERM: {
        if ("layout/fragment_init_term_0".equals(tag)) {
          return new FragmentInitTermBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_init_term is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTLOCATIONPERMISSIONREASON: {
        if ("layout/fragment_location_permission_reason_0".equals(tag)) {
          return new FragmentLocationPermissionReasonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_location_permission_reason is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMEMBERINFO: {
        if ("layout/fragment_member_info_0".equals(tag)) {
          return new FragmentMemberInfoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_member_info is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMYPAGE: {
        if ("layout/fragment_my_page_0".equals(tag)) {
          return new FragmentMyPageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_my_page is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPASSWORDCHANGECOMPLETIONDIALOG: {
        if ("layout/fragment_password_change_completion_dialog_0".equals(tag)) {
          return new FragmentPasswordChangeCompletionDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_password_change_completion_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPROMPTLOGINDIALOG: {
        if ("layout/fragment_prompt_login_dialog_0".equals(tag)) {
          return new FragmentPromptLoginDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_prompt_login_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTREGISTRATIONCOMPLETEDIALOG: {
        if ("layout/fragment_registration_complete_dialog_0".equals(tag)) {
          return new FragmentRegistrationCompleteDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_registration_complete_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSELECTPLAN: {
        if ("layout/fragment_select_plan_0".equals(tag)) {
          return new FragmentSelectPlanBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_select_plan is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUNPAID: {
        if ("layout/fragment_unpaid_0".equals(tag)) {
          return new FragmentUnpaidBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_unpaid is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUPDATE: {
        if ("layout/fragment_update_0".equals(tag)) {
          return new FragmentUpdateBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_update is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUSERPROFILE: {
        if ("layout/fragment_user_profile_0".equals(tag)) {
          return new FragmentUserProfileBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_user_profile is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMHOMERADIKONEWS: {
        if ("layout/item_home_solvolor_news_0".equals(tag)) {
          return new ItemHomeSolvolorNewsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_home_solvolor_news is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMHOMERADIKONEWSLOADBUTTON: {
        if ("layout/item_home_solvolor_news_load_button_0".equals(tag)) {
          return new ItemHomeSolvolorNewsLoadButtonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_home_solvolor_news_load_button is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPOPULARSHOWMOREDESCRIPTION: {
        if ("layout/item_popular_show_more_description_0".equals(tag)) {
          return new ItemPopularShowMoreDescriptionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_popular_show_more_description is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMRADIKONEWS: {
        if ("layout/item_solvolor_news_0".equals(tag)) {
          return new ItemSolvolorNewsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_solvolor_news is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFIRSTVIEW: {
        if ("layout/layout_first_view_0".equals(tag)) {
          return new LayoutFirstViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_first_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTGENREREGISTERBOTTOM: {
        if ("layout/layout_genre_register_bottom_0".equals(tag)) {
          return new LayoutGenreRegisterBottomBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_genre_register_bottom is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTGENRERESULT: {
        if ("layout/layout_genre_result_0".equals(tag)) {
          return new LayoutGenreResultBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_genre_result is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTMYLISTPROGRAMCELL: {
        if ("layout/layout_my_list_program_cell_0".equals(tag)) {
          return new LayoutMyListProgramCellBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_my_list_program_cell is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTMYLISTPROGRAMCELLDETAIL: {
        if ("layout/layout_my_list_program_cell_detail_0".equals(tag)) {
          return new LayoutMyListProgramCellDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_my_list_program_cell_detail is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTNOTIFICATIONBADGEVIEW: {
        if ("layout/layout_notification_badge_view_0".equals(tag)) {
          return new LayoutNotificationBadgeViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_notification_badge_view is invalid. Received: " + tag);
      }
      // layout_program_cell and layout_program_cell_detail share a name prefix. equals compares
      // whole strings, so each of these two cases accepts only its own tag and never the other's.
      case  LAYOUT_LAYOUTPROGRAMCELL: {
        if ("layout/layout_program_cell_0".equals(tag)) {
          return new LayoutProgramCellBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_program_cell is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTPROGRAMCELLDETAIL: {
        if ("layout/layout_program_cell_detail_0".equals(tag)) {
          return new LayoutProgramCellDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_program_cell_detail is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTPROGRAMDETAILHEADER: {
        if ("layout/layout_program_detail_header_0".equals(tag)) {
          return new LayoutProgramDetailHeaderBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_program_detail_header is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSNACKBARDELETEHISTORY: {
        if ("layout/layout_snackbar_delete_history_0".equals(tag)) {
          return new LayoutSnackbarDeleteHistoryBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_snackbar_delete_history is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSNSLINKMENU: {
        if ("layout/layout_sns_link_menu_0".equals(tag)) {
          return new LayoutSnsLinkMenuBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_sns_link_menu is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTTOPICBANNERVIEW: {
        if ("layout/layout_topic_banner_view_0".equals(tag)) {
          return new LayoutTopicBannerViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_topic_banner_view is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTTOPICVIEW: {
        if ("layout/layout_topic_view_0".equals(tag)) {
          return new LayoutTopicViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_topic_view is invalid. Received: " + tag);
      }
      case  LAYOUT_RECOMMENDVIEW: {
        if ("layout/recommend_view_0".equals(tag)) {
          return new RecommendViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for recommend_view is invalid. Received: " + tag);
      }
      // The layout name already ends in _2 and the tag appends the usual _0, giving
      // "v6_custom_toolbar_2_0". The whole string must match, not just a prefix.
      case  LAYOUT_V6CUSTOMTOOLBAR2: {
        if ("layout/v6_custom_toolbar_2_0".equals(tag)) {
          return new V6CustomToolbar2BindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_custom_toolbar_2 is invalid. Received: " + tag);
      }
      case  LAYOUT_V6CUSTOMTOOLBARBACK: {
        if ("layout/v6_custom_toolbar_back_0".equals(tag)) {
          return new V6CustomToolbarBackBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_custom_toolbar_back is invalid. Received: " + tag);
      }
      case  LAYOUT_V6CUSTOMTOOLBARCLOSE: {
        if ("layout/v6_custom_toolbar_close_0".equals(tag)) {
          return new V6CustomToolbarCloseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_custom_toolbar_close is invalid. Received: " + tag);
      }
      case  LAYOUT_V6CUSTOMTOOLBAROASONG: {
        if ("layout/v6_custom_toolbar_oasong_0".equals(tag)) {
          return new V6CustomToolbarOasongBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_custom_toolbar_oasong is invalid. Received: " + tag);
      }
      // Last case of the first bucket. getDataBinder never dispatches id 51 or above to this
      // method.
      case  LAYOUT_V6FRAGDETAILPROGRAM: {
        if ("layout/v6_frag_detail_program_0".equals(tag)) {
          return new V6FragDetailProgramBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_frag_detail_program is invalid. Received: " + tag);
      }
    }
    // Returned for an internal id that has no case here. getDataBinder sends only ids 1 to 50 to
    // this method, and all of them have cases, so on that path this line is reached only if the
    // lookup table and the switch stop matching.
    return null;
  }

  /**
   * Builds the binding for the second bucket, internal ids 51 to 57. Its contract is the same as
   * internalGetViewDataBinding0: null for an unknown id, and an exception for a matching id with a
   * wrong tag.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // First case in this method: 51 is the lowest id for which (id - 1) / 50 reaches 1.
      case  LAYOUT_V6FRAGOASONG: {
        if ("layout/v6_frag_oa_song_0".equals(tag)) {
          return new V6FragOaSongBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_frag_oa_song is invalid. Received: " + tag);
      }
      case  LAYOUT_V6FRAGRADIKONEWS: {
        if ("layout/v6_frag_solvolor_news_0".equals(tag)) {
          return new V6FragSolvolorNewsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_frag_solvolor_news is invalid. Received: " + tag);
      }
      case  LAYOUT_V6FRAGSTATIONSELECT: {
        if ("layout/v6_frag_station_select_0".equals(tag)) {
          return new V6FragStationSelectBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_frag_station_select is invalid. Received: " + tag);
      }
      case  LAYOUT_V6LVOASONG: {
        if ("layout/v6_lv_oa_song_0".equals(tag)) {
          return new V6LvOaSongBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for v6_lv_oa_song is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTUTORIAL: {
        if ("layout/fragment_tutorial_0".equals(tag)) {
          return new FragmentTutorialBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_tutorial is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTUTORIALTRANSITION: {
        if ("layout/fragment_tutorial_transition_0".equals(tag)) {
          return new FragmentTutorialTransitionBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_tutorial_transition is invalid. Received: " + tag);
      }
      // Example: R.layout.fragment_stream_setting looks up to 57, and (57 - 1) / 50 = 1 selects
      // this method. This case then requires the tag "layout/fragment_stream_setting_0".
      case  LAYOUT_FRAGMENTSTREAMSETTING: {
        if ("layout/fragment_stream_setting_0".equals(tag)) {
          return new FragmentStreamSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_stream_setting is invalid. Received: " + tag);
      }
    }
    // Reached for any id outside 51 to 57.
    return null;
  }

  /**
   * Resolves a single inflated root view to its binding in three steps. INTERNAL_LAYOUT_ID_LOOKUP
   * turns the R.layout id into an internal id, the bucket picks one of two dispatch methods, and
   * the chosen case checks the tag. An unknown layout gives null. A known layout with a null tag
   * throws RuntimeException, and one with the wrong tag throws IllegalArgumentException from the
   * dispatch method.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The result is the dense id from 1 to 57, not an R.layout value, and every later step in this
    // method works on it.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // SparseIntArray.get returns 0 for a key it does not hold, which is why the internal ids start
    // at 1 and never use 0. A result of 0 means the layout id is not one of the 57 listed in this
    // class, and the method returns null to show that this mapper does not handle the layout.
    if(localizedLayoutId > 0) {
      // Only the root view's tag is read, once, and that same object is passed to the dispatch
      // method for its string comparison.
      final Object tag = view.getTag();
      // A known layout with a null tag is rejected before dispatch, so the dispatch methods never
      // receive null. This case also surfaces as RuntimeException rather than the per-layout
      // IllegalArgumentException.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each dispatch method holds at most 50 cases, so internal ids are bucketed by (id - 1) /
      // 50. Ids 1 to 50 give bucket 0 and go to the first method, and ids 51 to 57 give bucket 1
      // and go to the second. For example, id 50 gives 49 / 50 = 0, while id 51 gives 50 / 50 = 1.
      // Subtracting 1 first is what keeps id 50 in bucket 0. An id above 100 would give bucket 2,
      // which has no case here, so the call would fall through and return null.
      switch((localizedLayoutId-1)/50) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for an unknown layout id and for any bucket without a case. Ids 1 to 57 only ever
    // produce buckets 0 and 1.
    return null;
  }

  /**
   * Overload for a binding whose root is given as several views. None of the 57 layouts gets a
   * binding on this path. A null or empty array returns null, a known layout whose first view has
   * no tag throws, and every other case ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The null and empty checks come first, so views[0] below can neither hit a null array nor go
    // out of bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected; the other views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Also reached for a known layout whose first view does carry a tag, because no binding is
    // built from a view array here.
    return null;
  }

  /**
   * Turns a tag string such as "layout/fragment_update_0" into its R.layout id, the reverse of the
   * lookup getDataBinder starts from. The result is 0 when the tag is not one of the 57 known
   * strings.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching the map. That matches the 0 returned for an unknown
    // tag, so callers only test one value.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null test, because unboxing a missing entry would
    // throw NullPointerException. Example: "layout/fragment_update_0" gives
    // R.layout.fragment_update, while "layout/fragment_update_1" gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a BR id to its name through InnerBrLookup, which holds the single entry 0 for "_all". Any
   * other id gets null from SparseArray.get, and this method returns that null unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers this one depends on; here there is one, from the data-binding base adapters
   * library. Each call creates a new list and a new mapper instance, since nothing is cached.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder, so its table is built on the first convertBrIdToString call rather than when
   * the outer class loads. Java runs a nested class's static initializer only when that class is
   * first used.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 1 matches the one entry put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Key 0 maps to the name "_all", the only BR id this table registers.
      sKeys.put(0, "_all");
    }
  }

  /**
   * This holder is also initialized on first use, the first time getLayoutId reads it. It must
   * hold the same 57 tag strings that the switch cases compare against; a tag missing here makes
   * getLayoutId return 0 for that layout.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 57 equals the number of tags put below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(57);

    static {
      // Each key is the exact tag string a case in the switches compares against. Each value is
      // the R.layout id that INTERNAL_LAYOUT_ID_LOOKUP turns into that case's internal id. For
      // example, getLayoutId("layout/custom_toolbar_0") returns R.layout.custom_toolbar, which the
      // first table maps to 1, and getDataBinder sends 1 to the CustomToolbarBindingImpl case.
      sKeys.put("layout/custom_toolbar_0", jp.solvolor.player.R.layout.custom_toolbar);
      sKeys.put("layout/dialog_on_air_song_0", jp.solvolor.player.R.layout.dialog_on_air_song);
      sKeys.put("layout/dialog_program_info_0", jp.solvolor.player.R.layout.dialog_program_info);
      sKeys.put("layout/dialog_reason_for_location_permission_0", jp.solvolor.player.R.layout.dialog_reason_for_location_permission);
      sKeys.put("layout/frag_genre_program_0", jp.solvolor.player.R.layout.frag_genre_program);
      sKeys.put("layout/fragment_app_feature_0", jp.solvolor.player.R.layout.fragment_app_feature);
      sKeys.put("layout/fragment_app_feature_page_0", jp.solvolor.player.R.layout.fragment_app_feature_page);
      sKeys.put("layout/fragment_areafree_billing_bottom_sheet_0", jp.solvolor.player.R.layout.fragment_areafree_billing_bottom_sheet);
      sKeys.put("layout/fragment_areafree_require_bottom_sheet_0", jp.solvolor.player.R.layout.fragment_areafree_require_bottom_sheet);
      sKeys.put("layout/fragment_billing_complete_bottom_sheet_0", jp.solvolor.player.R.layout.fragment_billing_complete_bottom_sheet);
      sKeys.put("layout/fragment_bluetooth_permission_reason_0", jp.solvolor.player.R.layout.fragment_bluetooth_permission_reason);
      sKeys.put("layout/fragment_genre_register_0", jp.solvolor.player.R.layout.fragment_genre_register);
      sKeys.put("layout/fragment_genre_register_result_0", jp.solvolor.player.R.layout.fragment_genre_register_result);
      sKeys.put("layout/fragment_genre_search_0", jp.solvolor.player.R.layout.fragment_genre_search);
      sKeys.put("layout/fragment_history_0", jp.solvolor.player.R.layout.fragment_history);
      sKeys.put("layout/fragment_history_bottom_sheet_0", jp.solvolor.player.R.layout.fragment_history_bottom_sheet);
      sKeys.put("layout/fragment_init_term_0", jp.solvolor.player.R.layout.fragment_init_term);
      sKeys.put("layout/fragment_location_permission_reason_0", jp.solvolor.player.R.layout.fragment_location_permission_reason);
      sKeys.put("layout/fragment_member_info_0", jp.solvolor.player.R.layout.fragment_member_info);
      sKeys.put("layout/fragment_my_page_0", jp.solvolor.player.R.layout.fragment_my_page);
      sKeys.put("layout/fragment_password_change_completion_dialog_0", jp.solvolor.player.R.layout.fragment_password_change_completion_dialog);
      sKeys.put("layout/fragment_prompt_login_dialog_0", jp.solvolor.player.R.layout.fragment_prompt_login_dialog);
      sKeys.put("layout/fragment_registration_complete_dialog_0", jp.solvolor.player.R.layout.fragment_registration_complete_dialog);
      sKeys.put("layout/fragment_select_plan_0", jp.solvolor.player.R.layout.fragment_select_plan);
      sKeys.put("layout/fragment_unpaid_0", jp.solvolor.player.R.layout.fragment_unpaid);
      sKeys.put("layout/fragment_update_0", jp.solvolor.player.R.layout.fragment_update);
      sKeys.put("layout/fragment_user_profile_0", jp.solvolor.player.R.layout.fragment_user_profile);
      sKeys.put("layout/item_home_solvolor_news_0", jp.solvolor.player.R.layout.item_home_solvolor_news);
      sKeys.put("layout/item_home_solvolor_news_load_button_0", jp.solvolor.player.R.layout.item_home_solvolor_news_load_button);
      sKeys.put("layout/item_popular_show_more_description_0", jp.solvolor.player.R.layout.item_popular_show_more_description);
      sKeys.put("layout/item_solvolor_news_0", jp.solvolor.player.R.layout.item_solvolor_news);
      sKeys.put("layout/layout_first_view_0", jp.solvolor.player.R.layout.layout_first_view);
      sKeys.put("layout/layout_genre_register_bottom_0", jp.solvolor.player.R.layout.layout_genre_register_bottom);
      sKeys.put("layout/layout_genre_result_0", jp.solvolor.player.R.layout.layout_genre_result);
      sKeys.put("layout/layout_my_list_program_cell_0", jp.solvolor.player.R.layout.layout_my_list_program_cell);
      sKeys.put("layout/layout_my_list_program_cell_detail_0", jp.solvolor.player.R.layout.layout_my_list_program_cell_detail);
      sKeys.put("layout/layout_notification_badge_view_0", jp.solvolor.player.R.layout.layout_notification_badge_view);
      sKeys.put("layout/layout_program_cell_0", jp.solvolor.player.R.layout.layout_program_cell);
      sKeys.put("layout/layout_program_cell_detail_0", jp.solvolor.player.R.layout.layout_program_cell_detail);
      sKeys.put("layout/layout_program_detail_header_0", jp.solvolor.player.R.layout.layout_program_detail_header);
      sKeys.put("layout/layout_snackbar_delete_history_0", jp.solvolor.player.R.layout.layout_snackbar_delete_history);
      sKeys.put("layout/layout_sns_link_menu_0", jp.solvolor.player.R.layout.layout_sns_link_menu);
      sKeys.put("layout/layout_topic_banner_view_0", jp.solvolor.player.R.layout.layout_topic_banner_view);
      sKeys.put("layout/layout_topic_view_0", jp.solvolor.player.R.layout.layout_topic_view);
      sKeys.put("layout/recommend_view_0", jp.solvolor.player.R.layout.recommend_view);
      sKeys.put("layout/v6_custom_toolbar_2_0", jp.solvolor.player.R.layout.v6_custom_toolbar_2);
      sKeys.put("layout/v6_custom_toolbar_back_0", jp.solvolor.player.R.layout.v6_custom_toolbar_back);
      sKeys.put("layout/v6_custom_toolbar_close_0", jp.solvolor.player.R.layout.v6_custom_toolbar_close);
      sKeys.put("layout/v6_custom_toolbar_oasong_0", jp.solvolor.player.R.layout.v6_custom_toolbar_oasong);
      sKeys.put("layout/v6_frag_detail_program_0", jp.solvolor.player.R.layout.v6_frag_detail_program);
      // The entries from here on belong to the layouts with internal ids 51 to 57, which
      // internalGetViewDataBinding1 handles. This map itself is flat and ignores buckets.
      sKeys.put("layout/v6_frag_oa_song_0", jp.solvolor.player.R.layout.v6_frag_oa_song);
      sKeys.put("layout/v6_frag_solvolor_news_0", jp.solvolor.player.R.layout.v6_frag_solvolor_news);
      sKeys.put("layout/v6_frag_station_select_0", jp.solvolor.player.R.layout.v6_frag_station_select);
      sKeys.put("layout/v6_lv_oa_song_0", jp.solvolor.player.R.layout.v6_lv_oa_song);
      sKeys.put("layout/fragment_tutorial_0", jp.solvolor.player.R.layout.fragment_tutorial);
      sKeys.put("layout/fragment_tutorial_transition_0", jp.solvolor.player.R.layout.fragment_tutorial_transition);
      // Last of the 57 entries. For every tag to resolve in both directions, the entry count here,
      // in INTERNAL_LAYOUT_ID_LOOKUP and across the two switches must stay equal.
      sKeys.put("layout/fragment_stream_setting_0", jp.solvolor.player.R.layout.fragment_stream_setting);
    }
  }
}
