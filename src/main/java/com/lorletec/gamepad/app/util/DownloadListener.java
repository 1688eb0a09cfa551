/*
 * Callbacks for a download's success, error and progress in received-of-total units.
 */
package com.lorletec.gamepad.app.util;

public interface DownloadListener {

  public void onSuccess();
  
  public void onError();
  
  public void onProgress(int total, int received);
  
}
