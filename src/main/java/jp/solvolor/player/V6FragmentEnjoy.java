/*
 * Builds a screen of ways to use the app. It has a header with a back button, a hidden menu icon,
 * a banner image scaled to the screen width, and five buttons that open other fragments, an
 * external web page or the help. openHowto fetches the help: it downloads a help XML on an
 * AsyncTask behind a cancellable spinner dialog, parses it, and hands the result to the activity.
 * create(true) makes the help open once when the view is first built. onDestroyView detaches the
 * button listeners and frees the banner bitmap.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.karte.android.visualtracking.internal.VTHook;

import java.io.File;
import java.util.HashMap;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorHowto;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.player.common.SolvolorMeta1;

public class V6FragmentEnjoy extends SolvolorFragmentBase implements View.OnClickListener {

    /**
     * Ids wired to this fragment's onClick in onViewCreated and unwired in onDestroyView; an id
     * not found in the layout is skipped in both places.
     */
    static final int[] btn_id_list = {
            R.id.btnStartUpGuide,
            R.id.btnAboutSolvolor,
            R.id.btnGuide,
            R.id.btnTimeFree,
            R.id.btnAreaFree,
    };

    /**
     * Owned by this fragment and recycled in onDestroyView, after the ImageView has stopped
     * showing it.
     */
    Bitmap imageBitmap;

    ImageView btnHeaderBack;
    ImageView ivImage, imageView_Menu;
    TextView tvHeaderTitle;

    /**
     * Fragment作成
     */
    public static V6FragmentEnjoy create(boolean isOpenHowTo) {
        // onCreateView reads and resets the flag; false opens the screen without the help.
        Bundle bundle = new Bundle();
        V6FragmentEnjoy f = new V6FragmentEnjoy();
        bundle.putBoolean("isOpenHowTo", isOpenHowTo);
        f.setArguments(bundle);
        return f;
    }

    /**
     * クリック処理
     */
    public void onClick(View v) {
        // The click is reported to the visual-tracking hook before it is handled.
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        /* ボタン選択時処理  -----------------------*/
        switch (v.getId()) {
            case R.id.btnStartUpGuide:  // 起動時ガイド
                env.act.addFragment(V6FragmentStartGuide.create(false));
                break;
            case R.id.btnAboutSolvolor:  // ラジコとは
                env.act.addFragment(V6FragmentAboutSolvolor.create());
                break;
            case R.id.btnGuide:  // ヘルプ
                openHowto();
                break;
            case R.id.btnTimeFree:  // タイムフリーを楽しむ
                env.act.addFragment(V6FragmentAboutTimeFree1.create());
                break;
            case R.id.btnAreaFree:  // エリアフリーを楽しむ
                // The premium path is appended to a base URL from the app's meta data, and the
                // result is opened through the activity's browser helper.
                String url = env.getSolvolor().getMeta().getURL(51);
                env.act.open_browser(url + "/rg/premium/");
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* レイアウトロード */
        View v = inflater.inflate(R.layout.v6_frag_enjoy, container, false);
        // Arguments persist across view recreation, so this event runs every time the view is
        // rebuilt; the help flag is cleared once the help load below has started.
        KarteManager.getInstance().sendViewEvent("mypage_how_to_enjoy", "ラジコの楽しみ方一覧");
        // The arguments come from create(); a fragment built another way has none, and this call
        // throws. Because the flag is now off, a rebuilt view, for example after returning from a
        // fragment added on top, shows only the list.
        if (getArguments().getBoolean("isOpenHowTo", false)) {
            getArguments().putBoolean("isOpenHowTo", false);
            openHowto();
        }
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        tvHeaderTitle = v.findViewById(R.id.tvHeaderTitle);
        ivImage = v.findViewById(R.id.ivImage);
        btnHeaderBack = v.findViewById(R.id.btnHeaderBack);
        imageView_Menu = v.findViewById(R.id.imageView_Menu);
        // The display width is passed as the maximum width, and the returned bitmap is kept so
        // that onDestroyView can recycle it.
        imageBitmap = UIUtil.loadMaxWidth(getResources(), ivImage, R.drawable.iv_solvolor_enjoy, getResources().getDisplayMetrics().widthPixels);
        tvHeaderTitle.setText("ラジコの楽しみ方");
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                env.act.onBackPressed();
            }
        });
        // The menu icon is hidden, but its listener is still set, so making the icon visible is
        // enough to let it open the information list.
        imageView_Menu.setVisibility(View.GONE);
        imageView_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                // Logs the tap with an empty property map before opening the list.
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice", "I-1-0", "G-7-0", new HashMap<String, Object>());
                env.act.addFragment(V6FragmentInformationList.create());
            }
        });
        /* ボタン初期化 */
        for (int btn : btn_id_list) {
            View btnview = v.findViewById(btn);
            if (null != btnview) {
                btnview.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // getView still returns the view here because super.onDestroyView runs last.
        View v = getView();
        if (null != v) {
            V6Styler.disposeHeaderClose(v);
            for (int btn : btn_id_list) {
                View btnview = v.findViewById(btn);
                if (null != btnview) {
                    btnview.setOnClickListener(null);
                }
            }
        }
        // The drawable is removed before the bitmap is recycled, so the ImageView never holds a
        // recycled bitmap.
        if (null != ivImage) {
            ivImage.setImageDrawable(null);
            ivImage = null;
        }
        if (null != imageBitmap) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
        super.onDestroyView();
    }

    /**
     * Must be called on the main thread, because it shows a dialog and AsyncTask.execute has to
     * run there. The activity gets the help only if the task is not cancelled and the parse
     * succeeds; on any failure the dialog just closes.
     */
    private void openHowto() {
        //ヘルプを開く

        String url_xml[] = env.getSolvolor().getAreaAuthResult().getConfig().get("solvolor_howto");

        final ProgressDialog progress = new ProgressDialog(env.act);

        // The task is created before the dialog's cancel listener is set, because that listener's
        // lambda captures it.
        final AsyncTask<Void, Void, SolvolorHowto.Map> task = new AsyncTask<Void, Void, SolvolorHowto.Map>() {

            // CancelChecker用
            final CancelChecker bCancelled = new CancelChecker() {
                @Override
                public boolean isCancelled() {
                    // Delegates to _isCancelled because, inside this anonymous CancelChecker, a
                    // bare isCancelled() would call this same method and recurse.
                    return _isCancelled();
                }
            };

            // HTTPクライアント
            final HTTPClient client = new HTTPClient(30000, 10, "preroll", bCancelled);

            // HTTPクライアントに渡す方
            boolean _isCancelled() {
                // Here isCancelled() is AsyncTask's own, which turns true after task.cancel, so
                // the HTTP client can stop early.
                return isCancelled();
            }

            @Override
            protected SolvolorHowto.Map doInBackground(Void... params) {
                try {
                    // Runs off the main thread. A null file, or any Throwable including a parse
                    // error, gives a null result.
                    final File xml_file = client.getFile(SolvolorMeta1.getCacheDir(env.context, "howto"), url_xml, null);
                    if (null != xml_file) {
                        return SolvolorHowto.parse(xml_file);
                    }
                } catch (final Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                // Once the task is cancelled, AsyncTask calls this instead of onPostExecute, so
                // the dialog also closes on that path.
                progress.dismiss();
            }

            @Override
            protected void onPostExecute(SolvolorHowto.Map map) {
                progress.dismiss();
                // A null map, from a failed download or parse, opens nothing, and the user only
                // sees the dialog close.
                if (null != map) {
                    env.act.openHowto(map, "root");
                }
            }
        };

        //ダイアログは単なるフィードバック

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage("読み込み中です…");
        // Cancelling the dialog, for example with back, cancels the task and interrupts its
        // thread.
        progress.setOnCancelListener(dialog -> task.cancel(true));

        // The dialog is shown before execute, so it is visible for the whole download.
        env.show_dialog(progress);

        // execute uses AsyncTask's default serial executor, so this download waits behind any
        // other task started with execute.
        task.execute();
    }

}
