package jp.solvolor.Player.model;

/**
 * An item of a feed (timeline row, topic, synchro ad) that AbsFeedManager tells apart by its id.
 */
public interface IFeed
{
	String getItemId();
}
