package com.zs.joindoor.qrcode.camera.open;

import android.hardware.Camera;

/**
 * Calls into the Android OS's default method to open the camera.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    // Opens the first back-facing camera; returns null when the device has none.
    return Camera.open();
  }

}
