package pl.com.galmelix.asn13;

import pl.com.galmelix.asn1.codec.CodecHelper;

/**
 * Written (in no part): the template of {@link Pair}'s head, which is 001's {@code ChoiceWrapper}
 * as {@code CodecHelper} decodes it, and the obfuscator's two switches the package reads, on their
 * ordinary path.
 */
public class PairHeadTemplate extends CodecHelper {

    /**
     * Both values are constants, so the package's readers always take the same branch.
     */
    public static int flag() {
        return 0;
    }

    public static int secondaryFlag() {
        return 1;
    }
}
