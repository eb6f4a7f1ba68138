/*
 * Connects V6MainMenuDirectionalFragment's two view fields to views in a layout; the constructor
 * looks them up and unbind releases them once.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.view.MainDirectionalMenu;

public class V6MainMenuDirectionalFragment_ViewBinding implements Unbinder {
  private V6MainMenuDirectionalFragment target;

  public V6MainMenuDirectionalFragment_ViewBinding(V6MainMenuDirectionalFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so both
    // fields are non-null after construction.
    target.mainDirectionalMenu = Utils.findRequiredViewAsType(source, R.id.main_menu, "field 'mainDirectionalMenu'", MainDirectionalMenu.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.fl_fragment_container, "field 'container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    V6MainMenuDirectionalFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainDirectionalMenu = null;
    target.container = null;
  }
}
