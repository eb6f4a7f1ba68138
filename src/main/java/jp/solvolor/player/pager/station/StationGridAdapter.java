/*
 * Adapts a station list to grid cells. Each cell is inflated or reused, handed with its logo
 * bitmap and a restriction flag to the BindGridItemListener for drawing, and given a click
 * handler. The handler reports the station, and for region pages the region, to the
 * StationSelectListener. setStationSelectListener and setStationSelectPage must both be called
 * before any cell is clicked, because the handler dereferences both.
 */
package jp.solvolor.player.pager.station;

import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.player.R;
import jp.solvolor.player.SolvolorFragmentEnv;

public class StationGridAdapter extends BaseAdapter {
    final SolvolorFragmentEnv env;
    private final boolean isLocal;
    private final SolvolorStation.List stationList;
    /**
     * Logo bitmaps keyed by station id.
     */
    private final HashMap<String, Bitmap> stationLogoList;
    private final BindGridItemListener listener;
    /**
     * Source of the page index and the local flag at click time.
     */
    private StationSelectPage stationSelectPage;
    private StationSelectPage.StationSelectListener stationSelectListener;

    public StationGridAdapter(SolvolorFragmentEnv env, boolean isLocal, SolvolorStation.List stationList, HashMap<String, Bitmap> stationLogoList, BindGridItemListener listener) {
        this.env = env;
        this.isLocal = isLocal;
        this.stationList = stationList;
        this.stationLogoList = stationLogoList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return stationList.size();
    }

    @Override
    public Object getItem(int position) {
        return stationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so only the position tells cells apart.
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // セルを作成
        if (v == null) {
            // Reuses the recycled cell when one is passed, so all per-cell state must be reset
            // below.
            v = env.getLayoutInflater().inflate(R.layout.v6_lv_station_select, parent, false);
        }
        final SolvolorStation station = stationList.get(position);


        // 地域指定ページかつエリアフリーでない場合は制限表示にする
        LoginState loginState = env.getSolvolor().getLoginState();
        // Example: on the local page (isLocal true) this is always false. On a region page it is
        // true unless the login is area-free.
        boolean restrictRegion = !isLocal && !loginState.isAreaFree();

        // グリッドをロード
        Bitmap logo = stationLogoList.get(station.id);
        // The cast requires the root of v6_lv_station_select to be an ImageButton.
        listener.onBindGridItem((ImageButton)v, station.id, station.ruby, logo, restrictRegion);

        // クリック用
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                boolean localArea = stationSelectPage.isLocalArea();
                // 地域指定の場合は、地域の情報を取得して渡す
                SolvolorRegion region = null;
                if (!localArea) {
                    // Page 0 is the local page, so page index 1 maps to region 0.
                    region = env.getRegionList().get(stationSelectPage.getPageIndex() - 1);
                }

                // Looks the station up again through the captured final position rather than the
                // station variable above.
                SolvolorStation station = (SolvolorStation) getItem(position);
                stationSelectListener.onStationSelected(localArea, region, station);
            }
        });

        return v;
    }

    public interface BindGridItemListener {
        /**
         * Shared by all implementations, since interface fields are static. Each of R, G and B
         * becomes 0.1495R + 0.2935G + 0.0570B + 128, and alpha is unchanged. The weights add up to
         * 0.5, so black becomes 128 and white becomes 255.5, which clamps to 255: a light
         * grayscale.
         */
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new float[]{
                0.1495F,
                0.2935F,
                0.0570F,
                0.0F,
                128.0F,
                0.1495F,
                0.2935F,
                0.0570F,
                0.0F,
                128.0F,
                0.1495F,
                0.2935F,
                0.0570F,
                0.0F,
                128.0F,
                0.0F,
                0.0F,
                0.0F,
                1.0F,
                0.0F});
        /**
         * Draws one cell. restrictRegion tells the implementation to show the station as
         * restricted.
         */
        void onBindGridItem(ImageButton button, String stationId, String stationRuby, Bitmap logo, boolean restrictRegion);
    }

    public void setStationSelectListener(StationSelectPage.StationSelectListener stationSelectListener) {
        this.stationSelectListener = stationSelectListener;
    }

    public void setStationSelectPage(StationSelectPage stationSelectPage) {
        this.stationSelectPage = stationSelectPage;
    }

}
