/*
 * Stand-in for Matisse's camera capture option (see com.zhihu.matisse.Matisse); the device's
 * chooser offers its own capture, so it does nothing.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
