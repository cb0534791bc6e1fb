/*
 * Static helpers for external storage: whether it is mounted, how much space is free, and whether
 * a file exists under its root.
 */
package com.garvarel.orchestra.core.base;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class OrchestraDirectoryManager {

  /**
   * A path already starting with basePath is used as given; any other is treated as relative to
   * it, e.g. a.txt becomes basePath/a.txt.
   */
  private static File resolvePath(String basePath, String file) {
    File resolved;
    if (file.startsWith(basePath)) {
      resolved = new File(file);
    } else {
      resolved = new File(basePath + File.separator + file);
    }

    return resolved;
  }

  /**
   * The result is in kilobytes: 1000 available blocks of 4096 bytes give 4000. It is -1 when
   * storage is not mounted and 0 if StatFs fails.
   */
  public static long getFreeDiskSpace()
  {
    long freeDisk = 0;
    String status = Environment.getExternalStorageState();

    if (!status.equals(Environment.MEDIA_MOUNTED)) {
      freeDisk = -1;
    } else {
      try {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        freeDisk = (availableBlocks * blockSize) / 1024;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return freeDisk;
  }

  /**
   * Empty paths and unmounted storage give false without touching the file system.
   */
  public static boolean testFileExists(String localPath) {
    return (testSaveLocationExists() && !localPath.equals("")) ? resolvePath(Environment.getExternalStorageDirectory().toString(), localPath).exists() : false;
  }

  public static boolean testSaveLocationExists() {
    String sDCardStatus = Environment.getExternalStorageState();
    boolean status;

    if (sDCardStatus.equals(Environment.MEDIA_MOUNTED)) {
      status = true;
    } else {
      status = false;
    }
    return status;
  }
}
