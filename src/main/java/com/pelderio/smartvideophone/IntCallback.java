package com.pelderio.smartvideophone;

/**
 * Single-method callback that receives one int argument.
 */
public interface IntCallback {
    void onSelected(int i);
}
