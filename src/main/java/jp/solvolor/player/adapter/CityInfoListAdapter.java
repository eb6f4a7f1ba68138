/*
 * Shows received SoundUD records, one row each: an optional spot icon and content image decoded
 * from local file paths, a title, text, received date and a nested four-column grid of links. Each
 * bind creates a fresh CityInfoListLinkDataAdapter for that row's links with this adapter as its
 * listener. A tapped link therefore comes back through onClickItem and is published on RxBus as an
 * OpenBrowserEvent. The list passed to the constructor or setData is held by reference.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.R;
import jp.solvolor.player.model.event.OpenBrowserEvent;
import jp.solvolor.soundud.SoundUDReceivedData;

public class CityInfoListAdapter  extends RecyclerView.Adapter<CityInfoListAdapter.ViewHolder> implements CityInfoListLinkDataAdapter.itemListener{
    private Context mContex;
    /**
     * Holds only the link adapter created by the most recent bind; each row's grid keeps its own
     * adapter through setAdapter.
     */
    private  CityInfoListLinkDataAdapter mLinkDataAdapter;
    private List<SoundUDReceivedData> data;
    
    public CityInfoListAdapter(Context context, List<SoundUDReceivedData> list) {
        // The context must be an ActCustomSchema; any other Context makes this cast throw
        // ClassCastException.
        this.mContex = (ActCustomSchema)context;
        this.data = list;
    }

    @NonNull
    @Override
    public CityInfoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v6_frag_city_info_notify_item, parent, false);
        CityInfoListAdapter.ViewHolder holder = new CityInfoListAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CityInfoListAdapter.ViewHolder holder, int position) {
        File spotImgFile;
        File contentImgFile;
        try {
            // スポットアイコン
            if (data.get(position).getSpotIconPath() != null){
                // A missing file throws FileNotFoundException, which is an IOException. That skips
                // the rest of the try block, so this row's content image is left as it was.
                spotImgFile = new File(data.get(position).getSpotIconPath());
                try (InputStream iS = new FileInputStream(spotImgFile)) {
                    // decodeStream returns null for data it cannot decode, which clears the image
                    // while the view is still made visible.
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(iS));
                    holder.spotIconPath.setImageBitmap(bitmap);
                }
                holder.spotIconPath.setVisibility(View.VISIBLE);
            } else {
                holder.spotIconPath.setVisibility(View.GONE);
            }

            // コンテンツ画像
            if (data.get(position).getContentImagePath() != null){
                contentImgFile = new File(data.get(position).getContentImagePath());
                try (InputStream iS = new FileInputStream(contentImgFile)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(iS));
                    holder.contentImage.setImageBitmap(bitmap);
                }
                holder.contentImage.setVisibility(View.VISIBLE);
            } else {
                holder.contentImage.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            // The error is only logged; the title, text, date and links below are still bound.
            e.printStackTrace();
        }

        // スポットタイトル
        holder.spotTitle.setText(data.get(position).getSpotTitle());

        // テキスト
        holder.contentText.setText(data.get(position).getContentText());

        // 日付
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.JAPAN);
        // Locale.JAPAN makes (E) print the Japanese weekday character. getReceivedAt must return a
        // Date or a Number, or format throws.
        holder.receivedAt.setText(dateFormatDay.format(data.get(position).getReceivedAt()));

        setupAdapter(position,holder.rc_traffic, holder.separator);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<SoundUDReceivedData> data) {
        this.data = data;
    }
    /**
     * Runs on every bind because a recycled row still carries the previous record's grid adapter.
     * With links, it installs a new adapter in a four-column vertical grid. With a null or empty
     * list, it detaches the adapter and hides the separator while keeping its space.
     */
    private void setupAdapter(int position,RecyclerView cityInfoRequest, View separator){
        List<SoundUDReceivedData.LinkData> array = data.get(position).getSpotFreeLink();
        if (array != null && array.size() > 0) {
            separator.setVisibility(View.VISIBLE);
            mLinkDataAdapter = new CityInfoListLinkDataAdapter(array, this);

            cityInfoRequest.setLayoutManager(new GridLayoutManager(mContex,4,GridLayoutManager.VERTICAL,false));
            cityInfoRequest.setAdapter(mLinkDataAdapter);
        } else {
            separator.setVisibility(View.INVISIBLE);
            cityInfoRequest.setAdapter(null);
        }
    }
    @Override
    public void onClickItem(String url) {
        // Reached from the inner link adapter on an icon tap; only RxBus subscribers to
        // OpenBrowserEvent act on the URL.
        RxBus.publish(new OpenBrowserEvent(url));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.spotIconPath) public ImageView spotIconPath;
        @BindView(R.id.spotTitle) public TextView spotTitle;
        @BindView(R.id.contentText) public TextView contentText;
        @BindView(R.id.receivedAt) public TextView receivedAt;
        @BindView(R.id.grid_traffic)
        public RecyclerView rc_traffic;
        @BindView(R.id.separator) public View separator;
        @BindView(R.id.contentImagePath) public ImageView contentImage;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
