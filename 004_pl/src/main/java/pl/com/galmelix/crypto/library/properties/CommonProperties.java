/*
 * Holds one static state shared by every instance and subclass, which the signing, verifying and
 * encryption properties read or change.
 */
package pl.com.galmelix.crypto.library.properties;

public abstract class CommonProperties {

    private boolean flag = false;

    private static int state;

    static {
        // Class initialization turns an unset state of 0 into 3, so getFallbackCode gives 0 unless
        // the state is later set back to 0.
        if (getState() == 0)
            setState(3);
    }

    public static void setState(int state) {
        CommonProperties.state = state;
    }

    public static int getState() {
        return state;
    }

    /**
     * @return 89 when the state is 0;
     *         0 otherwise.
     */
    public static int getFallbackCode() {
        int fallbackCode;
        if (getState() == 0)
            fallbackCode = 89;
        else
            fallbackCode = 0;
        return fallbackCode;
    }

}
