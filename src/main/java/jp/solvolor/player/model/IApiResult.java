package jp.solvolor.Player.model;

/**
 * A result that AbsApiLoader loads and caches under its cache key, with the HTTP status it came with.
 */
public interface IApiResult
{
	boolean isValid();

	void setStatusCode(int statusCode);

	int getStatusCode();

	String getCacheKey();
}
