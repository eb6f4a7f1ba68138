/*
 * Plays a pre-roll video in a modal dialog, pausing radio playback while it runs and falling back
 * to a still image when the video ends or fails. create stops playback if it is playing and
 * records that in bMuted. It then binds the image, sends a view beacon, starts the spinner, picks
 * a stream with chooseStream and starts the VideoView. After that the media listeners drive the
 * dialog: onPrepared hides the spinner, and onCompletion and onError call showImage, which stops
 * the video and relayouts for the image. dispose runs on dismiss or cancel: it removes the image
 * callback, stops the video, and restarts playback only if bMuted is still true.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibUtil.LogCategory;

public class DlgPreRoll implements View.OnClickListener, Dialog.OnDismissListener, Dialog.OnCancelListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
    static final LogCategory log = new LogCategory("DlgPreRoll");
    ActCustomSchema act;
    Dialog		dialog;

    View viewRoot;
    ImageView ivImage;
    VideoView vvVideo;
    View ivPrepare;
    SolvolorPreRoll.Stream stream;
    SolvolorPreRoll	item;
    String station_id;
    /**
     * True only while this dialog has stopped playback and still owes a restart. dispose clears it
     * after restarting, so the restart happens once.
     */
    boolean bMuted;

    private final ImageDownloader.Callback image_callback= new ImageDownloader.Callback(){
        @Override
        public void onUpdate(){
            // Refreshes ivImage, then relayouts. layout uses the image branch only when ivImage is
            // visible; while the video shows, it resizes from the stream's dimensions instead.
            if(dialog.isShowing()){
				ActCustomSchema.image_downloader.updateImageView(ivImage);
                layout(true);
            }
        }
    };

    public static Dialog create(ActCustomSchema act,SolvolorPreRoll item,String station_id){
        DlgPreRoll self= new DlgPreRoll();
        self.act= act;
        self.item= item;
        self.station_id= station_id;
        Dialog dialog= new Dialog(act, R.style.AreafreeAlertDialogTheme);
        self.dialog= dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(self);
        dialog.setOnCancelListener(self);
        View view= act.getLayoutInflater().inflate(R.layout.dlg_preroll,null,false);
        self.viewRoot= view;
        dialog.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        self.vvVideo= view.findViewById(R.id.vvVideo);
        self.ivImage = view.findViewById(R.id.ivImage);
        self.ivPrepare= view.findViewById(R.id.ivPrepare);
        view.findViewById(R.id.btnClose).setOnClickListener(self);
        view.findViewById(R.id.btnPurchase).setOnClickListener(self);
        view.findViewById(R.id.btnProfile).setOnClickListener(self);

        {	if(act.solvolor.getPlayStatus().isPlaying()){
                // Set before stopping so that dispose knows to call play_restart when the dialog
                // closes.
                self.bMuted= true;
                act.solvolor.play_stop(PlayStopReason.UserControl);
            }
        }
        ActCustomSchema.image_downloader.addCallback(self.image_callback);
        ActCustomSchema.image_downloader.bindImageView(self.ivImage,item.cm_img,null);

        ((TextView)view.findViewById(R.id.tvTitle)).setText(item.title);
        {	act.solvolor.sendBeaconView(station_id, item.evid);
        }

        // Imageが読み込み完了するまでProgress表示
        Animation animation;
        animation = new RotateAnimation(360.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        self.ivPrepare.startAnimation(animation);

        self.stream= item.chooseStream();

        // Puts the video's surface above the dialog window so the video is not hidden behind the
        // dialog's content.
        self.vvVideo.setZOrderOnTop(true);
        self.vvVideo.setOnCompletionListener(self);
        self.vvVideo.setOnPreparedListener(self);
        self.vvVideo.setOnErrorListener(self);
        self.vvVideo.setVideoURI(Uri.parse(self.stream.url));
        self.vvVideo.start();

        // Which branch layout takes here depends on ivImage's visibility as inflated. While the
        // video is shown, sizes come from stream.width and stream.height.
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
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        switch(v.getId()){
            case R.id.btnClose:			//閉じる
            {	dialog.dismiss();
                break;
            }
            case R.id.btnPurchase:		//購入
            {	act.solvolor.sendBeaconClick(station_id, item.evid, null);
                // Cleared before dismiss so dispose does not restart playback while the user is
                // sent to the browser.
                bMuted= false;
                dialog.dismiss();
                act.open_browser(item.cm_url);
                break;
            }
        }
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        hidePrepare();
    }
    @Override
    public boolean onError(MediaPlayer mp,int what,int extra){
        log.d("onError: what=0x%x,extra=0x%x",what,extra);
        showImage();
        return true;
    }
    @Override
    public void onCompletion(MediaPlayer mp){
        showImage();
    }

    private void showImage(){
        hidePrepare();
        ivImage.setVisibility(View.VISIBLE);
        vvVideo.setVisibility(View.GONE);
        // Any Throwable from stopPlayback is printed and ignored so the switch to the image still
        // finishes.
        try{ vvVideo.stopPlayback(); }catch(Throwable t){ t.printStackTrace(); }
        // ivImage is already visible here, so layout takes the image branch. If the bitmap has not
        // loaded, layout returns early and the image callback relayouts later.
        layout(true);
    }

    void hidePrepare(){
        ivPrepare.clearAnimation();
        ivPrepare.setVisibility(View.GONE);
    }

    /**
     * Order: stop image updates first, then the video, then restart radio playback if this dialog
     * stopped it.
     */
    void dispose(){
        ActCustomSchema.image_downloader.removeCallback(image_callback);
        try{ vvVideo.stopPlayback(); }catch(Throwable t){ t.printStackTrace(); }

        if(bMuted){
            bMuted= false;
            act.solvolor.play_restart(0);
        }
    }

    void layout(boolean bUpdate){
        // The dialog is the screen width minus a 30 dp margin on each side. Example: widthPixels
        // 1080 with a margin of 90 px gives dlg_w 900. A 1200x675 image then gives image_h
        // (int)(0.5+506.25) = 506.
        int dlg_w= act.getResources().getDisplayMetrics().widthPixels;
        int image_h;
        {	int margin= act.env.dp2px_int(30);
            dlg_w-= margin*2;
        }

        float ratio;
        if(ivImage.getVisibility() == View.VISIBLE) {
            Bitmap bmp= ActCustomSchema.image_downloader.peek(item.cm_img);
            if(bmp==null && bUpdate){
                //Imageが変更されたときのみ再配置
                return ;
            }
            ratio= (float)bmp.getWidth()/bmp.getHeight();
            image_h= (int)(.5f + dlg_w/ratio);
            {
                ViewGroup.LayoutParams lp= ivImage.getLayoutParams();
                lp.width= dlg_w;
                lp.height= image_h;
                ivImage.setLayoutParams(lp);
            }
        } else {
            ratio = (float) stream.width / stream.height;
            // The video is one pixel wider than dlg_w and its height is computed from that width.
            // Example: a 1280x720 stream with dlg_w 900 gives width 901 and height
            // (int)(0.5+506.8) = 507.
            image_h= (int)(.5f + (1 + dlg_w)/ratio);
            {
                ViewGroup.LayoutParams lp= vvVideo.getLayoutParams();
                lp.width= 1 + dlg_w;
                lp.height= image_h;
                vvVideo.setLayoutParams(lp);
            }
        }

        {
            ViewGroup.LayoutParams lp= viewRoot.getLayoutParams();
            lp.width= dlg_w;
            viewRoot.setLayoutParams(lp);
        }

        // The window width matches viewRoot's width, and the height wraps the content.
        dialog.getWindow().setLayout(dlg_w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
