/*
 * Groups a list of stations under kana row headings for an indexed list. allHiragana gives each
 * hiragana, including small and voiced forms, a row number from 1 to 10. returnMapIndexs walks the
 * stations in order, reads the first character of each station's ruby, and inserts that row's
 * heading string just before the first station of the row. It returns the resulting mixed list,
 * together with a map from each heading that appears to its index in that list.
 */
package jp.solvolor.player.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.solvolor.player.model.station.Station;

public class HiraganaHelper {

    /**
     * Row number per character, from 1 for the あ row to 10 for the わ row, with ん and ゔ also
     * counted in row 10. A character not listed here, such as katakana or kanji, has no row.
     */
    private static final HashMap<String, Integer> allHiragana = new HashMap<String, Integer>() {{
        put("ぁ", 1);
        put("あ", 1);
        put("ぃ", 1);
        put("い", 1);
        put("ぅ", 1);
        put("う", 1);
        put("ぇ", 1);
        put("え", 1);
        put("ぉ", 1);
        put("お", 1);
        put("か", 2);
        put("が", 2);
        put("き", 2);
        put("ぎ", 2);
        put("く", 2);
        put("ぐ", 2);
        put("け", 2);
        put("げ", 2);
        put("こ", 2);
        put("ご", 2);
        put("さ", 3);
        put("ざ", 3);
        put("し", 3);
        put("じ", 3);
        put("す", 3);
        put("ず", 3);
        put("せ", 3);
        put("ぜ", 3);
        put("そ", 3);
        put("ぞ", 3);
        put("た", 4);
        put("だ", 4);
        put("ち", 4);
        put("ぢ", 4);
        put("っ", 4);
        put("つ", 4);
        put("づ", 4);
        put("て", 4);
        put("で", 4);
        put("と", 4);
        put("ど", 4);
        put("な", 5);
        put("に", 5);
        put("ぬ", 5);
        put("ね", 5);
        put("の", 5);
        put("は", 6);
        put("ば", 6);
        put("ぱ", 6);
        put("ひ", 6);
        put("び", 6);
        put("ぴ", 6);
        put("ふ", 6);
        put("ぶ", 6);
        put("ぷ", 6);
        put("へ", 6);
        put("べ", 6);
        put("ぺ", 6);
        put("ほ", 6);
        put("ぼ", 6);
        put("ぽ", 6);
        put("ま", 7);
        put("み", 7);
        put("む", 7);
        put("め", 7);
        put("も", 7);
        put("ゃ", 8);
        put("や", 8);
        put("ゅ", 8);
        put("ゆ", 8);
        put("ょ", 8);
        put("よ", 8);
        put("ら", 9);
        put("り", 9);
        put("る", 9);
        put("れ", 9);
        put("ろ", 9);
        put("ゎ", 10);
        put("わ", 10);
        put("ゐ", 10);
        put("ゑ", 10);
        put("を", 10);
        put("ん", 10);
        put("ゔ", 10);
    }};

    /**
     * Returns null for a null or empty list. Otherwise key 1 holds the List<Object> of stations
     * and heading strings, and key 2 holds the HashMap<String, Integer> from heading to index.
     * Only the first station of each row gets a heading, so a later station of that row that is
     * not next to it gets none.
     */
    public static HashMap<Integer, Object> returnMapIndexs(List<Station> stations) {
        if (null == stations || 0 == stations.size()) return null;

        // 局と行見出しの文字列が混在するリスト
        List<Object> list = new ArrayList<>(stations);
        // -1 marks a row whose heading has not been inserted yet.
        HashMap<String, Integer> mapIndexs = new HashMap<String, Integer>() {{
            put("あ", -1);
            put("か", -1);
            put("さ", -1);
            put("た", -1);
            put("な", -1);
            put("は", -1);
            put("ま", -1);
            put("や", -1);
            put("ら", -1);
            put("わ", -1);
        }};
        // list.size() is re-read on each pass because headings grow the list while it is walked.
        for (int i = 0; i < list.size(); i++) {
            // Only the first character of the ruby decides the row.
            String ruby = ((Station) list.get(i)).getRuby().substring(0, 1);
            Integer level = allHiragana.get(ruby);
            // A station whose first character has no row stays in the list but gets no heading.
            if (null == level) continue;
            switch (level) {
                case 1: {
                    // Every case follows one pattern. On the row's first station, insert the
                    // heading at i, which pushes the station to i + 1; store i as the heading's
                    // index; then step i onto the station so the loop's own increment moves past
                    // it. Trace: rubies starting あ, い, か give [あ, S1, S2, か, S3], with あ at 0 and
                    // か at 3.
                    if (-1 == mapIndexs.get("あ")) {
                        list.add(i, "あ");
                        mapIndexs.put("あ", i);
                        i++;
                    }
                    break;
                }
                case 2: {
                    if (-1 == mapIndexs.get("か")) {
                        list.add(i, "か");
                        mapIndexs.put("か", i);
                        i++;
                    }
                    break;
                }
                case 3: {
                    if (-1 == mapIndexs.get("さ")) {
                        list.add(i, "さ");
                        mapIndexs.put("さ", i);
                        i++;
                    }
                    break;
                }
                case 4: {
                    if (-1 == mapIndexs.get("た")) {
                        list.add(i, "た");
                        mapIndexs.put("た", i);
                        i++;
                    }
                    break;
                }
                case 5: {
                    if (-1 == mapIndexs.get("な")) {
                        list.add(i, "な");
                        mapIndexs.put("な", i);
                        i++;
                    }
                    break;
                }
                case 6: {
                    if (-1 == mapIndexs.get("は")) {
                        list.add(i, "は");
                        mapIndexs.put("は", i);
                        i++;
                    }
                    break;
                }
                case 7: {
                    if (-1 == mapIndexs.get("ま")) {
                        list.add(i, "ま");
                        mapIndexs.put("ま", i);
                        i++;
                    }
                    break;
                }
                case 8: {
                    if (-1 == mapIndexs.get("や")) {
                        list.add(i, "や");
                        mapIndexs.put("や", i);
                        i++;
                    }
                    break;
                }
                case 9: {
                    if (-1 == mapIndexs.get("ら")) {
                        list.add(i, "ら");
                        mapIndexs.put("ら", i);
                        i++;
                    }
                    break;
                }
                case 10: {
                    if (-1 == mapIndexs.get("わ")) {
                        list.add(i, "わ");
                        mapIndexs.put("わ", i);
                        i++;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Removing through the iterator drops rows that never appeared without a
        // ConcurrentModificationException, so key 2 holds only headings present in the list.
        Iterator<Map.Entry<String, Integer>> iterator = mapIndexs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            Integer value = entry.getValue();
            if (-1 == value) iterator.remove();
        }

        // Both results are boxed in one map, so callers cast each value back by its key.
        return new HashMap<Integer, Object>() {{
            put(1, list);
            put(2, mapIndexs);
        }};
    }
}
