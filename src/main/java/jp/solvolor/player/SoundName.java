/*
 * Fixed table pairing sound display names with raw resource IDs; the "なし" entry uses 0 for no
 * resource.
 */
package jp.solvolor.Player;

public class SoundName{
    String name;
    int resid;
    static SoundName[] LIST = new SoundName[] {
          new SoundName("チャイム" , R.raw.alarm01 )
        , new SoundName("なし" , 0 )
    };
    public SoundName(String name,int resid){this.name=name;this.resid=resid; }
    /**
     * Exact-match search that returns null when no entry matches.
     */
    public static SoundName find(String name){
        for(SoundName item : LIST){
            if(name.equals(item.name)) return item;
        }
        return null;
    }
}
