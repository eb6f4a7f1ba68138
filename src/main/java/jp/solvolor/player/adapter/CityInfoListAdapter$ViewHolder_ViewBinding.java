/*
 * Binds the view fields of a CityInfoListAdapter.ViewHolder to the children of an inflated row,
 * and later clears them. The constructor looks up each required view by resource id and assigns it
 * directly to the holder's public fields. unbind drops its holder reference before nulling those
 * fields, so each binding can be unbound only once.
 */
package jp.solvolor.player.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.solvolor.player.R;

public class CityInfoListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private CityInfoListAdapter.ViewHolder target;

    @UiThread
    public CityInfoListAdapter$ViewHolder_ViewBinding(CityInfoListAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type, and the quoted field name appears in that error.
        target.spotIconPath = Utils.findRequiredViewAsType(source, R.id.spotIconPath, "field 'spotIconPath'", ImageView.class);
        target.spotTitle = Utils.findRequiredViewAsType(source, R.id.spotTitle, "field 'spotTitle'", TextView.class);
        target.contentText = Utils.findRequiredViewAsType(source, R.id.contentText, "field 'contentText'", TextView.class);
        target.receivedAt = Utils.findRequiredViewAsType(source, R.id.receivedAt, "field 'receivedAt'", TextView.class);
        // The field rc_traffic is filled from id grid_traffic, so renaming either side must keep
        // this pairing intact.
        target.rc_traffic = Utils.findRequiredViewAsType(source, R.id.grid_traffic, "field 'rc_traffic'", RecyclerView.class);
        target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
        target.contentImage = Utils.findRequiredViewAsType(source, R.id.contentImagePath, "field 'contentImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CityInfoListAdapter.ViewHolder target = this.target;
        // A second call finds target already null and throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spotIconPath = null;
        target.spotTitle = null;
        target.contentText = null;
        target.receivedAt = null;
        target.rc_traffic = null;
        target.separator = null;
        target.contentImage = null;
    }
}
