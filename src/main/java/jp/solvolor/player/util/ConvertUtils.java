package jp.solvolor.player.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.realm.model.PopularProgramRealmDTO;

public class ConvertUtils {

    /**
     * @param dp         ピクセルに変換したいサイズ
     * @param appContext contextを渡してください (例えば this や getApplicationContext() など
     * @return int型のピクセル値
     */
    public static int convertDpToPixel(int dp, Context appContext) {
        Resources resources = appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The density factor is kept in floating point, so a non-integer ratio is not lost. At
        // 240 dpi, 240/160 is 1.5, so 10 dp gives 15 px.
        return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static long stringToLong(String number) {
        try {
            // Any input that fails to parse gives 0, so a real 0 cannot be told apart from bad
            // input.
            return Long.parseLong(number);
        } catch (Exception e) {
            return 0;
        }
    }

    public static PopularProgramResponse convertRealmPopularProgramToNormal(PopularProgramRealmDTO realmData) {
        PopularProgramResponse response = new PopularProgramResponse();
        response.copy(realmData);
        return response;
    }

    public static PopularProgramRealmDTO convertNormalToRealmPopularProgram(String date, PopularProgramResponse rawData) {
        PopularProgramRealmDTO result = new PopularProgramRealmDTO();
        result.copy(rawData);
        // The id is set after copy, so the given date always replaces whatever copy put there.
        result.setId(date);
        return result;
    }
}
