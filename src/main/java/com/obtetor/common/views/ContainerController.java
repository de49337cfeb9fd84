package com.obtetor.common.views;

import android.view.animation.Animation;

/**
 * Holds the touch-ignore state and the effects. Effects can be set from an int or from a custom
 * Animation, and are read back as an Effect array.
 */
public interface ContainerController {

    /**
     * Sets the ignore status of touch events.
     * 
     * @param ignore
     *            The ignore status to be set.
     */
    public void setIgnoreTouchEvents(boolean ignore);

    /**
     * Checks whether the touch events should be ignored.
     * 
     * @return Whether the touch events should be ignored.
     */
    public boolean isIgnoringTouchEvents();

    /**
     * Gets the effects.
     * 
     * @return The effects.
     */
    public EffectsController.Effect[] getEffects();

    /**
     * Sets the effects.
     * 
     * @param effects
     *            the effects to set
     */
    public void setEffects(int effects);
    
    /**
     * 
     * @param custom the custom effect
     */
    public void setEffects(Animation custom);

}
