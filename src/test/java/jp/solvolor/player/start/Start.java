package jp.solvolor.player.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): boots the app under Robolectric, which is the Android host here,
 * the way Android does: the Application the manifest names, then the launcher activity, or the
 * activity that the intent of a URI given as first argument resolves to. StartRun starts the
 * stand-in server on 127.0.0.1 inside Robolectric's sandbox and points the app and its SDKs at it
 * through their settings (ServiceHost.startStandInServer). After start.seconds
 * (15 by default), what the screen shows is saved as a PNG: the second argument, else
 * target/start.png.
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.uri", args[0]);
        }
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/start.png");
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
