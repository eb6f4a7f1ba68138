/*
 * Shows a fixed-size guide dialog whose close and login buttons both just dismiss it. create
 * inflates the layout to fill the window, then sets the window to 300 dp square converted to
 * pixels. The dismiss and cancel listeners do nothing, so closing leaves no further state to
 * release.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import io.karte.android.visualtracking.internal.VTHook;

public class DlgPremiumGuide implements View.OnClickListener, Dialog.OnDismissListener, Dialog.OnCancelListener{
    ActCustomSchema act;
    Dialog dialog;

    public static Dialog create(ActCustomSchema act){
        DlgPremiumGuide self= new DlgPremiumGuide();
        self.act= act;
        Dialog dialog= new Dialog(act, R.style.AreafreeAlertDialogTheme);
        self.dialog= dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(self);
        dialog.setOnCancelListener(self);
        View view= act.getLayoutInflater().inflate(R.layout.dlg_premium_guide,null,false);
        dialog.addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.btnClose).setOnClickListener(self);
        view.findViewById(R.id.btnLogin).setOnClickListener(self);

        float scale= act.getResources().getDisplayMetrics().density;
        Window window= dialog.getWindow();
        // 300 dp in pixels, rounded to nearest. Example: density 2.0 gives 600 px, and density
        // 2.625 gives (int)(0.5+787.5) = 788.
        int size= (int)(.5f + scale * 300);
        window.setLayout(size,size);
        return dialog;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
    @Override
    public void onCancel(DialogInterface dialog) {
    }
    @Override
    public void onClick(View v) {
        // Reports the click to the KARTE visual-tracking hook before the click is handled.
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        switch(v.getId()){
            case R.id.btnClose:
            {	dialog.dismiss();
                break;
            }
            // The login button only dismisses the dialog; it starts no login here.
            case R.id.btnLogin:
            {	dialog.dismiss();
                break;
            }
        }
    }
}
