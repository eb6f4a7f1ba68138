/*
 * Read-only view over one timetable JSON object: the constructor checks that the wrapper is an
 * object, and each getter reads one key from it on demand and returns it as a string.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

public class Timetable {

    private final JsonWrapper json;

    /**
     * Turns JsonWrapper.JsonException into InitializeFailException, so non-object JSON is rejected
     * here and the getters can assume an object.
     */
    public Timetable(JsonWrapper json) throws InitializeFailException {
        try {
            this.json = json.asObject();
        } catch (JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    /**
     * @return タイムテーブルが有効な期間を示す: end_at
     */
    public String getEndAt() {
        return json.get("end_at").asString();
    }

    /**
     * @return タイムテーブルが有効な期間を示す: end_on
     */
    public String getEndOn() {
        return json.get("end_on").asString();
    }

    /**
     * @return 割り込みコンテンツのuuid: override_content_uuid
     */
    public String getOverrideContentUuid() {
        return json.get("override_content_uuid").asString();
    }

    /**
     * @return タイムテーブルが有効な期間を示す: start_at
     */
    public String getStartAt() {
        return json.get("start_at").asString();
    }

    /**
     * @return タイムテーブルが有効な期間を示す: start_on
     */
    public String getStartOn() {
        return json.get("start_on").asString();
    }

    /**
     * Read the same way as the other keys; the value is returned without checking it against any
     * set of types.
     */
    public String getType() {
        return json.get("type").asString();
    }
}
