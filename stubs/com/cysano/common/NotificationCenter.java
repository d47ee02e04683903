// Stand-in for the maker's common library's notification center: observers registered under a
// name and removed again; postNotification(name) calls update(null, name) on each observer of
// that name.
package com.cysano.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

public class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final Map<String, List<Observer>> observers = new HashMap<>();

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        list.add(observer);
    }

    public synchronized void removeObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotification(String name) {
        List<Observer> copy;
        synchronized (this) {
            List<Observer> list = observers.get(name);
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (Observer observer : copy) {
            observer.update(null, name);
        }
    }
}
