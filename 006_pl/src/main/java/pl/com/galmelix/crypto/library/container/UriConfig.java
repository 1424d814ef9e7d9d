/*
 * Holds three URIs and a Status mode for one instance, plus a class-wide integer guard read and
 * written through static accessors.
 */
package pl.com.galmelix.crypto.library.container;

import pl.com.galmelix.crypto.library.archive.Status;

import java.net.URI;

public class UriConfig {
    private URI firstUri = null;
    private URI secondUri = null;
    private URI thirdUri = null;
    /**
     * Starts as Status.NONE; neither constructor sets it, so only setMode changes it.
     */
    private Status mode = Status.NONE;

    static {
        if (getGuard() != 0) {
            setGuard(67);
        }
    }

    public UriConfig() {
    }

    public UriConfig(URI firstUri, URI secondUri, URI thirdUri) {
        setFirstUri(firstUri);
        setSecondUri(secondUri);
        setThirdUri(thirdUri);
    }

    public URI getFirstUri() {
        return firstUri;
    }

    public URI getSecondUri() {
        return secondUri;
    }

    public URI getThirdUri() {
        return thirdUri;
    }

    public Status getMode() {
        return mode;
    }

    /**
     * Package-private, like setSecondUri, so outside the package the first two URIs can be set
     * only through the three-argument constructor, unlike the public setThirdUri.
     */
    void setFirstUri(URI firstUri) {
        this.firstUri = firstUri;
    }

    void setSecondUri(URI secondUri) {
        this.secondUri = secondUri;
    }

    public void setThirdUri(URI thirdUri) {
        this.thirdUri = thirdUri;
    }

    public void setMode(Status mode) {
        this.mode = mode;
    }

    private static int guard;

    public static void setGuard(int guard) {
        UriConfig.guard = guard;
    }

    public static int getGuard() {
        return guard;
    }

    /**
     * Returns 45 while guard is 0, its default, and 0 once any nonzero value has been set.
     */
    public static int checkValue() {
        return getGuard() == 0 ? 45 : 0;
    }
}
