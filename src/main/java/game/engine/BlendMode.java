package game.engine;

/**
 * Blend mode stored on Animation2 and copied from its prototype.
 */
public enum BlendMode {
	Additive, AlphaBlend, Multiply, NonPremultiplied, Opaque
}
