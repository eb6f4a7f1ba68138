/*
 * Resizes a program header image view so a Glide-loaded image keeps its aspect ratio at the view's
 * current width, then sets the drawable; load failures are left to Glide.
 */
package jp.solvolor.player;

import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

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
        program.binding.programDetailHeader.ivProgram.post(() -> {
            float ky = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
            // The layout params are changed in place, so requestLayout below is needed for the new
            // height to apply. Example: a 400x300 image in a 200 px wide view gets 150 px.
            program.binding.programDetailHeader.ivProgram.getLayoutParams().height = (int) ((float) program.binding.programDetailHeader.ivProgram.getWidth() * ky);
            program.binding.programDetailHeader.ivProgram.setImageDrawable(drawable);
            program.binding.programDetailHeader.ivProgram.requestLayout();
        });
        // Returning false lets Glide deliver the drawable to its target as usual.
        return false;
    }
}
