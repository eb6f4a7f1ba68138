/*
 * Fills FragGenreProgramBinding's view fields from a single scan of the inflated hierarchy and
 * tracks whether a rebind is pending. The public constructor collects views into a twelve-slot
 * array through mapBindings, with sViewsWithIds placing each id. The private constructor then
 * casts each slot into the parent's fields. Nothing is bound from variables or observables, so
 * mDirtyFlags is the only state: invalidateAll sets it, hasPendingBindings reads it and
 * executeBindings clears it, each under the object's lock.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class FragGenreProgramBindingImpl extends FragGenreProgramBinding  {

    /**
     * Null because no included layouts exist, so mapBindings creates no nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its array slot. Slot 0 is kept for the root, so the eleven ids
        // occupy slots 1 to 11.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btn_genre_register_unregisterd, 1);
        sViewsWithIds.put(R.id.btn_genre_search, 2);
        sViewsWithIds.put(R.id.scroll_view_program, 3);
        sViewsWithIds.put(R.id.tv_current_area, 4);
        sViewsWithIds.put(R.id.tv_empty_program, 5);
        sViewsWithIds.put(R.id.tv_genre_register_change, 6);
        sViewsWithIds.put(R.id.tv_registered_genre, 7);
        sViewsWithIds.put(R.id.view_empty_program, 8);
        sViewsWithIds.put(R.id.view_genre, 9);
        sViewsWithIds.put(R.id.view_genre_register_change, 10);
        sViewsWithIds.put(R.id.view_genre_register_unregisterd, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Size 12 is the eleven mapped ids plus slot 0 for the root; it must grow whenever
     * sViewsWithIds does.
     */
    public FragGenreProgramBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragGenreProgramBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which is why
        // onFieldChange can always return false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ScrollView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that identified the root during mapping.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so later lookups of that view's binding return this
        // object.
        setRootTag(root);
        // Runs after the field initializer, so mDirtyFlags drops from all 64 bits to 0x1 and a
        // rebind is requested at once.
        invalidateAll();
    }

    /**
     * Marks bit 0 dirty, then asks ViewDataBinding to schedule executeBindings. The lock keeps
     * this write from interleaving with executeBindings clearing the flags.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction or any invalidateAll until executeBindings has run.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every variableId and stores nothing, as this binding holds no variable
     * fields.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * No view needs updating, so running the bindings only resets the flags to 0, after which
     * hasPendingBindings reports false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
