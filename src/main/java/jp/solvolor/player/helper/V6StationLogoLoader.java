/*
 * Decodes station logos and program fallback images that are stored as files in the app's internal
 * files directory.
 */
package jp.solvolor.player.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.common.SolvolorMeta1;

public class V6StationLogoLoader {
    /**
     * Returns null only when the manager has no station list. Otherwise it returns a map from
     * station id to logo, reading each logo from the file that getStationLogoFileName names for
     * the station id and size.
     */
    public static HashMap<String, Bitmap> loadStationLogoMap(SolvolorManager solvolorManager, SolvolorMeta solvolorMeta, Context context, int size) {
        HashMap<String, Bitmap> newLogoMap = new HashMap<>();
        final BitmapFactory.Options decodeOption = new BitmapFactory.Options();
        decodeOption.inDither = true;
        try {
            ArrayList<SolvolorStation> allStations = solvolorManager.getAllStationList();
            if (allStations == null) {
                return null;
            }
            for (SolvolorStation stationInfoItem : allStations) {
                // Each station's failure, whether a missing file or an unreadable stream, is
                // logged and skipped, so the map can hold fewer entries than there are stations.
                try {
                    File file = new File(context.getFileStreamPath(""), solvolorMeta.getStationLogoFileName(stationInfoItem.id, size));
                    FileInputStream in = new FileInputStream(file);
                    try {
                        Bitmap b = BitmapFactory.decodeStream(in, null, decodeOption);
                        // decodeStream returns null for data it cannot decode; such stations are
                        // left out rather than mapped to null.
                        if (b != null) {
                            newLogoMap.put(stationInfoItem.id, b);
                        }
                    } finally {
                        in.close();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return newLogoMap;
    }

    /**
     * Decodes the file at path, relative to the internal files directory; a missing file, a read
     * error or undecodable data all give null.
     */
    public static Bitmap loadProgramFallback(SolvolorManager solvolorManager, SolvolorMeta1 solvolorMeta, Context context, String path) {
        try {
            final BitmapFactory.Options decodeOption = new BitmapFactory.Options();
            decodeOption.inDither = true;
            File file = new File(context.getFileStreamPath(""), path);
            FileInputStream in = new FileInputStream(file);
            try {
                Bitmap b = BitmapFactory.decodeStream(in, null, decodeOption);
                if (b != null) {
                    return b;
                }
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
