/*
 * Binds the station-select fragment layout, a linear-layout root holding a tab strip and an
 * InfiniteViewPager that the superclass exposes. The public constructor maps the root's view tree
 * into a three-slot array and passes slots 2 and 1 to the superclass as the pager and the tab
 * strip. It then marks the binding dirty and requests a rebind. The layout binds no variables and
 * no observable fields, so executeBindings only clears the dirty flag.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;
import jp.solvolor.player.pager.InfiniteViewPager;
import jp.solvolor.player.pager.TabLayout;

public class V6FragStationSelectBindingImpl extends V6FragStationSelectBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each view id gets a slot in the bindings array; slot 0 is the root layout, which needs
        // no id entry here.
        sViewsWithIds.put(R.id.tab_layout, 1);
        sViewsWithIds.put(R.id.pager, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public V6FragStationSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 3 sizes the array: the root plus the two id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private V6FragStationSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (InfiniteViewPager) bindings[2]
            , (TabLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared, and setRootTag then stores this binding on root so the
        // binding can be found from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 exists, and hasPendingBindings reports true until executeBindings
                // sets the flags back to zero.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
