package jp.solvolor.player.model.topic;

import java.util.List;

/**
 * The "info" entries of an information response (one object or an array, see
 * TopicInfoDeserializerHelper).
 */
public class Informations {

    private List<Info> infoList;

    public List<Info> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<Info> infoList) {
        this.infoList = infoList;
    }
}
