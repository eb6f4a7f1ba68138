/*
 * Shows pager tabs as images instead of text. Each holder is inflated from image_tab_view_holder.
 * update loads the tab string into the ImageView through Glide, shows unselected tabs at half
 * opacity, and uses the description as the accessibility text.
 */
package jp.solvolor.player.pager.program;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import jp.solvolor.player.R;
import jp.solvolor.player.pager.InfinitePagerAdapter;
import jp.solvolor.player.pager.TabAdapter;

public class StationLogoTabAdapter extends TabAdapter {

    Context mContext;

    public StationLogoTabAdapter(Context context, InfinitePagerAdapter infinitePagerAdapter, OnTabSelected onTabSelected) {
        super(infinitePagerAdapter, onTabSelected);
        // Glide uses this context to tie image loads to its lifecycle.
        this.mContext = context;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = createView(R.layout.image_tab_view_holder, parent);
        return new ImageTabViewHolder(v);
    }

    public class ImageTabViewHolder extends TabViewHolder {
        ImageView mTabImage;
        public ImageTabViewHolder(View itemView) {
            super(itemView);

            mTabImage = itemView.findViewById(R.id.tab_image);
        }

        @Override
        public void update(String tab, String description, boolean isSelected) {
            // The tab string is passed to Glide as the load source, so it must be something Glide
            // can resolve, such as an image URL.
            Glide.with(StationLogoTabAdapter.this.mContext)
                 .load(tab)
                 .into(mTabImage);

            // Selected tab is fully opaque and the others are at 0.5, so the current station
            // stands out.
            mTabImage.setAlpha(isSelected ? 1.0F : 0.5F);
            mTabImage.setContentDescription(description);
        }
    }
}
