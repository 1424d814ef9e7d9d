package pl.com.galmelix.sax.filters;

/** The switch ElementFilter reads; off, it passes on only what lies inside the named element. */
class Flags {

    /**
     * Static, so every filter shares one switch. It is false until something sets it.
     */
    static boolean passThrough;
}
