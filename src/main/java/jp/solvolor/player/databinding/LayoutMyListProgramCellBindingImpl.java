/*
 * Binds the layout_my_list_program_cell tree together with the detail layout it includes. The
 * static tables tell mapBindings to put six id'd views in slots 1 to 5 and 7, and the included
 * layout's binding in slot 6. The constructor registers that nested binding as a contained child.
 * From then on, invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each also
 * reach programCellDetail. A change the child reports sets bit 0x1 here, so that a pass is
 * requested.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class LayoutMyListProgramCellBindingImpl extends LayoutMyListProgramCellBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 8 is the number of slots. setIncludes says that inside slot 0, the root, the include
        // named layout_my_list_program_cell_detail fills slot 6 with a binding of that layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"layout_my_list_program_cell_detail"},
            new int[] {6},
            new int[] {jp.solvolor.player.R.layout.layout_my_list_program_cell_detail});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 6 is missing from this table because the include supplies it, so top_margin takes
        // 7.
        sViewsWithIds.put(R.id.bottom_margin, 1);
        sViewsWithIds.put(R.id.button_edit, 2);
        sViewsWithIds.put(R.id.button_notification, 3);
        sViewsWithIds.put(R.id.cell_background, 4);
        sViewsWithIds.put(R.id.img_notification, 5);
        sViewsWithIds.put(R.id.top_margin, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public LayoutMyListProgramCellBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Length 8: the root, six id'd views and one included binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LayoutMyListProgramCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 makes local field id 0 the included binding, which is tracked
        // for changes.
        super(bindingComponent, root, 1
            , (android.widget.Space) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (jp.solvolor.player.databinding.LayoutMyListProgramCellDetailBinding) bindings[6]
            , (android.widget.Space) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers programCellDetail as a child of this binding, so its change notifications
        // arrive here through onFieldChange with local field id 0.
        setContainedBinding(this.programCellDetail);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is flag 1, which maps to no variable. The child is invalidated as well
                // so that both sides rebind.
                mDirtyFlags = 0x2L;
        }
        programCellDetail.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if either this binding or the child has work. A child with dirty flags alone
        // makes this return true.
        if (programCellDetail.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Stores nothing and returns true for any id.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the child observes with the same lifecycle as its parent.
        programCellDetail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProgramCellDetail((jp.solvolor.player.databinding.LayoutMyListProgramCellDetailBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProgramCellDetail(jp.solvolor.player.databinding.LayoutMyListProgramCellDetailBinding ProgramCellDetail, int fieldId) {
        // Field id 0 is the library's id for a change to all properties. Only then is bit 0x1 set
        // and true returned, which requests a rebind. For example, flags of 0 become 0x1 and
        // hasPendingBindings turns true.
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
            // Clears both bits, then runs the child's own pending bindings in the same pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(programCellDetail);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): programCellDetail
        flag 1 (0x2L): null
    flag mapping end*/
}
