/*
 * Tracks live activities in a static stack so that groups of them can be finished together.
 * Activities add and remove themselves with register and unregister. finishActivitiesOf,
 * finishActivitiesBetween and finishAll pick entries from that stack to finish. The single
 * instance comes from a holder class, and its first use runs the constructor that creates the
 * stack.
 */
package com.evterel.component.app;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class AppManager {

    private static Stack<Activity> activityStack;
    

    private AppManager() {
        activityStack = new Stack<>();
    }

    /**
     * 单一实例
     */
    public static AppManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 添加Activity到堆栈
     */
    public void register(Activity activity) {
        if(activityStack != null) activityStack.add(activity);
    }

    /**
     * 从堆栈中移除Activity
     */
    public void unregister(Activity activity) {

        if (activity != null && activityStack != null) {
            activityStack.remove(activity);
        }
    }

    private void finishActivity(Activity activity) {

        if (activity != null && activityStack != null) {
            unregister(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishActivitiesOf(Class<?> cls) {
        if (activityStack != null) {
            // Matches are collected first because finishActivity removes entries from the stack,
            // which would make the stack's iterator throw ConcurrentModificationException.
            List<Activity> activities = new LinkedList<>();
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    activities.add(activity);
                }
            }

            for (Activity activity : activities) {
                finishActivity(activity);
            }
        }
    }


    public void finishActivitiesBetween(Activity activity, Class<?> cls) {
        if (activityStack != null) {
            int clsIndex = 0;
            int activityIndex = 0;
            // Later matches overwrite earlier ones, so each index ends at the highest position of
            // its class; if nothing matches, the index stays 0.
            for (int i = 0; i < activityStack.size(); i++) {
                if (activityStack.get(i).getClass().equals(cls)) {
                    clsIndex = i;
                }

                if (activityStack.get(i).getClass().equals(activity.getClass())) {
                    activityIndex = i;
                }
            }

            // Finishing removes the activity from the stack, so the next one slides into the same index
            if (clsIndex + 1 < activityIndex) {
                // For a stack [A, B, C, D], with cls A and an activity of class D, clsIndex is 0
                // and activityIndex is 3, so two passes finish B and then C, both taken from index
                // 1.
                for (int i = 0; i < activityIndex - clsIndex - 1; i++) {
                    finishActivity(activityStack.get(clsIndex + 1));
                }
            }
        }
    }


    public void finishAll() {
        if (activityStack != null) {
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            }
            // Entries are finished here without being unregistered one by one, so the stack is
            // emptied in one step.
            activityStack.clear();
        }
    }

    private static class SingletonHolder {
        private static final AppManager INSTANCE = new AppManager();
    }
}
