package com.zs.joindoor.qrcode.camera.open;

/**
 * Selects the way the camera is opened; the default one is the only one there is.
 */
public final class OpenCameraManager {

  public OpenCameraInterface build() {
    return new DefaultOpenCameraInterface();
  }

}
