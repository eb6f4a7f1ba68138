/*
 * Plain data for one station: its id, names, link and list of logo variants.
 */
package jp.solvolor.LibService;

import java.util.ArrayList;

public class SolvolorStation {
	public String id;
	public String name;
	public String ascii_name;
	public String href;
	public ArrayList<SolvolorStationLogo> logo_list = new ArrayList<SolvolorStationLogo>();

}
