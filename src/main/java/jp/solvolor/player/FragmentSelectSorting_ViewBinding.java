/*
 * Binds the three view fields of FragmentSelectSorting from a root view and releases them again.
 * The constructor looks up each view by id and fails when one is missing or has the wrong type.
 * unbind nulls the fields and may run only once per binding.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentSelectSorting_ViewBinding implements Unbinder {
    private FragmentSelectSorting target;

    @UiThread
    public FragmentSelectSorting_ViewBinding(FragmentSelectSorting target, View source) {
        this.target = target;

        // The findRequired lookups throw IllegalStateException, naming the field, when the id is
        // absent; the typed variants also check the view's class.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.headerContainer = Utils.findRequiredView(source, R.id.container_header_date_picker, "field 'headerContainer'");
        target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_date_picker_title, "field 'tvHeaderTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentSelectSorting target = this.target;
        // A second unbind call throws, because target was cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to these views after unbinding.
        target.listView = null;
        target.headerContainer = null;
        target.tvHeaderTitle = null;
    }
}
