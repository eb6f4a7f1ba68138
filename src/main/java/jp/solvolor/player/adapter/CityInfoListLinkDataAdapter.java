/*
 * Lists one row's link entries, each with an optional icon decoded from a local file path and a
 * title. A tapped icon's URL is handed to the itemListener given by the owning adapter. The
 * caller's list is kept by reference and is also what getData returns.
 */
package jp.solvolor.player.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.solvolor.player.R;
import jp.solvolor.soundud.SoundUDReceivedData;

public class CityInfoListLinkDataAdapter extends RecyclerView.Adapter<CityInfoListLinkDataAdapter.viewHolder> {

    private List<SoundUDReceivedData.LinkData> mData;
    private itemListener mListener;

    public CityInfoListLinkDataAdapter(List<SoundUDReceivedData.LinkData> mData, itemListener listener) {
        this.mData = mData;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CityInfoListLinkDataAdapter.viewHolder holder, int position) {
        SoundUDReceivedData.LinkData linkData = mData.get(position);
        try {
            // A missing file goes to the FileNotFoundException branch, which hides the icon; other
            // read errors are only logged and leave the view as last set.
            if (linkData.getIconPath() != null){
                File file = new File(linkData.getIconPath());
                try (InputStream is = new FileInputStream(file)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is));
                    holder.itemImg.setImageBitmap(bitmap);
                    // Visibility is restored on success because a recycled holder may have been
                    // hidden for an earlier entry.
                    holder.itemImg.setVisibility(View.VISIBLE);
                }
            } else {
                holder.itemImg.setVisibility(View.GONE);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            holder.itemImg.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.itemTitle.setText(linkData.getTitle());

        // Only the icon takes taps, not the title. The lambda captures the bind-time position and
        // rereads mData on the tap, so it reports the URL of whatever entry sits at that index at
        // that moment.
        holder.itemImg.setOnClickListener(v -> {
            mListener.onClickItem(mData.get(position).getUrl());
        });
    }

    @NonNull
    @Override
    public CityInfoListLinkDataAdapter.viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_info_new,parent, false);
        viewHolder viewholder = new viewHolder(view);
        return viewholder;
    }

    public class viewHolder extends RecyclerView.ViewHolder{
        private ImageView itemImg;
        private TextView itemTitle;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            itemImg = itemView.findViewById(R.id.item_new_image);
            itemTitle = itemView.findViewById(R.id.item_new_title);
        }
    }
    /**
     * Package-private callback for a tapped link URL; CityInfoListAdapter implements it.
     */
    interface itemListener {
        void onClickItem(String url);
    }

    public List<SoundUDReceivedData.LinkData> getData() {
        return mData;
    }
}
