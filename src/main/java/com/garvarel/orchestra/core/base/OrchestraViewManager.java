/*
 * App-wide registry for popup bookkeeping, shared through the application's global-object map by
 * getInstance. It keeps an ordered list of popup ids, the views in nlViews with no repeats, one
 * dim view per popup id, and layout listeners that notifyLayout calls in the order added. clear()
 * empties the views, dim views and listeners but leaves the popup list.
 */
package com.garvarel.orchestra.core.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OrchestraViewManager
{

  public interface OnLayoutListener {
    public void onLayout();
  }

  private List<String> popupList = new ArrayList<String>();
  private Vector<View> nlViews = new Vector<View>();
  private HashMap<String, View> dimViews = new HashMap<String, View>();
  private Vector<OnLayoutListener> layoutListeners = new Vector<OnLayoutListener>();

  public static OrchestraViewManager getInstance(Context context)
  {
    OrchestraViewManager instance = null;

    context = context.getApplicationContext();
    try {
      Object globalObject = context.getClass().getMethod("getGlobalObject", String.class).invoke(context, OrchestraViewManager.class.getName());
      if (globalObject instanceof OrchestraViewManager) {
        instance = (OrchestraViewManager) globalObject;
      }
    } catch (Exception e) {
    }

    if (instance == null) {
      instance = new OrchestraViewManager();
      try {
        context.getClass().getMethod("registerGlobalObject", String.class, Object.class).invoke(context, OrchestraViewManager.class.getName(), instance);
      } catch (Exception e) {
      }
    }

    return instance;
  }

  public void addDimView(String popupId, View dimView)
  {
    // A second view for the same popup id replaces the first.
    dimViews.put(popupId, dimView);
  }

  public void addNLView(View nlView)
  {
    // Each view is held once.
    if (!nlViews.contains(nlView)) {
      nlViews.add(nlView);
    }
  }

  public void addOnLayoutListener(OnLayoutListener listener)
  {
    layoutListeners.add(listener);
  }

  /**
   * Duplicate ids are kept; null ids are ignored.
   */
  public void addPopupList(String id)
  {
    if (id != null) {
      popupList.add(id);
    }
  }

  public void clear()
  {
    nlViews.clear();
    dimViews.clear();
    layoutListeners.clear();
  }

  public View getDimView(String popupId)
  {
    return dimViews.get(popupId);
  }

  public List<String> getPopupList()
  {
    // Returns the live list, so changes made by the caller affect the registry.
    return popupList;
  }

  @SuppressLint("WrongCall")
  public void notifyLayout()
  {
    // Iterates over a copy so a listener can add or remove listeners during onLayout without
    // breaking the loop; such changes take effect on the next call.
    Vector<OnLayoutListener> listeners = new Vector<OnLayoutListener>();
    listeners.addAll(layoutListeners);

    for (OnLayoutListener listener : listeners) {
      listener.onLayout();
    }
  }

  public View removeDimView(String popupId)
  {
    return dimViews.remove(popupId);
  }

  public void removeNLView(View nlView)
  {
    nlViews.remove(nlView);
  }

  public void removeOnLayoutListener(OnLayoutListener listener)
  {
    layoutListeners.remove(listener);
  }

  public void removePopupById(String id)
  {
    try {
      if (id != null && popupList.size() > 0) {
        // Removes only the first matching id when it was added more than once.
        popupList.remove(id);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
