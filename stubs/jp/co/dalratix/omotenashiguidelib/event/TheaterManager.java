// Stand-in for the guide SDK's missing theater manager. Theater (sequence) playback is started by no
// code in this tree, so it is never started here.
package jp.co.dalratix.omotenashiguidelib.event;

public class TheaterManager {
    private static final TheaterManager instance = new TheaterManager();

    public static TheaterManager getInstance() {
        return instance;
    }

    private boolean started;

    public boolean isStarted() {
        return started;
    }
}
