/*
 * Base for the property classes, holding one static enabled flag shared by every subclass and
 * instance.
 */
package pl.com.galmelix.crypto.library.properties;

public abstract class PropertiesBase {

        private boolean checked = false;

        private static boolean enabled;
        public static void setEnabled(boolean enabled) {PropertiesBase.enabled = enabled;};
        public static boolean isEnabled() { return enabled; }

        public static boolean isDisabled() {

                if (PropertiesBase.isEnabled()) {
                        return false;
                }
        return true;
        }

        static {
                // A static boolean starts false, so class initialization switches the flag to
                // true; later setEnabled calls change it for all users.
                if (! isEnabled()) {
                        setEnabled(true);
                }
        }
}
