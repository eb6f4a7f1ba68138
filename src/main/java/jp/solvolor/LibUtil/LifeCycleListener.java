package jp.solvolor.LibUtil;

/** Activity life-cycle events, handed on by {@link LifeCycleManager}. Override the ones needed. */
public class LifeCycleListener {
	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent() {
	}
}
