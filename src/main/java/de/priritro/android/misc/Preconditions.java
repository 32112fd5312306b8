package de.priritro.android.misc;

/**
 * Argument checks that fail fast with a {@link NullPointerException}.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the reference unchanged, so the check can sit inside an assignment.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
