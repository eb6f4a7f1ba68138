package jp.solvolor.singleton;

/** The app's event bus under the singleton package's name: see {@link jp.solvolor.LibService.Event.RxBus}. */
public class RxBus extends jp.solvolor.LibService.Event.RxBus {
}
