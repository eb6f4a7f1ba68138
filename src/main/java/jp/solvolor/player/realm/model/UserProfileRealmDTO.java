/*
 * Holds the user's gender code and birth year-month as a Realm object. The constructor always
 * assigns the same fixed primary key, so each new instance addresses one shared profile record.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 性別、誕生年月のモデルクラス
 */
public class UserProfileRealmDTO extends RealmObject {

    @PrimaryKey
    private String id;          // プライマリーキー
    private int gender;         // 性別
    private String birthMonth;  // 誕生年月

    /**
     * The no-arg constructor assigns this value, and no setter for id exists, so every instance
     * carries this key.
     */
    private static final String KEY_USER_PROFILE = "KEY_USER_PROFILE";

    /**
     * コンストラクタ
     */
    public UserProfileRealmDTO() {

        // プライマリーキー設定
        id = KEY_USER_PROFILE;
    }

    // Getter, Setter
    public String getId() {
        return this.id;
    }

    public int getGender() { return this.gender; }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthMonth() { return this.birthMonth; }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }
}
