package jp.solvolor.LibService.Event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** The app's event bus: publish an event object, listen to the events of a class. */
public class RxBus {
	private static final Subject<Object> bus = PublishSubject.create().toSerialized();

	public static void publish(Object event) {
		bus.onNext(event);
	}

	public static <T> Observable<T> listen(Class<T> eventType) {
		return bus.ofType(eventType);
	}
}
