/*
 * Declares an empty public class with no fields or methods.
 */
package jp.solvolor.player;

public class DataBindingInfo {}
