/*
 * Concrete binding for the program cell layout, whose LinearLayout in slot 1 includes
 * layout_program_cell_detail. It has no variables, and its one observed field is the included
 * child binding. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each
 * pass the call on to that child, so callers can treat parent and child as one unit.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class LayoutProgramCellBindingImpl extends LayoutProgramCellBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 11 is the size of the bindings array: the root in slot 0 plus slots 1 to 10.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // Marks slot 1 as holding an include of layout_program_cell_detail placed in slot 2.
        // mapBindings therefore stores a LayoutProgramCellDetailBinding there rather than a View,
        // and the constructor casts bindings[2] to that type.
        sIncludes.setIncludes(1, 
            new String[] {"layout_program_cell_detail"},
            new int[] {2},
            new int[] {jp.solvolor.player.R.layout.layout_program_cell_detail});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 0 to 2 are taken by the root, the include's parent and the include, so the views
        // found by id use slots 3 to 10.
        sViewsWithIds.put(R.id.top_margin, 3);
        sViewsWithIds.put(R.id.cell_background, 4);
        sViewsWithIds.put(R.id.button_my_list_container, 5);
        sViewsWithIds.put(R.id.button_my_list, 6);
        sViewsWithIds.put(R.id.my_list_action_view, 7);
        sViewsWithIds.put(R.id.speaker_container, 8);
        sViewsWithIds.put(R.id.imv_speaker, 9);
        sViewsWithIds.put(R.id.bottom_margin, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public LayoutProgramCellBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private LayoutProgramCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 1 is the single observed field, the child binding, which onFieldChange
        // handles as local field 0.
        super(bindingComponent, root, 1
            , (android.widget.Space) bindings[10]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[9]
            , (android.view.View) bindings[7]
            , (jp.solvolor.player.databinding.LayoutProgramCellDetailBinding) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.Space) bindings[3]
            );
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Links programCellDetail to this binding as its container, so a rebind request from the
        // child is raised on this binding.
        setContainedBinding(this.programCellDetail);
        this.programContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets flag 1 (0x2L), the full-rebind flag; flag 0 (0x1L) is kept for changes
                // reported by the child.
                mDirtyFlags = 0x2L;
        }
        // The child keeps its own flags, so it must be invalidated separately or it would skip its
        // next pass.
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
        // Pending if either side has work: for example, flags of 0 here but a dirty child still
        // give true.
        if (programCellDetail.hasPendingBindings()) {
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
        // Forwarded so the child's observers follow the same lifecycle owner as this binding.
        programCellDetail.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeProgramCellDetail((jp.solvolor.player.databinding.LayoutProgramCellDetailBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProgramCellDetail(jp.solvolor.player.databinding.LayoutProgramCellDetailBinding ProgramCellDetail, int fieldId) {
        // field id 0 means the whole included binding changed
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
            mDirtyFlags = 0;
        }
        // Runs the child's pending bindings after this binding's own flags are cleared.
        executeBindingsOn(programCellDetail);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): programCellDetail
        flag 1 (0x2L): null
    flag mapping end*/
}
