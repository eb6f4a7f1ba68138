/*
 * Wires the v6_lv_oa_song row layout into V6LvOaSongBinding. A static table assigns each of
 * fifteen view ids a slot from 1 to 15. mapBindings walks the root view into a sixteen-slot array,
 * with slot 0 for the root, and the private constructor casts each slot to its view type and
 * passes it to the superclass. The layout binds no variables, so setVariable, onFieldChange and
 * executeBindings change no views, and only the dirty flag moves.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class V6LvOaSongBindingImpl extends V6LvOaSongBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers here must match the indexes cast in the private constructor; for example,
        // R.id.bottom_margin is 15, and bindings[15] becomes the bottomMargin argument.
        sViewsWithIds.put(R.id.top_margin, 1);
        sViewsWithIds.put(R.id.cell_background, 2);
        sViewsWithIds.put(R.id.linear_Titile, 3);
        sViewsWithIds.put(R.id.textView_SongName, 4);
        sViewsWithIds.put(R.id.artist_name_container, 5);
        sViewsWithIds.put(R.id.textView_ArtistName, 6);
        sViewsWithIds.put(R.id.purchase_icon_container, 7);
        sViewsWithIds.put(R.id.ic_program_song, 8);
        sViewsWithIds.put(R.id.ic_program_song_ticket, 9);
        sViewsWithIds.put(R.id.ic_program_song_googds, 10);
        sViewsWithIds.put(R.id.textView_OADateStart, 11);
        sViewsWithIds.put(R.id.textView_OAProgram, 12);
        sViewsWithIds.put(R.id.poster_container, 13);
        sViewsWithIds.put(R.id.imageView_Song, 14);
        sViewsWithIds.put(R.id.bottom_margin, 15);
    }

    public V6LvOaSongBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 16 is the fifteen id-mapped views plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private V6LvOaSongBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's alphabetical parameter order, not slot order. That is
        // why slot 0 lands in oaSongContainer and slot 1 goes last as topMargin.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.Space) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Space) bindings[1]
            );
        // oaSongContainer holds slot 0, the root, so clearing its tag and then calling setRootTag
        // leaves only this binding stored on the root view.
        this.oaSongContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag; the next executeBindings clears it again.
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
        // Returns true for every variableId without reading either argument.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the field count is 0, so no field change ever
        // triggers a rebind.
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
