package jp.solvolor.player;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.toolbar.CustomToolbar;

/**
 * Assigns the views of V6FragmentSearchForm to its fields by id, and unbind sets them all back to
 * null. Any field added to the constructor must also be cleared in unbind.
 */
public class V6FragmentSearchForm_ViewBinding implements Unbinder {
  private V6FragmentSearchForm target;

  /**
   * Each lookup throws if the id is absent or the view has another type; the quoted field name
   * appears in that error. All fields are therefore non-null after construction.
   */
  public V6FragmentSearchForm_ViewBinding(V6FragmentSearchForm target, View source) {
    this.target = target;

    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", CustomToolbar.class);
    target.btnGenreSearch = Utils.findRequiredViewAsType(source, R.id.btn_genre_search, "field 'btnGenreSearch'", TextView.class);
    target.dummy_edittext = Utils.findRequiredViewAsType(source, R.id.dummy_edit_text, "field 'dummy_edittext'", EditText.class);
    target.cbCurrent = Utils.findRequiredViewAsType(source, R.id.search_area_current, "field 'cbCurrent'", CheckBox.class);
    target.cbAll = Utils.findRequiredViewAsType(source, R.id.search_area_all, "field 'cbAll'", CheckBox.class);
    target.btnDate = Utils.findRequiredViewAsType(source, R.id.btnDate, "field 'btnDate'", Button.class);
    // btnCloseSearch is the one field bound as a plain View, with no type check.
    target.btnCloseSearch = Utils.findRequiredView(source, R.id.btn_closesearch, "field 'btnCloseSearch'");
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", Button.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.etKeyword, "field 'etKeyword'", AutoCompleteTextView.class);
    target.btnFilterClose = Utils.findRequiredViewAsType(source, R.id.search_filter_close, "field 'btnFilterClose'", ImageButton.class);
    target.btnFilterOpen = Utils.findRequiredViewAsType(source, R.id.search_filter_open, "field 'btnFilterOpen'", Button.class);
    target.filterContainer = Utils.findRequiredViewAsType(source, R.id.filter_container, "field 'filterContainer'", LinearLayout.class);
    target.searchHotWordContainer = Utils.findRequiredViewAsType(source, R.id.search_hot_word_container, "field 'searchHotWordContainer'", LinearLayout.class);
    target.searchHotWord1 = Utils.findRequiredViewAsType(source, R.id.search_hot_word1, "field 'searchHotWord1'", Button.class);
    target.searchHotWord2 = Utils.findRequiredViewAsType(source, R.id.search_hot_word2, "field 'searchHotWord2'", Button.class);
    target.searchHotWord3 = Utils.findRequiredViewAsType(source, R.id.search_hot_word3, "field 'searchHotWord3'", Button.class);
    target.searchHotWord4 = Utils.findRequiredViewAsType(source, R.id.search_hot_word4, "field 'searchHotWord4'", Button.class);
    target.searchHotWord5 = Utils.findRequiredViewAsType(source, R.id.search_hot_word5, "field 'searchHotWord5'", Button.class);
    target.searchHistoryContainer = Utils.findRequiredViewAsType(source, R.id.search_history_container, "field 'searchHistoryContainer'", LinearLayout.class);
    target.searchHistory1 = Utils.findRequiredViewAsType(source, R.id.search_history1, "field 'searchHistory1'", TextView.class);
    target.searchHistory2 = Utils.findRequiredViewAsType(source, R.id.search_history2, "field 'searchHistory2'", TextView.class);
    target.searchHistory3 = Utils.findRequiredViewAsType(source, R.id.search_history3, "field 'searchHistory3'", TextView.class);
    target.searchHistoryDelete = Utils.findRequiredViewAsType(source, R.id.search_history_delete, "field 'searchHistoryDelete'", TextView.class);
  }

  @Override
  public void unbind() {
    V6FragmentSearchForm target = this.target;
    // Calling unbind a second time throws. The target reference is dropped first, so this object
    // no longer holds the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null until it is bound again.
    target.customToolbar = null;
    target.btnGenreSearch = null;
    target.dummy_edittext = null;
    target.cbCurrent = null;
    target.cbAll = null;
    target.btnDate = null;
    target.btnCloseSearch = null;
    target.btnSearch = null;
    target.etKeyword = null;
    target.btnFilterClose = null;
    target.btnFilterOpen = null;
    target.filterContainer = null;
    target.searchHotWordContainer = null;
    target.searchHotWord1 = null;
    target.searchHotWord2 = null;
    target.searchHotWord3 = null;
    target.searchHotWord4 = null;
    target.searchHotWord5 = null;
    target.searchHistoryContainer = null;
    target.searchHistory1 = null;
    target.searchHistory2 = null;
    target.searchHistory3 = null;
    target.searchHistoryDelete = null;
  }
}
