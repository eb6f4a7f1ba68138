/*
 * Immutable value object for a nearby spot, holding uuid, title, asset UUID, coordinates and
 * distance from a constructor whose parameters carry Jackson @JsonProperty names. Besides plain
 * getters, getIcon resolves the asset UUID into an AssetDecorator; if the asset is not stored
 * locally it runs a spot-data sync through the OmotenashiGuide singleton and searches once more.
 * The uuid is handed to ResourceDecorator rather than kept here, so getUuid returns it.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.contents.IAsset;
import jp.co.dalratix.omotenashiguidelib.contents.INearSpot;
import jp.co.dalratix.omotenashiguidelib.exceptions.NetworkUnreachableException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceListFetchFailedException;

/*
  近くのスポット
  スポットと距離の属性を含む
*/
public class NearSpotDecorator extends ResourceDecorator implements INearSpot, Serializable {
    private final String title;
    private final String assetUuid;
    private final Double latitude;
    private final Double longitude;
    private final Double distance;

    /**
     * No argument is validated and any may be null; a null asset UUID makes getIcon return null.
     */
    public NearSpotDecorator(
        @JsonProperty("uuid")       String uuid,      // uuid
        @JsonProperty("title")      String title,     // 名称
        @JsonProperty("asset")      String assetUuid, // アセットのuuid
        @JsonProperty("latitude")   Double latitude,  // 緯度
        @JsonProperty("longitude")  Double longitude, // 経度
        @JsonProperty("distance")   Double distance   // 距離
    ) {
        super(uuid);
        this.title = title;
        this.assetUuid = assetUuid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    /**
     * 距離属性を返却する
     * @return 距離
     */
    @Override
    public Double getDistance() {
        // Returned exactly as received; no unit conversion or calculation happens here.
        return this.distance;
    }

    /**
     * 緯度属性を返却する
     * @return 緯度
     */
    @Override
    public Double getGeoLatitude() {
        return this.latitude;
    }

    /**
     * 経度属性を返却する
     * @return 経度
     */
    @Override
    public Double getGeoLongitude() {
        return this.longitude;
    }

    /**
     * アイコンのUUIDをもとにAssetDecoratorを作成して返却する
     * 見つからない場合はスポットデータを同期してから再検索する
     * @return アイコンのAssetDecorator
     */
    @Override
    public IAsset getIcon() {
        if (assetUuid == null) {
            return null;
        } else {
            AssetDecorator v = AssetDecorator.findByUuid(assetUuid);
            if (v != null) {
                return v;
            }
        }

        // Sync failures are only logged, so the second lookup below still runs and may return
        // null.
        try {
            OmotenashiGuide.getInstance().syncSpotData(assetUuid);
        } catch (NetworkUnreachableException
                 | ResourceListFetchFailedException
                 | ResourceFetchFailedException e) {
            Logger2.error(e);
        }

        return AssetDecorator.findByUuid(assetUuid);
    }

    /**
     * 名称を返却する
     * @return 名称
     */
    @Override
    public String getTitle() {
        return this.title;
    }
}
