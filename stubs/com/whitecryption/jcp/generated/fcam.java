package com.whitecryption.jcp.generated;

/**
 * Stand-in for the code protector's runtime class fcam. The protected classes call initialize()
 * from their static blocks; the real one prepares the protector's native initializers. This one
 * loads nothing and reveals nothing.
 */
public final class fcam {
    private fcam() {
    }

    public static void initialize() {
    }
}
