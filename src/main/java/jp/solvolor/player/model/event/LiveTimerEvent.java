/*
 * Field-less marker event; publishing it alone signals one live timer tick.
 */
package jp.solvolor.player.model.event;

public class LiveTimerEvent {}
