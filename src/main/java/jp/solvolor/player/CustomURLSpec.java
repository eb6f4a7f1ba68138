/*
 * Parses an app-scheme URI into its non-empty path segments, in order. The first is the station
 * and the second the action, and the area query parameter is read only from hierarchical URIs.
 * encodePlayURI builds the matching form.
 */
package jp.solvolor.Player;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CustomURLSpec {
	public final Uri uri;
	public final ArrayList<String> path_list = new ArrayList<String>();
	public String action;
	public String station;
	public String area;
	public CustomURLSpec(Uri _uri ){
		uri = _uri;
		if( uri !=null){
			final List<String> list = uri.getPathSegments();
			if( list!=null ) {
				for( String item : list) {
					if( item!=null && item.length()>0 ){
						path_list.add(item);
					}
				}

			}
		}
		// Segments ['abc','play'] give station 'abc' and action 'play'; with no segments both stay
		// null.
		station = path_list.size() >= 1 ? path_list.get(0) : null;
		action  = path_list.size() >= 2 ? path_list.get(1) : null;
		area = uri != null && uri.isHierarchical() ? uri.getQueryParameter("area") : null;
	}

	/** The live link of the app's scheme (as ActCustomSchema reads it): station in the path, area in the query. */
	public static String encodePlayURI(String station_id, String area_id) {
		Uri.Builder b = new Uri.Builder().scheme("solvolor").authority("solvolor.jp").appendPath(station_id);
		if (area_id != null) b.appendQueryParameter("area", area_id);
		return b.build().toString();
	}
}
