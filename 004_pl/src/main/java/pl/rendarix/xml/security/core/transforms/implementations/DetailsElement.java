package pl.rendarix.xml.security.core.transforms.implementations;

/**
 * Flags read by the c14n transforms of this package (missing from the first commit). While they are set
 * (never null) a transform hands its secure-validation setting and output stream on to the canonicaliser
 * and to its result, as the library's transform contract has it.
 */
final class DetailsElement {
    /**
     * getFlags always returns this one shared, empty, non-null array.
     */
    private static final String[] FLAGS = {};

    private DetailsElement() {
    }

    static String[] getFlags() {
        return FLAGS;
    }
}
