package pl.com.galmelix.system.support;

/**
 * Whether the optional viewer libraries are on the class path.
 */
public class FeatureSupport {

    private FeatureSupport() {
    }

    /**
     * True when the embedded browser (DJ Native Swing) can be loaded.
     */
    public static boolean isAvailable() {
        try {
            // Class.forName loads and initialises the class. Only whether that succeeds matters.
            Class.forName("chrriis.dj.nativeswing.swtimpl.components.JWebBrowser");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
