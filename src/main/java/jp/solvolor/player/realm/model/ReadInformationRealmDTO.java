/*
 * Stores an unread-information count and a list of read ids under an int primary key; the
 * constructor sets id and count to zero and gives a non-null empty list.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ReadInformationRealmDTO extends RealmObject {
    @PrimaryKey
    private int id;

    private int unreadInformationNum;
    private RealmList<String> readInformationIdList;

    public ReadInformationRealmDTO() {
        setId(0);
        setUnreadInformationNum(0);
        this.readInformationIdList = new RealmList<String>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes over the source's count and the list its getter returns, assigning that list rather
     * than adding its elements; id is left unchanged.
     */
    public void copy(ReadInformationRealmDTO source) {
        setUnreadInformationNum(source.getUnreadInformationNum());
        this.readInformationIdList = source.getReadInformationIdList();
    }

    public RealmList<String> getReadInformationIdList() {
        return readInformationIdList;
    }

    public int getUnreadInformationNum() {
        return unreadInformationNum;
    }

    public void setUnreadInformationNum(int unreadInformationNum) {
        this.unreadInformationNum = unreadInformationNum;
    }
}
