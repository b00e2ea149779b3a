/*
 * Lets a mediation adapter signal that its init step has returned.
 */
package com.peldafen.simplenativead;

public interface AdapterInitCallback {
    void initFinish();
}
