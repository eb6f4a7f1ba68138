/*
 * Binds the fragment_genre_register_result layout, which embeds layout_genre_register_bottom as a
 * nested binding. Five slots are mapped: root, nested binding, two TextViews and a LinearLayout,
 * and the nested binding is linked as contained. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings all reach the nested binding too. Bit 0x1 of the dirty
 * flag records a change reported by the nested binding, bit 0x2 a full invalidation;
 * executeBindings clears both before running the nested binding's work.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class FragmentGenreRegisterResultBindingImpl extends FragmentGenreRegisterResultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to the 5 mapped slots; setIncludes(0, ...) places the include under the root in
        // slot 0 and its binding into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"layout_genre_register_bottom"},
            new int[] {1},
            new int[] {jp.solvolor.player.R.layout.layout_genre_register_bottom});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.genre_register_info_main, 2);
        sViewsWithIds.put(R.id.genre_register_info_sub, 3);
        sViewsWithIds.put(R.id.genre_results, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentGenreRegisterResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: root in 0, included binding in 1, genre_register_info_main in 2,
        // genre_register_info_sub in 3 and genre_results in 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentGenreRegisterResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is reserved, and it is read back in onFieldChange as local field 0, the
        // included binding.
        super(bindingComponent, root, 1
            , (jp.solvolor.player.databinding.LayoutGenreRegisterBottomBinding) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // After this link, rebind requests from the included binding are routed through this
        // binding.
        setContainedBinding(this.genreRegisterBottom);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2, then invalidates the included binding, so a new instance and its
                // nested binding both start with pending work.
                mDirtyFlags = 0x2L;
        }
        genreRegisterBottom.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work is reported when either this binding's flags are nonzero or the included
        // binding still has work.
        if (genreRegisterBottom.hasPendingBindings()) {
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
        // Hands the same owner to the included binding so both defer and resume rebinds together.
        genreRegisterBottom.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the only slot reserved by the constructor; any other id falls
                // through to false.
                return onChangeGenreRegisterBottom((jp.solvolor.player.databinding.LayoutGenreRegisterBottomBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGenreRegisterBottom(jp.solvolor.player.databinding.LayoutGenreRegisterBottomBinding GenreRegisterBottom, int fieldId) {
        // Only field id 0, a change to the whole object, sets a bit. Example: with mDirtyFlags at
        // 0x2 after invalidateAll, this makes it 0x3, and true is returned so the base class asks
        // for a rebind.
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
        // Clears own flags, then runs the included binding's pending work; this layout writes
        // nothing into its own views.
        executeBindingsOn(genreRegisterBottom);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): genreRegisterBottom
        flag 1 (0x2L): null
    flag mapping end*/
}
