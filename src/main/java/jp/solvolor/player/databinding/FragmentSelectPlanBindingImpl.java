/*
 * Binds the select-plan views from a 17-slot array. mapBindings fills slot 0 with the root
 * LinearLayout, slots 1 to 14 and 16 with the views in the id table, and slot 15 with the binding
 * of the included v6_custom_toolbar_back layout. That toolbar is the single observed field, id 0,
 * and its changes set bit 0 of mDirtyFlags through onFieldChange. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings act on this binding and then on the
 * toolbar, with every flag access inside synchronized(this).
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class FragmentSelectPlanBindingImpl extends FragmentSelectPlanBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The include hangs under the view in slot 0, and its binding is placed in slot 15, the
        // one slot the id table leaves out.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(0, 
            new String[] {"v6_custom_toolbar_back"},
            new int[] {15},
            new int[] {jp.solvolor.player.R.layout.v6_custom_toolbar_back});
        // For example, R.id.web_billing_member_info maps to slot 16, which is cast to TextView and
        // passed as the last argument, after the toolbar.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.area_free_info, 1);
        sViewsWithIds.put(R.id.area_free_user, 2);
        sViewsWithIds.put(R.id.areafree_links, 3);
        sViewsWithIds.put(R.id.billing, 4);
        sViewsWithIds.put(R.id.free_user, 5);
        sViewsWithIds.put(R.id.login, 6);
        sViewsWithIds.put(R.id.login_container, 7);
        sViewsWithIds.put(R.id.move_subscription, 8);
        sViewsWithIds.put(R.id.plan_card_price, 9);
        sViewsWithIds.put(R.id.plan_card_price_container, 10);
        sViewsWithIds.put(R.id.plan_card_tax_included, 11);
        sViewsWithIds.put(R.id.plan_tax_included, 12);
        sViewsWithIds.put(R.id.price, 13);
        sViewsWithIds.put(R.id.price_container, 14);
        sViewsWithIds.put(R.id.web_billing_member_info, 16);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSelectPlanBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentSelectPlanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: the toolbar, known as id 0 in onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (jp.solvolor.player.databinding.V6CustomToolbarBackBinding) bindings[15]
            , (android.widget.TextView) bindings[16]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Makes this binding the toolbar's container, so rebinds the toolbar requests go through
        // this one.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Placed after all fields are set because invalidateAll reaches into toolbar. It swaps the
        // all-ones starting flags for 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 rather than OR-ing drops any pending toolbar bit; the toolbar is
                // invalidated directly on the next line instead.
                mDirtyFlags = 0x2L;
        }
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
        // Reached only when this binding's own flags are zero.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The toolbar gets the same owner, so both follow one lifecycle.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Other ids fall through to false and mark nothing.
                return onChangeToolbar((jp.solvolor.player.databinding.V6CustomToolbarBackBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(jp.solvolor.player.databinding.V6CustomToolbarBackBinding Toolbar, int fieldId) {
        // Only fieldId 0 sets bit 0 and reports a change; the parameter is not read.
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
            // Flags clear before the toolbar runs, so a change reported during that run stays
            // pending instead of being wiped.
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbar
        flag 1 (0x2L): null
    flag mapping end*/
}
