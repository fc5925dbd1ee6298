/*
 * Checks the per-entity skin matrices of SnapAnimation after load(): an entity id for which no
 * snap was started gives the identity for every bone, while 300 ms after startFor on another id,
 * some entry of the middle1 bone's matrix differs from the identity by more than 0.05.
 */
package com.taldero.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SnapAnimationTest {
    static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    @Test
    void idleEntityIsAtRest() {
        SnapAnimation.load();
        for (float[] m : SnapAnimation.skinMatrices(9001)) assertArrayEquals(IDENTITY, m, 1e-5f);
    }

    @Test
    void snapMovesAFinger() throws InterruptedException {
        SnapAnimation.load();
        int finger = Arrays.asList(SnapAnimation.bones).indexOf("middle1");
        assertTrue(finger > 0);
        SnapAnimation.startFor(9002);
        Thread.sleep(300);   // the snap lasts 0.8 s: this is mid-way
        float[] m = SnapAnimation.skinMatrices(9002)[finger];
        float diff = 0;
        for (int i = 0; i < 16; i++) diff = Math.max(diff, Math.abs(m[i] - IDENTITY[i]));
        assertTrue(diff > 0.05f, "finger still at rest: " + Arrays.toString(m));
    }
}
