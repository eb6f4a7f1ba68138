/*
 * Carries a companion banner's image URL, link URL, view and click tracking URLs and ad id, and
 * converts them to and from an Android Bundle under fixed string keys. encodeBundle and
 * decodeBundle use the same keys, so a bundle built by one is read back field for field by the
 * other.
 */
package jp.solvolor.LibBase;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class CompanionBannerData {
	/**
	 * Unlike the other keys, the ad id key and the key under which callers store the whole bundle
	 * are public.
	 */
	public static final String EXTRA_ADID = "EXTRA_ADID";
	public static final String EXTRA_COMPANION_BANNER_DATA = "companion_banner_data";

	private static final String EXTRA_IMAGE_URL = "image_url";
	private static final String EXTRA_IMAGE_LINK_URL = "image_link_url";
	private static final String EXTRA_TET_CREATEVIEW_URL = "tet_createview_url";
	private static final String EXTRA_TET_CLICK_URL = "tet_click_url";
	private static final String EXTRA_TET_CLICK_TRACKING_URL = "tet_click_tracking_url";
	private static final String EXTRA_CLICK_TRACKING_URLS = "click_tracking_url";
	private static final String EXTRA_IMAGE_TRACKING_URLS = "image_tracking_urls";

	public String adId = null;
	public String imgUrl = null;
	public String imgLinkUrl = null;
	public String tetCreativeViewUrl = null;
	public String tetClickUrl = null;
	public String tetClickTrackingUrl;
	public ArrayList<String> imgTrackingUrls = new ArrayList<>();
	public ArrayList<String> clickTrackingUrls = new ArrayList<>();

	public Bundle encodeBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_IMAGE_URL, imgUrl);
		bundle.putString(EXTRA_IMAGE_LINK_URL, imgLinkUrl);
		bundle.putString(EXTRA_TET_CREATEVIEW_URL, tetCreativeViewUrl);
		bundle.putString(EXTRA_TET_CLICK_URL, tetClickUrl);
		bundle.putString(EXTRA_TET_CLICK_TRACKING_URL, tetClickTrackingUrl);
		bundle.putStringArrayList(EXTRA_CLICK_TRACKING_URLS, clickTrackingUrls);
		bundle.putStringArrayList(EXTRA_IMAGE_TRACKING_URLS, imgTrackingUrls);
		bundle.putString(EXTRA_ADID, adId);
		return bundle;
	}

	/**
	 * Returns null for a null bundle. String fields absent from the bundle stay null. The two
	 * lists become null rather than empty when their keys are missing, because getStringArrayList
	 * replaces the initialised lists.
	 */
	public static CompanionBannerData decodeBundle(Bundle bundle) {
		if (bundle == null) {
			return null;
		}

		CompanionBannerData data = new CompanionBannerData();
		// getString with a default needs API 12. Both branches give the same result because each
		// default is the field's initial null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			data.imgUrl = bundle.getString(EXTRA_IMAGE_URL, data.imgUrl);
			data.imgLinkUrl = bundle.getString(EXTRA_IMAGE_LINK_URL, data.imgLinkUrl);
			data.tetCreativeViewUrl = bundle.getString(EXTRA_TET_CREATEVIEW_URL, data.tetCreativeViewUrl);
			data.tetClickUrl = bundle.getString(EXTRA_TET_CLICK_URL, data.tetClickUrl);
			data.tetClickTrackingUrl = bundle.getString(EXTRA_TET_CLICK_TRACKING_URL, data.tetClickTrackingUrl);
		} else {
			data.imgUrl = bundle.getString(EXTRA_IMAGE_URL);
			data.imgLinkUrl = bundle.getString(EXTRA_IMAGE_LINK_URL);
			data.tetCreativeViewUrl = bundle.getString(EXTRA_TET_CREATEVIEW_URL);
			data.tetClickUrl = bundle.getString(EXTRA_TET_CLICK_URL);
			data.tetClickTrackingUrl = bundle.getString(EXTRA_TET_CLICK_TRACKING_URL);
		}

		data.adId = bundle.getString(EXTRA_ADID);
		data.clickTrackingUrls = bundle.getStringArrayList(EXTRA_CLICK_TRACKING_URLS);
		data.imgTrackingUrls = bundle.getStringArrayList(EXTRA_IMAGE_TRACKING_URLS);
		return data;
	}

}
