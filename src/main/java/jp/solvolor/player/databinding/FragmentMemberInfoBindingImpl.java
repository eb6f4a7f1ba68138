/*
 * Builds the member-info binding and keeps its two nested bindings in step with it. The
 * constructor maps the view tree into a 25-slot array that includes the two included layouts at
 * slots 10 and 21. It then passes slots 1 to 24 to the parent's fields, registers both nested
 * bindings as contained and marks everything dirty. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each forward to linkSnsMenu and toolbar. onFieldChange
 * turns a change in either child into a bit of mDirtyFlags, which is guarded by the instance lock.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class FragmentMemberInfoBindingImpl extends FragmentMemberInfoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 25 matches the bindings-array size passed to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(25);
        // Under the root at slot 0, views tagged with these include names are bound as nested
        // bindings and stored at slots 10 and 21. The names, slots and layout ids are matched by
        // position.
        sIncludes.setIncludes(0, 
            new String[] {"layout_sns_link_menu", "v6_custom_toolbar_back"},
            new int[] {10, 21},
            new int[] {jp.solvolor.player.R.layout.layout_sns_link_menu, jp.solvolor.player.R.layout.v6_custom_toolbar_back});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.change_password, 1);
        sViewsWithIds.put(R.id.change_plan, 2);
        sViewsWithIds.put(R.id.coupon_alert, 3);
        sViewsWithIds.put(R.id.description, 4);
        sViewsWithIds.put(R.id.downgrade_alert, 5);
        sViewsWithIds.put(R.id.edit_account_data, 6);
        sViewsWithIds.put(R.id.edit_payment_type, 7);
        sViewsWithIds.put(R.id.email_address, 8);
        sViewsWithIds.put(R.id.email_container, 9);
        // Slots 10 and 21 are absent here because the two included layouts fill them.
        sViewsWithIds.put(R.id.logout, 11);
        sViewsWithIds.put(R.id.member_status, 12);
        sViewsWithIds.put(R.id.member_status_title, 13);
        sViewsWithIds.put(R.id.payment_container, 14);
        sViewsWithIds.put(R.id.payment_title, 15);
        sViewsWithIds.put(R.id.payment_type, 16);
        sViewsWithIds.put(R.id.plan_container, 17);
        sViewsWithIds.put(R.id.re_register_plan, 18);
        sViewsWithIds.put(R.id.register_email, 19);
        sViewsWithIds.put(R.id.renewal_payment_type, 20);
        sViewsWithIds.put(R.id.trial_alert, 22);
        sViewsWithIds.put(R.id.unpaid_alert, 23);
        sViewsWithIds.put(R.id.unsubscribe, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentMemberInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentMemberInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local field ids: onFieldChange maps id 0 to linkSnsMenu and id 1 to toolbar.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (jp.solvolor.player.databinding.LayoutSnsLinkMenuBinding) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (jp.solvolor.player.databinding.V6CustomToolbarBackBinding) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Makes this binding the container of each included binding, so a child's rebind request
        // is routed through this binding.
        setContainedBinding(this.linkSnsMenu);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is flag 2, the whole-binding bit. The child bits 0x1 and 0x2 stay clear, and
                // each child is instead invalidated through its own invalidateAll.
                mDirtyFlags = 0x4L;
        }
        linkSnsMenu.invalidateAll();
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
        // Pending work in either included binding counts, even when this binding's own flags are
        // zero.
        if (linkSnsMenu.hasPendingBindings()) {
            return true;
        }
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
        // Forwarding gives both included bindings the same lifecycle owner as this one.
        super.setLifecycleOwner(lifecycleOwner);
        linkSnsMenu.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLinkSnsMenu((jp.solvolor.player.databinding.LayoutSnsLinkMenuBinding) object, fieldId);
            case 1 :
                return onChangeToolbar((jp.solvolor.player.databinding.V6CustomToolbarBackBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLinkSnsMenu(jp.solvolor.player.databinding.LayoutSnsLinkMenuBinding LinkSnsMenu, int fieldId) {
        // Only field id 0, the id data binding uses for a change to the whole object, sets the
        // child's dirty bit. Changes reported for other field ids of the child return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbar(jp.solvolor.player.databinding.V6CustomToolbarBackBinding Toolbar, int fieldId) {
        // Follows the same rule as onChangeLinkSnsMenu, but records toolbar changes in bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flags are cleared before the children run, so a bit set while they bind survives to the
        // next pass. Each child then executes its own pending bindings.
        executeBindingsOn(linkSnsMenu);
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): linkSnsMenu
        flag 1 (0x2L): toolbar
        flag 2 (0x4L): null
    flag mapping end*/
}
