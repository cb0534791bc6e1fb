/*
 * A single shared Observable that tells registered observers the app should exit or restart,
 * passing whatever data the caller supplies.
 */
package android.web;

import java.util.Observable;

public class AppExitNotifier extends Observable {
    private static AppExitNotifier instance = new AppExitNotifier();

    private AppExitNotifier() {};

    public static AppExitNotifier getInstance() {
        return instance;
    }

    /**
     * Observable only notifies when its changed flag is set, so setting it here lets every call
     * reach the observers without a separate setChanged call.
     */
    @Override
	public void notifyObservers(Object data) {
        setChanged();
    	super.notifyObservers(data);
    }

    public enum ExitAction {
        EXIT, RESTART;

        private Object payload;

        @Override
        public String toString() {
            // Joins the constant name and payload with a comma, for example "RESTART,null" when no
            // payload is held.
            return name()+","+payload;
        }
    }

}
