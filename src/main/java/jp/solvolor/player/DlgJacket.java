/*
 * Shows a pre-roll item's title, artist and jacket image in a modal dialog. Building it sends a
 * view beacon, and the purchase button sends a click beacon and opens the item's link in a
 * browser. create wires the views, starts a spinning progress indicator, registers image_callback
 * with the shared image_downloader and binds the image URL. layout sizes the image and the dialog
 * from the screen width and the bitmap's aspect ratio, and runs again on each downloader update
 * while the dialog is showing. Dismissing or cancelling calls dispose, which removes the callback.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibUtil.LogCategory;

public class DlgJacket implements View.OnClickListener, Dialog.OnDismissListener, Dialog.OnCancelListener{
    static final LogCategory log = new LogCategory("DlgJaket");
    ActCustomSchema act;
    Dialog		dialog;
    View viewRoot;
    View ivPrepare;
    ImageView ivImage;
    SolvolorPreRoll	item;
    String station_id;

    /**
     * The shared downloader fires this on image updates. The isShowing check skips layout for a
     * dialog that is not on screen, and passing true makes layout return early while this item's
     * bitmap is still absent.
     */
    private final ImageDownloader.Callback image_callback= new ImageDownloader.Callback(){
        @Override
        public void onUpdate(){
            if(dialog.isShowing()) layout(true);
        }
    };

    /**
     * Reads title, artist, evid, cm_img and cm_url from item. It returns the dialog without
     * calling show, so the caller must show it.
     */
    public static Dialog create(ActCustomSchema act,SolvolorPreRoll item,String station_id){
        DlgJacket self= new DlgJacket();
        self.act= act;
        self.item= item;
        self.station_id= station_id;
        Dialog dialog= new Dialog(act, R.style.AreafreeAlertDialogTheme);
        self.dialog= dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The back key cancels the dialog (onCancel, then dispose), but a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(self);
        dialog.setOnCancelListener(self);
        View view= act.getLayoutInflater().inflate(R.layout.dlg_jaket,null,false);
        self.viewRoot= view;
        dialog.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        self.ivImage = view.findViewById(R.id.ivImage);
        self.ivPrepare = view.findViewById(R.id.ivPrepare);
        view.findViewById(R.id.btnClose).setOnClickListener(self);
        view.findViewById(R.id.btnPurchase).setOnClickListener(self);
        view.findViewById(R.id.btnProfile).setOnClickListener(self);

        ((TextView)view.findViewById(R.id.tvTitle)).setText(item.title);
        ((TextView)view.findViewById(R.id.tvArtist)).setText(item.artist);

        {	act.solvolor.sendBeaconView(station_id, item.evid);
        }

        // Imageが読み込み完了するまでProgress表示
        Animation animation;
        // Rotates from 360 to 0 degrees around the view's centre, one turn per 1000 ms, repeating
        // until hidePrepare clears it.
        animation = new RotateAnimation(360.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        self.ivPrepare.startAnimation(animation);

        ActCustomSchema.image_downloader.addCallback(self.image_callback);
        ActCustomSchema.image_downloader.bindImageView(self.ivImage, item.cm_img, null);
		// Runs once with bUpdate false so sizes are set even with no bitmap yet. If peek already
		// returns the bitmap, the spinner is hidden at once.
		self.layout(false);
        return dialog;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        dispose();
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        dispose();
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the KARTE visual-tracking hook before the click is handled.
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        switch (v.getId()) {
            case R.id.btnClose:			//閉じる
            {	dialog.dismiss();
                break;
            }
            case R.id.btnPurchase:		//購入
                // The click beacon goes out before the browser opens, and the dialog stays open.
                act.solvolor.sendBeaconClick(station_id, item.evid, null);
                act.open_browser(item.cm_url);
                break;
        }
    }

    /**
     * Called from both onDismiss and onCancel, so on a cancel it can run twice.
     */
    void dispose(){
        ActCustomSchema.image_downloader.removeCallback(image_callback);
    }

    void hidePrepare(){
        ivPrepare.clearAnimation();
        ivPrepare.setVisibility(View.GONE);
        ivImage.setVisibility(View.VISIBLE);
    }

    /**
     * bUpdate is true only for downloader updates. In that case a missing bitmap means nothing
     * changed for this item, so no relayout is done. The initial call (false) always sizes the
     * views.
     */
    void layout(boolean bUpdate) {
        float ratio;
        int image_h;

        Bitmap bmp= ActCustomSchema.image_downloader.peek(item.cm_img);
        if(bmp==null && bUpdate){
            //Imageが変更されたときのみ再配置
            return ;
        }
        if(bmp!=null){
            hidePrepare();
            ivImage.setImageBitmap(bmp);
        }

        // A missing bitmap or a zero height falls back to ratio 1, which avoids dividing by zero
        // and gives a square placeholder.
        if (bmp == null || bmp.getHeight() <= 0) {
            ratio = 1;
        } else {
            ratio = (float) bmp.getWidth() / bmp.getHeight();
        }

        float displayMetrics = act.getResources().getDisplayMetrics().widthPixels;

        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: with widthPixels
        // 1080, dlg_w is 900 and image_w is 500; a 600x400 bitmap gives ratio 1.5 and image_h
        // (int)(0.5+333.3) = 333.
        int dlg_w = (int) ((0.5f + 0.8333333f * displayMetrics));
        int image_w = (int) ((0.5f + 0.46296296f * displayMetrics));
        image_h= (int) ((0.5f + image_w / ratio));

        {
            ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
            lp.width = image_w;
            lp.height = image_h;
            ivImage.setLayoutParams(lp);
        }
        {
            ViewGroup.LayoutParams lp = viewRoot.getLayoutParams();
            lp.width = dlg_w;
            viewRoot.setLayoutParams(lp);
        }

        // The window width matches viewRoot's width, and the height wraps the content.
        dialog.getWindow().setLayout(dlg_w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
