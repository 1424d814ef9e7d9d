/*
 * Three integer mode codes, none, sign and verify, numbered 0 to 2.
 */
package pl.com.galmelix.digitalsignature.dialogs;

public interface DialogModeConstants {

    int MODE_NONE = 0;
    int MODE_SIGN = 1;
    int MODE_VERIFY = 2;
}
