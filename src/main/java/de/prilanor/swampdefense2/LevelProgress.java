/*
 * Plain holder for one level's unlock flag, star count and best time.
 */
package de.prilanor.swampdefense2;

public class LevelProgress {
    boolean unlocked = false;
    int stars;
    float bestTime = 0;
}
