/*
 * Shows a notification icon with an optional count badge over it. The layout is inflated into this
 * view at construction, and setCount switches between the plain icon and the badge icon with its
 * count.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.solvolor.player.R;
import jp.solvolor.player.databinding.LayoutNotificationBadgeViewBinding;

public class NotificationBadgeView extends ConstraintLayout {

    private Context context;

    private LayoutNotificationBadgeViewBinding binding;

    public NotificationBadgeView(Context context) {
        this(context, null);
    }

    public NotificationBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToParent is true, so the badge layout becomes this view's child.
        binding = LayoutNotificationBadgeViewBinding.inflate(inflater, this, true);
    }

    public void setCount(int count){
        // Zero or a negative count gives the plain icon and hides the badge entirely.
        if(count <= 0){
            binding.imvNotification.setImageResource(R.drawable.ic_notification);
            binding.badgeCountContainer.setVisibility(GONE);
            return;
        }

        // Resets the size to 11sp on each call, because an earlier count above 99 may have shrunk
        // it.
        binding.badgeCount.setTextSize(11);
        String s_count = String.valueOf(count);

        // For example 150 shows "99+" at 9sp, while 99 shows "99" at 11sp.
        if(count > 99){
            binding.badgeCount.setTextSize(9);
            s_count = "99+";
        }
        binding.imvNotification.setImageResource(R.drawable.ic_notification_badge);
        binding.badgeCountContainer.setVisibility(VISIBLE);
        binding.badgeCount.setText(s_count);
    }
}
