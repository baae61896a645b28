/*
 * Six anchor positions: left, centre and right along the top and the bottom.
 */
package com.prilanor.engine;

/**
 * Anchor positions.
 */
public enum EAdPosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
