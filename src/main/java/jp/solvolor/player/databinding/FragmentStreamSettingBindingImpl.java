/*
 * Concrete binding for fragment_stream_setting. A static table lists the included toolbar layout
 * and the ids of six text views, mapBindings fills an eight-slot array from the inflated tree, and
 * the constructor hands the slots to the base class. It has no variables of its own: its dirty
 * flags only record a full invalidation or a change reported by the toolbar. Each pass clears the
 * flags and runs the toolbar's bindings, and flag access is synchronized on the binding.
 */
package jp.solvolor.player.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import jp.solvolor.player.R;

public class FragmentStreamSettingBindingImpl extends FragmentStreamSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root LinearLayout, which includes v6_custom_toolbar_back as slot 1, and
        // the id table fills slots 2 to 7. That makes eight slots, matching the size given to
        // mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0,
            new String[] {"v6_custom_toolbar_back"},
            new int[] {1},
            new int[] {R.layout.v6_custom_toolbar_back});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.menu_bufferTime, 2);
        sViewsWithIds.put(R.id.currentBufferTimeValue, 3);
        sViewsWithIds.put(R.id.menu_offTimer, 4);
        sViewsWithIds.put(R.id.currentOffTimerValue, 5);
        sViewsWithIds.put(R.id.menu_onTimer, 6);
        sViewsWithIds.put(R.id.currentOnTimerValue, 7);
    }

    /**
     * Bit 0x1 marks a toolbar change and bit 0x2 a full invalidation. The starting value -1 sets
     * every bit until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout mboundView0;

    public FragmentStreamSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds
        ));
    }

    private FragmentStreamSettingBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // A local field count of 1 reserves field 0 for observing the toolbar, which onFieldChange
        // handles. Slots follow the id table; for example, slot 3 holds currentBufferTimeValue.
        super(bindingComponent, root, 1
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        , (TextView) bindings[7]
        , (TextView) bindings[2]
        , (TextView) bindings[4]
        , (TextView) bindings[6]
        , (V6CustomToolbarBackBinding) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag that marked the root during mapping; setRootTag then records this binding
        // on the root so it can be found from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Invalidating this binding also invalidates the included toolbar, so one full rebind
        // reaches both.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the toolbar counts as pending here, because executeBindings runs it.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((V6CustomToolbarBackBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(V6CustomToolbarBackBinding toolbar, int fieldId) {
        // Field id 0 is data binding's id for a change to all properties. Any other id is ignored
        // and reports no change.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock, so changes that arrive
        // during the pass set bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the included toolbar's pending bindings as part of this pass.
        executeBindingsOn(toolbar);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports true for any variable id.
        boolean variableSet = true;
            return variableSet;
    }

}
