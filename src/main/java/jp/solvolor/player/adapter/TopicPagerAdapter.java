/*
 * Feeds topic cards into a pager. Every card uses one layout, and the adapter's Type, fixed at
 * construction, picks the holder bind method that fills it. Items come from the data list by
 * position and are cast to Info for information and maintenance cards, and to BannerItem for
 * banners. One Tokyo-zone Calendar is shared by every bind call to format dates. The click
 * listener set on the adapter is handed to each holder when it is bound.
 */
package jp.solvolor.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.solvolor.player.R;
import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.util.TimeUtils;
import jp.solvolor.player.view.BannerImageView;

/**
 * T has to match the chosen type: Info for INFORMATION and MAINTENANCE, BannerItem for BANNER.
 * Otherwise the casts in onBindViewHolder throw ClassCastException.
 */
public class TopicPagerAdapter<T> extends RecyclerPagerAdapter<TopicPagerAdapter.ViewHolder> {

    public enum Type {
        INFORMATION, MAINTENANCE, BANNER
    }

    private Context context;
    /**
     * Reused by every bind. Each bind sets its time before reading fields, so no date left over
     * from an earlier card reaches the next one.
     */
    private Calendar calendar;
    private ItemClickListener listener;
    private Type type;
    private List<T> data;

    public TopicPagerAdapter(Context context, Type type, List<T> data) {
        this.context = context;
        this.type = type;
        this.data = data;

        calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_topic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The branch depends on the adapter's type, not the position. So every holder of one
        // adapter goes through the same bind method, and the visibility changes a bind method
        // makes are never undone by a different one.
        if (type == Type.INFORMATION) {
            Info item = (Info) getItem(position);
            holder.bindInformation(context, item, calendar, listener);
        } else if (type == Type.MAINTENANCE) {
            Info item = (Info) getItem(position);
            holder.bindMaintenance(context, item, calendar, listener);
        } else {
            BannerItem item = (BannerItem) getItem(position);
            holder.bindBanner(context, item, listener);
        }
    }

    @Override
    public int getItemCount() {
        // getCountReal stays the size of the data list even when a subclass, such as the banner
        // adapter, reports a larger count here.
        return getCountReal();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getCountReal() {
        return data.size();
    }

    /**
     * A holder receives the listener only when it is bound. Holders bound before this call keep
     * the earlier listener, possibly null, until they are bound again.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerPagerAdapter.ViewHolder {

        @BindView(R.id.container)
        public LinearLayout container;

        @BindView(R.id.view_topic_type)
        public View viewType;

        @BindView(R.id.tv_topic_title)
        public TextView tvTitle;

        @BindView(R.id.tv_topic_type)
        public TextView tvType;

        @BindView(R.id.tv_topic_date)
        public TextView tvDate;

        @BindView(R.id.imv_poster)
        public BannerImageView imvPoster;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bindInformation(Context context, Info item, Calendar calendar, ItemClickListener listener) {
            imvPoster.setVisibility(View.GONE);
            viewType.setBackground(context.getResources().getDrawable(R.drawable.bg_round_red));
            tvType.setText("お知らせ");
            tvTitle.setText(item.getTitle());

            // The date text is parsed with the yyyy.MM.dd pattern and rewritten as year/month/day
            // plus a day-name character. MONTH is 0-based, hence the + 1. DAY_OF_WEEK runs from 1
            // for Sunday to 7 for Saturday, so subtracting 1 indexes the seven-character string
            // from its first character.
            calendar.setTime(TimeUtils.parseDate(item.getDate(), "yyyy.MM.dd"));
            String date = String.format("%d/%02d/%02d(%c)",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    "日月火水木金土".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1));
            tvDate.setText(date);

            // Each bind replaces the click listener, so a click reports the item from this
            // holder's most recent bind.
            container.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClick(Type.INFORMATION, item);
                }
            });
        }

        public void bindMaintenance(Context context, Info item, Calendar calendar, ItemClickListener listener) {
            imvPoster.setVisibility(View.GONE);
            viewType.setBackground(context.getResources().getDrawable(R.drawable.bg_round_gray_700));
            tvType.setText("メンテナンス");
            tvTitle.setText(item.getTitle());

            // Formats the date the same way as bindInformation, reading and changing the shared
            // calendar.
            calendar.setTime(TimeUtils.parseDate(item.getDate(), "yyyy.MM.dd"));
            String date = String.format("%d/%02d/%02d(%c)",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    "日月火水木金土".charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1));
            tvDate.setText(date);

            container.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClick(Type.MAINTENANCE, item);
                }
            });
        }

        public void bindBanner(Context context, BannerItem item, ItemClickListener listener) {
            String imgUrl;
            // Prefers the 960x540 image, then the large one, then the base one. If all are empty,
            // any earlier load is replaced and the poster view is cleared.
            if (!TextUtils.isEmpty(item.getImg960x540())) {
                imgUrl = item.getImg960x540();
            } else if (!TextUtils.isEmpty(item.getImgLarge())) {
                imgUrl = item.getImgLarge();
            } else {
                // getImg is taken as it is, so it may still be empty or null; the check below
                // handles that case.
                imgUrl = item.getImg();
            }

            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(context.getApplicationContext())
                        .load(imgUrl)
                        .into(imvPoster);
            } else {
                Glide.with(context.getApplicationContext())
                        .load((String) null)
                        .into(imvPoster);
            }

            // Banner cards show only the image, so the badge, label, title and date views are
            // hidden.
            viewType.setVisibility(View.GONE);
            tvType.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            tvDate.setVisibility(View.GONE);

            container.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClick(Type.BANNER, item);
                }
            });
        }
    }

    /**
     * Swaps the backing list without sending any change notification. Counts and items then come
     * from the new list.
     */
    public void setData(List<T> data) {
        this.data = data;
    }

    public Type getAdapterType() {
        return this.type;
    }

    /**
     * object is the Info or BannerItem that was bound, matching the Type passed with it.
     */
    public interface ItemClickListener {
        void onClick(Type type, Object object);
    }
}
