package com.prilanor.engine;

/**
 * Blend mode stored on CAnimObject and copied from its prototype.
 */
public enum BlendState {
	Additive, AlphaBlend, Multiply, NonPremultiplied, Opaque
}
