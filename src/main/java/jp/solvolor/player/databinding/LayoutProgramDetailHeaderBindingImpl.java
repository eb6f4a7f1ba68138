/*
 * Connects the inflated program-detail header layout to its binding. sViewsWithIds assigns 38 view
 * ids to array slots 1 to 38, and mapBindings fills a 39-slot array with slot 0 holding the root.
 * The private constructor casts every slot into the superclass constructor, and the root goes to
 * the superclass as well, not to a private field. invalidateAll, hasPendingBindings and
 * executeBindings share the single mDirtyFlags word: a rebind only clears it and writes nothing to
 * the views.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class LayoutProgramDetailHeaderBindingImpl extends LayoutProgramDetailHeaderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Id-to-slot table read by mapBindings. Slot numbers must stay unique and below the array
        // size of 39 passed below. Adding an id therefore means raising that size and adding a
        // matching cast in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnMyList, 1);
        sViewsWithIds.put(R.id.btnPlay, 2);
        sViewsWithIds.put(R.id.btnShare, 3);
        sViewsWithIds.put(R.id.button_topic, 4);
        sViewsWithIds.put(R.id.ic_program_song, 5);
        sViewsWithIds.put(R.id.ic_program_song_goods, 6);
        sViewsWithIds.put(R.id.ic_program_song_ticket, 7);
        sViewsWithIds.put(R.id.ivProgram, 8);
        sViewsWithIds.put(R.id.ivStation, 9);
        sViewsWithIds.put(R.id.iv_station_container, 10);
        sViewsWithIds.put(R.id.linear_layout2, 11);
        sViewsWithIds.put(R.id.play_limit_container, 12);
        sViewsWithIds.put(R.id.program_button_container, 13);
        sViewsWithIds.put(R.id.program_image_container, 14);
        sViewsWithIds.put(R.id.program_info_container, 15);
        sViewsWithIds.put(R.id.program_song_artist, 16);
        sViewsWithIds.put(R.id.program_song_button_container, 17);
        sViewsWithIds.put(R.id.program_song_container, 18);
        sViewsWithIds.put(R.id.program_song_image, 19);
        sViewsWithIds.put(R.id.program_song_info_container, 20);
        sViewsWithIds.put(R.id.program_song_label, 21);
        sViewsWithIds.put(R.id.program_song_list_button_container, 22);
        sViewsWithIds.put(R.id.program_song_purchase_icon_container, 23);
        sViewsWithIds.put(R.id.program_song_title, 24);
        sViewsWithIds.put(R.id.program_tag, 25);
        sViewsWithIds.put(R.id.program_text_container, 26);
        sViewsWithIds.put(R.id.station_image_container, 27);
        sViewsWithIds.put(R.id.text_timefree_vailable, 28);
        sViewsWithIds.put(R.id.text_view_cast, 29);
        sViewsWithIds.put(R.id.text_view_info, 30);
        sViewsWithIds.put(R.id.toggle_show_tags, 31);
        sViewsWithIds.put(R.id.tv_collapse_tags, 32);
        sViewsWithIds.put(R.id.tv_expand_tags, 33);
        sViewsWithIds.put(R.id.tv_genre_personality, 34);
        sViewsWithIds.put(R.id.tv_genre_program, 35);
        sViewsWithIds.put(R.id.tv_program_title, 36);
        sViewsWithIds.put(R.id.tvTime, 37);
        sViewsWithIds.put(R.id.view_genre_container, 38);
    }

    public LayoutProgramDetailHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Builds the 39-element view array from root: index 0 is the root LinearLayout and indices
        // 1 to 38 are the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private LayoutProgramDetailHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the superclass constructor, not slot order. The root,
        // bindings[0], sits between bindings[13] and bindings[14], so moving or reordering these
        // lines hands views to the wrong fields or throws ClassCastException. The leading 0 means
        // no observed fields.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.TextView) bindings[21]
            , (android.widget.LinearLayout) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.LinearLayout) bindings[38]
            );
        // The root is reached through the superclass field that received bindings[0]. Its tag is
        // cleared before setRootTag puts this binding on root.
        this.programDetailContainer.setTag(null);
        setRootTag(root);
        // Overrides the all-ones value from the field initializer with 0x1 and schedules the first
        // rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writes to the flags happen under the instance monitor, the same lock executeBindings and
        // hasPendingBindings take.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll (flags 0x1) until executeBindings resets the
            // flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id is answered with true and nothing is kept.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because this binding registers no observed fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // A rebind consists only of this reset. No view in the header is changed by it.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
