// Stands in for the image cropper's CropImageView (com.canhub.cropper): only its Guidelines option,
// which the crop request takes.
package com.canhub.cropper;

/**
 * Holds the crop request's guideline option. The cropper here has no crop window.
 */
public class CropImageView {

    /**
     * When to show the crop window's guidelines.
     */
    public enum Guidelines {
        ON
    }
}
