/*
 * Holds one load's data or error text with its params. The constructor stamps last_load and
 * rejects a LoadRequest passed as params.
 */
package jp.solvolor.player.loader;

public class LoadResult {
	public LoadResult(Object params) {
		if(params instanceof LoadRequest)
			throw new IllegalArgumentException("LoadRequest is not params!");

		this.last_load = System.currentTimeMillis();
		this.params = params;
	}

	public LoadResult(Object params, String error) {
		this(params);
		this.error = error;
	}

	public Object data;
	long last_used, last_load;
	public String error;
	public final Object params;
}
