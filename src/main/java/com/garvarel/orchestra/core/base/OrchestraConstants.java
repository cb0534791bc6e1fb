/*
 * Holds shared string constants; IPS_ENABLE's value equals its name.
 */
package com.garvarel.orchestra.core.base;

public interface OrchestraConstants {
  final static String IPS_ENABLE = "IPS_ENABLE";
}
