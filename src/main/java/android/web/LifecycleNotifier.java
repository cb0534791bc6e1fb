/*
 * A single shared Observable that broadcasts activity lifecycle events to registered observers.
 * Callers attach the activity to an event with withActivity and pass it to dispatchEvent, which
 * marks the observable as changed so every dispatch reaches the observers.
 */
package android.web;

import android.app.Activity;

import java.util.Observable;

public class LifecycleNotifier extends Observable {
    private static LifecycleNotifier instance = new LifecycleNotifier();

    private LifecycleNotifier() {};
    
    public static LifecycleNotifier getInstance() {
        return instance;
    }
    
    public void dispatchEvent(LifecycleEvent event) {
        setChanged();
    	super.notifyObservers(event);
    }
    
    /**
     * Enum constants are single shared instances, so the activity stored by withActivity stays on
     * that constant until the next call. Observers must read getActivity during the notification,
     * because a later event of the same kind replaces it.
     */
    public enum LifecycleEvent {
        onCreate, onDestroy, 
        onStart, onStop, 
        onResume, onPause,
        onRestart;
       
        private Activity activity;
        
        public LifecycleEvent withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }
        
        public Activity getActivity() {
            return activity;
        }
        
        @Override
        public String toString() {
            // Joins the event name and the attached activity, for example "onPause," followed by
            // that activity's own string form.
            return name()+","+activity;
        }
    }
    
}
