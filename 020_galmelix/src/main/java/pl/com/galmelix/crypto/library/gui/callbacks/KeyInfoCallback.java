/*
 * Callback interface that receives one KeyCertInfo through its accept method.
 */
package pl.com.galmelix.crypto.library.gui.callbacks;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public interface KeyInfoCallback {

    void accept(KeyCertInfo arg);

}
