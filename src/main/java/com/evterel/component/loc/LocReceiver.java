/*
 * One shared instance keeps a list of observers and forwards each fix to all of them in the order
 * they were added.
 */
package com.evterel.component.loc;

import com.evterel.component.entity.EmLoc;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each location fix of the location service to the screens that observe it.
 */
public class LocReceiver {

    private static final LocReceiver INSTANCE = new LocReceiver();

    private final List<LocObserver> observers = new ArrayList<>();

    public static LocReceiver getInstance() {
        return INSTANCE;
    }

    public void addObserver(LocObserver observer) {
        // Adding the same observer twice has no effect, so it is called once per fix.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void deleteObserver(LocObserver observer) {
        observers.remove(observer);
    }

    public void onLoc(EmLoc loc) {
        // Iterates over a copy so an observer may remove itself while being notified.
        for (LocObserver observer : new ArrayList<>(observers)) {
            observer.receiveLoc(loc);
        }
    }
}
