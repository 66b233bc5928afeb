/*
 * One shared event bus. A PublishSubject delivers each posted event only to the subscribers
 * present at that moment; nothing is replayed to later ones. toSerialized makes posts from several
 * threads reach subscribers one at a time. toObservable filters by instanceof, so subscribing to a
 * class also receives its subclasses, for example a DeleteResult subscriber.
 */
package app.reader.core.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: posted objects go to the subscribers of their type.
 */
public class RxBus {

    public static volatile RxBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
