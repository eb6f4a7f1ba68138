package jp.solvolor.Player;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Resizes the program image so it keeps the drawable's aspect ratio at the view's current width.
 */
class ProgramImageRequestListener implements RequestListener<Drawable> {

    final V6FragmentHomeDetailProgram program;


    ProgramImageRequestListener(V6FragmentHomeDetailProgram program) {
        this.program = program;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Posted so that getWidth() is read after layout. Returning false lets Glide also deliver
        // the resource to the target.
        program.ivProgram.post(() -> {
            // Example: a 300x200 drawable gives ky 0.667, so at 600 px width the height becomes
            // 400.
            float ky = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
            program.ivProgram.getLayoutParams().height = (int) ((float) program.ivProgram.getWidth() * ky);
            program.ivProgram.setImageDrawable(drawable);
            program.ivProgram.requestLayout();
        });
        return false;
    }
}
