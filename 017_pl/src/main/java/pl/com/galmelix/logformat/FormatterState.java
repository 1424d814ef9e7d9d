package pl.com.galmelix.logformat;

/**
 * The obfuscator's switch that the formatters test and flip; false, they take the ordinary path.
 */
class FormatterState {

    /**
     * One switch shared by every formatter in the process; it starts false.
     */
    static boolean suppressed;
}
