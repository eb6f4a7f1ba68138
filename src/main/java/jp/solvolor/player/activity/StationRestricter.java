/*
 * Declares a public class that has no fields, constructors or methods.
 */
package jp.solvolor.Player.activity;

public class  StationRestricter{
}
