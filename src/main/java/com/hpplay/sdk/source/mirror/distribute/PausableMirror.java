/*
 * Pause and resume contract shared by the caster and its audio distributor.
 */
package com.hpplay.sdk.source.mirror.distribute;

public interface PausableMirror {
    public void pause();
    public void resumeMirror();
}
