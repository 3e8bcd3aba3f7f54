// Stands in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the easing option that
// animateY takes. The stand-in charts draw at once, so the option is only accepted.
package com.github.mikephil.charting.animation;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    /**
     * The curve names that can be passed to animateY.
     */
    public enum EasingOption {
        EaseInOutQuad
    }
}
