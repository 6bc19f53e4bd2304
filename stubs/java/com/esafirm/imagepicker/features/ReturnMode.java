/*
 * Stand-in for the image-picker library's ReturnMode (com.esafirm.android:image-picker is not served by any
 * registry). ALL: the picker returns to the caller with what was picked as soon as the picking is done.
 */
package com.esafirm.imagepicker.features;

/**
 * Only ALL here; the library's enum also has NONE, CAMERA_ONLY and GALLERY_ONLY.
 */
public enum ReturnMode {
    ALL
}
