/*
 * Pairs a wave number with a float factor.
 */
package de.prilanor.swampdefense2;

class CEnemyLevelFactor {
    int wave;
    float factor;

    public CEnemyLevelFactor(int wave, float factor) {
        this.wave = wave;
        this.factor = factor;
    }
}
