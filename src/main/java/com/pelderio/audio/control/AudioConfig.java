/*
 * Holds three string settings, audioDevHard, audioUpPort and audioDownPort, as a plain mutable
 * holder with no validation. Each getter returns exactly what its setter last stored, and null
 * before any setter is called.
 */
package com.pelderio.audio.control;

public final class AudioConfig
{
    private String audioDevHard;
    private String audioUpPort;
    private String audioDownPort;
    
    public final String getAudioDevHard() {
        return this.audioDevHard;
    }
    
    public final void setAudioDevHard(final String audioDevHard) {
        this.audioDevHard = audioDevHard;
    }
    
    public final String getAudioUpPort() {
        return this.audioUpPort;
    }
    
    public final void setAudioUpPort(final String audioUpPort) {
        this.audioUpPort = audioUpPort;
    }
    
    public final String getAudioDownPort() {
        return this.audioDownPort;
    }
    
    public final void setAudioDownPort(final String audioDownPort) {
        this.audioDownPort = audioDownPort;
    }
}
