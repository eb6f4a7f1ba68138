/*
 * Connects MainDirectionalMenu's view fields and click handler to the views of its inflated
 * layout, and undoes that in unbind. The constructor looks up every required view, stores the
 * icons and labels in the target, and keeps the five containers in its own fields. Each container
 * gets a click listener that forwards to target.onClick. unbind may run only once; it clears the
 * target's fields and removes the listeners.
 */
package jp.solvolor.player.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class MainDirectionalMenu_ViewBinding implements Unbinder {
  private MainDirectionalMenu target;

  private View view7f0a02bf;

  private View view7f0a02c3;

  private View view7f0a02c0;

  private View view7f0a02c1;

  private View view7f0a02c2;

  public MainDirectionalMenu_ViewBinding(MainDirectionalMenu target) {
    // For when the target is itself the view tree to search.
    this(target, target);
  }

  public MainDirectionalMenu_ViewBinding(final MainDirectionalMenu target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class,
    // naming the field in the message.
    target.imvHome = Utils.findRequiredViewAsType(source, R.id.imv_home, "field 'imvHome'", ImageView.class);
    target.imvProgramGuide = Utils.findRequiredViewAsType(source, R.id.imv_program_guide, "field 'imvProgramGuide'", ImageView.class);
    target.imvLookup = Utils.findRequiredViewAsType(source, R.id.imv_lookup, "field 'imvLookup'", ImageView.class);
    target.imvMyFavorite = Utils.findRequiredViewAsType(source, R.id.imv_my_favorite, "field 'imvMyFavorite'", ImageView.class);
    target.imvMyPage = Utils.findRequiredViewAsType(source, R.id.imv_my_page, "field 'imvMyPage'", ImageView.class);
    target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tvHome'", TextView.class);
    target.tvProgramGuide = Utils.findRequiredViewAsType(source, R.id.tv_program_guide, "field 'tvProgramGuide'", TextView.class);
    target.tvLookup = Utils.findRequiredViewAsType(source, R.id.tv_lookup, "field 'tvLookup'", TextView.class);
    target.tvMyFavorite = Utils.findRequiredViewAsType(source, R.id.tv_my_favorite, "field 'tvMyFavorite'", TextView.class);
    target.tvMyPage = Utils.findRequiredViewAsType(source, R.id.tv_my_page, "field 'tvMyPage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_home_container, "method 'onClick'");
    // Kept so unbind can remove this container's listener.
    view7f0a02bf = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run the re-enable
    // step posted by the previous click, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_program_guide_container, "method 'onClick'");
    view7f0a02c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_lookup_container, "method 'onClick'");
    view7f0a02c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_favorite_container, "method 'onClick'");
    view7f0a02c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_page_container, "method 'onClick'");
    view7f0a02c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MainDirectionalMenu target = this.target;
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvHome = null;
    target.imvProgramGuide = null;
    target.imvLookup = null;
    target.imvMyFavorite = null;
    target.imvMyPage = null;
    target.tvHome = null;
    target.tvProgramGuide = null;
    target.tvLookup = null;
    target.tvMyFavorite = null;
    target.tvMyPage = null;

    // Removing the listeners drops their references to the target.
    view7f0a02bf.setOnClickListener(null);
    view7f0a02bf = null;
    view7f0a02c3.setOnClickListener(null);
    view7f0a02c3 = null;
    view7f0a02c0.setOnClickListener(null);
    view7f0a02c0 = null;
    view7f0a02c1.setOnClickListener(null);
    view7f0a02c1 = null;
    view7f0a02c2.setOnClickListener(null);
    view7f0a02c2 = null;
  }
}
