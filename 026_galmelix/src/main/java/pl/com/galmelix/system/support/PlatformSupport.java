package pl.com.galmelix.system.support;

/**
 * Whether this platform can run the embedded browser: its native toolkit (SWT) is there.
 */
public class PlatformSupport {

    private PlatformSupport() {
    }

    public static boolean isSupported() {
        try {
            // A class that is missing, or fails to link or initialise, means unsupported, as in
            // FeatureSupport.
            Class.forName("org.eclipse.swt.browser.Browser");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
