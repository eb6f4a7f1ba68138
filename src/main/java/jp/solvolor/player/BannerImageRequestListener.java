/*
 * Sizes a banner image button so a Glide-loaded image keeps its aspect ratio across its banner
 * container. When a drawable arrives, a task posted to the button copies the container's layout
 * width, sets the height from the image's height-to-width ratio, then shows the drawable and
 * requests layout.
 */
package jp.solvolor.player;

import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class BannerImageRequestListener implements RequestListener<Drawable> {

    /**
     * Screen whose binding holds the banner button and its container; it is read when the posted
     * task runs.
     */
    final V6FragmentHomeDetailProgram program;


    BannerImageRequestListener(V6FragmentHomeDetailProgram program) {
        this.program = program;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide's usual path for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Posting defers the resize to a later pass on the UI thread instead of running it inside
        // Glide's callback.
        program.binding.buttonBanner.post(() -> {
                    ViewGroup.LayoutParams layoutParams = program.binding.buttonBanner.getLayoutParams();
                    layoutParams.width = program.binding.linearBanner.getLayoutParams().width;
                    float ky = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
                    // Height uses the container's measured width. Example: a
                    // 640x160 image at 320 px gives 80 px.
                    layoutParams.height = (int) ((float) program.binding.linearBanner.getWidth() * ky);
                    program.binding.buttonBanner.setLayoutParams(layoutParams);
                    program.binding.buttonBanner.setImageDrawable(drawable);
                    program.binding.buttonBanner.requestLayout();
                }
        );
        // False lets Glide also hand the drawable to its target.
        return false;
    }
}
