/*
 * A full-size overlay that inflates its layout through view binding. When its first layout is
 * tapped, it hides that layout and calls the listener given at construction.
 */
package jp.solvolor.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import jp.solvolor.player.databinding.LayoutFirstViewBinding;

public class FirstView extends FrameLayout {
    private final FirstViewTouchListener firstViewTouchListener;

    public FirstView(Context context, FirstViewTouchListener listener) {
        super(context);
        this.firstViewTouchListener = listener;

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutFirstViewBinding binding = LayoutFirstViewBinding.inflate(layoutInflater, this, true);
        // The tapped layout is hidden before the callback, so once hidden it cannot be tapped
        // again.
        binding.layoutFirst.setOnClickListener(view -> {
            view.setVisibility(GONE);
            listener.onTouch();
        });
    }

    public interface FirstViewTouchListener {
        void onTouch();
    }
}
