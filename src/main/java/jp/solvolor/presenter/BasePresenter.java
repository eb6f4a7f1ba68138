package jp.solvolor.presenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import jp.solvolor.repo.ApiRepository;

/**
 * What every presenter holds: its view, the repository, and the calls in flight, which
 * clearDisposable cancels. Replies are delivered to the view on the main thread.
 */
public abstract class BasePresenter<V> {
    protected final V view;
    protected final ApiRepository repository;
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected BasePresenter(V view, ApiRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    protected <T> void call(Observable<T> observable, Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError));
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public void clearDisposable() {
        compositeDisposable.clear();
    }
}
