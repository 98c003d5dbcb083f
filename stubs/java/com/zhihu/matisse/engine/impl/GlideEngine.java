/*
 * Stand-in for Matisse's image engine option (see com.zhihu.matisse.Matisse); the device's
 * chooser draws its own thumbnails, so it does nothing.
 */
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
