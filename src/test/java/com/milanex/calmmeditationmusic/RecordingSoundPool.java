/*
 * Replaces Robolectric's SoundPool shadow for MainActTest. It keeps the inherited play recording
 * that getResourcePlaybacks reads and adds one string per volume, pause, resume, stop or release
 * call to calls, in call order. Tests compare these strings exactly, so any change to their format
 * breaks assertions such as "volume 1 0.3 0.3".
 */
package com.milanex.calmmeditationmusic;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** Records the SoundPool calls that Robolectric's own shadow lets pass without a trace. */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /**
     * Package-private so same-package tests can read it; each SoundPool's shadow has its own list.
     */
    final List<String> calls = new ArrayList<>();

    @Implementation
    protected void _setVolume(int streamID, float leftVolume, float rightVolume) {
        // Float concatenation prints 0.3f as "0.3", which the volume assertion expects.
        calls.add("volume " + streamID + " " + leftVolume + " " + rightVolume);
    }

    @Implementation
    protected void autoPause() {
        calls.add("pause");
    }

    @Implementation
    protected void autoResume() {
        calls.add("resume");
    }

    @Implementation
    protected void stop(int streamID) {
        calls.add("stop " + streamID);
    }

    @Implementation
    protected void release() {
        calls.add("release");
    }
}
