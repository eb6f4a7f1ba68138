/*
 * Gathers the URLs and values of one commercial through its add methods and setters.
 * CMTrackingController then reads them straight from the package-private fields.
 */
package jp.solvolor.LibService;

import java.util.ArrayList;

import jp.solvolor.LibBase.CompanionBannerData;

/** The tracking of one commercial, as the playlist's ad tags give it. */
public class CMTrackingData {
	/**
	 * The lists are only appended to, so a URL added twice stays twice and is called twice.
	 */
	final ArrayList<String> impressionUrls = new ArrayList<>();
	final ArrayList<String> eventStartUrls = new ArrayList<>();
	final ArrayList<String> eventFQUrls = new ArrayList<>();
	final ArrayList<String> eventMPUrls = new ArrayList<>();
	final ArrayList<String> eventTQUrls = new ArrayList<>();
	final ArrayList<String> eventEndUrls = new ArrayList<>();
	final ArrayList<String> adTrackingUrls = new ArrayList<>();
	String adId;
	/** ms */
	int duration;
	boolean hasDiscontinuity;
	/**
	 * Travels inside the CMStartEvent and CMStopEvent, which both hold this whole object.
	 */
	CompanionBannerData companionBannerData;

	public void addImpressionUrl(String url) { impressionUrls.add(url); }
	public void addEventStartUrls(String url) { eventStartUrls.add(url); }
	public void addEventFQUrls(String url) { eventFQUrls.add(url); }
	public void addEventMPUrls(String url) { eventMPUrls.add(url); }
	public void addEventTQUrls(String url) { eventTQUrls.add(url); }
	public void addEventEndUrls(String url) { eventEndUrls.add(url); }
	public void addAdTrackingUrl(String url) { adTrackingUrls.add(url); }

	public String getAdId() { return adId; }
	public void setAdId(String adId) { this.adId = adId; }

	public int getDuration() { return duration; }
	/**
	 * CMTrackingController uses this as the base for its quartile and end delays; 0 or less means
	 * no timed calls.
	 */
	public void setDuration(int duration) { this.duration = duration; }

	public void setHasDiscontinuity(boolean b) { hasDiscontinuity = b; }

	public CompanionBannerData getCompanionBannerData() { return companionBannerData; }
	public void setCompanionBannerData(CompanionBannerData d) { companionBannerData = d; }
}
