/*
 * Abstract base for Solvolor panels that adds an optional web view to PanelBase as an alternate
 * display. When the layout has the given WebViewInPanel, it is wrapped in a WebViewWrapper whose
 * callbacks open links in a browser and, on close requests, notify the host activity's parse
 * worker. setAltanateView2 and clearAltanateView2 swap visibility between that web view and
 * inpanel_view. onSolvolorEvent does nothing here, for subclasses to override.
 */
package jp.solvolor.Player;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import jp.galdenia.widget.PanelBase;
import jp.galdenia.widget.PanelHolder;
import jp.galdenia.widget.WebViewInPanel;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;

public abstract class SolvolorPanelBase extends PanelBase {
    
    public SolvolorPanelBase(PanelHolder holder, int layout_id_panel, int view_id_listview ,int id_reload , int id_icon , int id_list_alternate ,int webview_id ){
        super(holder, layout_id_panel, view_id_listview, id_reload, id_icon, id_list_alternate);
        // A webview_id of 0, or an ID not found in root, leaves wvw null; the two alternate-view
        // methods then only log or do nothing.
        if( webview_id != 0 ) {
            WebViewInPanel wv = (WebViewInPanel)root.findViewById(webview_id);
            if (wv != null) {
                wv.setTouchEventHandler(touch_handler);
                wvw = new WebViewWrapper(env,env.solvolor,env.getMeta(),true,wv,"SolvolorPanelBase-webview",new WebViewWrapper.Callback(){
                    @Override public void updateTitle(String new_title){}
                    @Override public void openBrowser(String uri){ SolvolorUIConfig.open_browser(env, uri); }
                    // This cast requires the panel's activity to be an ActNowOnAir.
                    @Override public void onRequestClosing(){ ((ActNowOnAir)env.act).notifyParseWorker(); }
                });
            }
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////
    // イベントハンドル
    public void onSolvolorEvent(int event_id) {
        // 派生クラスで処理できるイベントだけ処理する
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////
    // 代替表示に使われるwebview
    WebViewWrapper wvw = null;
    /**
     * Besides swapping the two views, this hides the id_list_alternate layout just as
     * setAltanateView2 does, so neither method ever shows it.
     */
    public void clearAltanateView2(){
        if( wvw != null){
            Log.d("Panel","pause webview: clearAltanateView2");
            wvw.hide();
            wvw.getView().setVisibility(View.GONE);
            inpanel_view.getView().setVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout)root.findViewById(id_list_alternate);
            if( ll!= null) ll.setVisibility(View.GONE);
        }
    }
    public void setAltanateView2(String url){
        if( wvw == null){
            Log.d("Panel","setAltanateView2 : missing webview");
        }else{
            Log.d("Panel","resume webview: setAltanateView2");
            wvw.getView().setVisibility(View.VISIBLE);
            wvw.showPage(url);
            inpanel_view.getView().setVisibility(View.GONE);
            LinearLayout ll = (LinearLayout)root.findViewById(id_list_alternate);
            if( ll!= null) ll.setVisibility(View.GONE);
        }
    }
}
