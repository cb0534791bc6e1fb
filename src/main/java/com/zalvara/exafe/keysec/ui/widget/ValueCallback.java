/*
 * Single-method callback that hands one untyped value to its receiver.
 */
package com.zalvara.exafe.keysec.ui.widget;

public interface ValueCallback {
  void onValue(Object aValue);
}
