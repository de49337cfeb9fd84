package com.obtetor.common.views;

/**
 * Effects of the slide container; ContainerController hands them out as an Effect array.
 */
public class EffectsController {

	/** One effect of the container. */
	public static class Effect {
	}
}
