package com.evterel.component.rxmvp;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the subscriptions of one screen or helper so that they can be cancelled together.
 */
public class RxManager {

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void add(Subscription subscription) {
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void clear() {
        subscriptions.clear();
    }
}
