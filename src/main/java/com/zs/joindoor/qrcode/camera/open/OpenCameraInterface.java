/*
 * Declares one way to obtain an android.hardware.Camera for callers.
 */
package com.zs.joindoor.qrcode.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

  public Camera open();

}
