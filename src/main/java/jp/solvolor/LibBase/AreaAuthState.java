package jp.solvolor.LibBase;

/** Where an area authentication stands. */
public enum AreaAuthState {
	Init,
	Progress,
	MultiArea,
	Complete,
	Error,
	Cancel,
}
