/*
 * Plain data for one logo image: its size, source URL, preference flag and local file path.
 */
package jp.solvolor.LibService;

public class SolvolorStationLogo {
	public int width;
	public int height;
	public String url;
	public boolean prefered;

	public String filepath;

}
