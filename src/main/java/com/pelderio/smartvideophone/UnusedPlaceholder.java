/*
 * Declares an empty final class whose only member is a public no-argument constructor.
 */
package com.pelderio.smartvideophone;

public final class UnusedPlaceholder {
    public UnusedPlaceholder() {
    }
}
