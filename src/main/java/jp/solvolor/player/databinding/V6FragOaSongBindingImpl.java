package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class V6FragOaSongBindingImpl extends V6FragOaSongBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Three entries to match the three slots. Index 0, the root, holds one include whose
        // binding lands in slot 2 of the array.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"v6_custom_toolbar_oasong"},
            new int[] {2},
            new int[] {jp.solvolor.player.R.layout.v6_custom_toolbar_oasong});
        sViewsWithIds = new android.util.SparseIntArray();
        // The view with id recycler_view lands in slot 1, which the private constructor casts to
        // RecyclerView.
        sViewsWithIds.put(R.id.recycler_view, 1);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public V6FragOaSongBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private V6FragOaSongBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, local field id 0, is kept for the toolbar; onFieldChange routes that
        // id to onChangeToolBar.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (jp.solvolor.player.databinding.V6CustomToolbarOasongBinding) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Data binding tags the root during mapping; clearing that tag and then calling setRootTag
        // leaves the root tagged with this binding, so a later lookup on the view finds it.
        this.mboundView0.setTag(null);
        // Registers the toolbar as a child, so its changes reach this binding through
        // onFieldChange.
        setContainedBinding(this.toolBar);
        setRootTag(root);
        // Comes last because invalidateAll touches toolBar, which must already be assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: the bit 1 full-invalidation flag replaces whatever bits
                // were set before.
                mDirtyFlags = 0x2L;
        }
        toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work is pending when either this mask or the toolbar's own bindings need a run.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The layout declares no variables, so every id is reported as set and nothing is
            // stored.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The toolbar gets the same owner, so anything it observes follows the same lifecycle.
        toolBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolBar((jp.solvolor.player.databinding.V6CustomToolbarOasongBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolBar(jp.solvolor.player.databinding.V6CustomToolbarOasongBinding ToolBar, int fieldId) {
        // Only field id 0 sets bit 0 and asks for a rebind; any other id reports no change.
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
        synchronized(this) {
            // The mask is cleared under the lock before the toolbar runs, so a change flagged
            // during that run stays pending.
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolBar
        flag 1 (0x2L): null
    flag mapping end*/
}
