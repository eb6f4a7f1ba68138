/*
 * Holds a parsed API reply as a status code, a public cache_key and a list of items, each a string
 * attribute map. isValid always returns false, and getCacheKey always returns null whatever
 * cache_key holds.
 */
package jp.solvolor.Player.model;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedResult implements IApiResult
{
	public String cache_key;
	public ArrayList<Item> items = new ArrayList<Item>();

	private int statusCode;

	public static class Item
	{
		HashMap<String, String> attrs = new HashMap<String, String>();

		public void putAttribute(String name, String value)
		{
			// Null values are never stored, so getAttribute cannot tell a null value from an
			// absent name.
			if (value != null)
				attrs.put(name, value);
		}

		public String getAttribute(String name)
		{
			String value = attrs.get(name);
			if (value == null)
				value = "";
			return value;
		}
	}

	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	@Override
	public int getStatusCode()
	{
		return statusCode;
	}

	@Override
	public String getCacheKey()
	{
		return null;
	}
}
