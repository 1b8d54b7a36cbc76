package com.pelderio.audio.control;

/**
 * Holds three strings with no validation; every field starts null and stays null until its setter
 * is called.
 */
public final class SessionInfo
{
    private String first;
    private String second;
    private String third;
    
    public final String getFirst() {
        return this.first;
    }
    
    public final void setFirst(final String first) {
        this.first = first;
    }
    
    public final String getSecond() {
        return this.second;
    }
    
    public final void setSecond(final String second) {
        this.second = second;
    }
    
    public final String getThird() {
        return this.third;
    }
    
    public final void setThird(final String third) {
        this.third = third;
    }
}
