package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class V6FragDetailProgramBindingImpl extends V6FragDetailProgramBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nineteen is the total slot count; setIncludes on slot 0 says the root directly includes
        // layout_program_detail_header, whose binding goes into slot 15.
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(0, 
            new String[] {"layout_program_detail_header"},
            new int[] {15},
            new int[] {jp.solvolor.player.R.layout.layout_program_detail_header});
        // Slot 15 is absent here because the include occupies it; every other number from 1 to 18
        // must match a cast in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.buffer_indicator_inner, 1);
        sViewsWithIds.put(R.id.button_banner, 2);
        sViewsWithIds.put(R.id.iv_left_arrow, 3);
        sViewsWithIds.put(R.id.iv_right_arrow, 4);
        sViewsWithIds.put(R.id.linear_banner, 5);
        sViewsWithIds.put(R.id.linear_detail_next_program, 6);
        sViewsWithIds.put(R.id.linear_detail_recommend, 7);
        sViewsWithIds.put(R.id.linear_next, 8);
        sViewsWithIds.put(R.id.linear_recommend, 9);
        sViewsWithIds.put(R.id.linear_recommend_premium, 10);
        sViewsWithIds.put(R.id.llFlicker, 11);
        sViewsWithIds.put(R.id.llScrollInner, 12);
        sViewsWithIds.put(R.id.news_container, 13);
        sViewsWithIds.put(R.id.news_recycler, 14);
        sViewsWithIds.put(R.id.scroll_view, 16);
        sViewsWithIds.put(R.id.text_view_next, 17);
        sViewsWithIds.put(R.id.text_view_recommend, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public V6FragDetailProgramBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private V6FragDetailProgramBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, reserving local field 0 for the header binding.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (jp.galdenia.view.FlickLinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (jp.solvolor.player.databinding.LayoutProgramDetailHeaderBinding) bindings[15]
            , (jp.solvolor.player.view.ProgramDetailScrollView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers this binding as the header's container, so a rebind the header requests is
        // routed through this binding.
        setContainedBinding(this.programDetailHeader);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the general invalidation bit, which leaves bit 0x1 free for header
                // changes.
                mDirtyFlags = 0x2L;
        }
        // The header is invalidated too, so a full refresh also rebinds its views.
        programDetailHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the header counts as pending here even when this binding's own bits are
        // all clear.
        if (programDetailHeader.hasPendingBindings()) {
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
        // Forwarded so the included header observes with the same lifecycle owner.
        programDetailHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the header; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeProgramDetailHeader((jp.solvolor.player.databinding.LayoutProgramDetailHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProgramDetailHeader(jp.solvolor.player.databinding.LayoutProgramDetailHeaderBinding ProgramDetailHeader, int fieldId) {
        // Only field id 0 sets bit 0x1 and returns true; for example flags at 0 become 0x1. Other
        // ids leave the flags untouched and return false.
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
        // Flags are cleared under the lock before the work starts, so an invalidation arriving
        // meanwhile sets a fresh bit instead of being wiped.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the header's pending bindings as part of this pass, since the header is contained
        // in this binding.
        executeBindingsOn(programDetailHeader);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): programDetailHeader
        flag 1 (0x2L): null
    flag mapping end*/
}
