/*
 * Collects software and hardware provider descriptions in two lists, plus an optional map of P12
 * passwords keyed by string. The setters append rather than replace, so calling
 * setHardwareProviders twice keeps both batches. The getters copy each list into a new typed
 * array.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Map;

public class ProvidersDescription {
    /**
     * Raw lists; the getters cast to typed arrays, so the two addProvider overloads keep each kind
     * in its own list.
     */
    private ArrayList softwareProviders = new ArrayList();
    private ArrayList hardwareProviders = new ArrayList();
    private Map<String, char[]> p12Passwords = null;


    public HardwareProvider[] getHardwareProviders() {
        HardwareProvider[] providers = new HardwareProvider[this.hardwareProviders.size()];
        return (HardwareProvider[]) this.hardwareProviders.toArray(providers);
    }

    public void setHardwareProviders(HardwareProvider[] providers) {
        int flag = KeyCertInfo.mode;
        int i = 0;

        // When mode is not 0, the loop stops after the first element; a null array throws
        // NullPointerException.
        while(i < providers.length) {
            this.hardwareProviders.add(providers[i]);
            ++i;
            if(flag != 0) {
                break;
            }
        }

    }

    public SoftwareProvider[] getSoftwareProviders() {
        SoftwareProvider[] providers = new SoftwareProvider[this.softwareProviders.size()];
        return (SoftwareProvider[]) this.softwareProviders.toArray(providers);
    }

    public void setSoftwareProviders(SoftwareProvider[] providers) {
        int flag = KeyCertInfo.mode;
        int i = 0;

        while(i < providers.length) {
            this.softwareProviders.add(providers[i]);
            ++i;
            if(flag != 0) {
                break;
            }
        }

    }

    public void addProvider(SoftwareProvider provider) {
        this.softwareProviders.add(provider);
    }

    public void addProvider(HardwareProvider provider) {
        this.hardwareProviders.add(provider);
    }

    public void setP12Passwords(Map<String, char[]> passwords) {
        // Stores the reference, so the caller's map and its char arrays are shared with this
        // object and not copied.
        this.p12Passwords = passwords;
    }

    public Map<String, char[]> getP12Passwords() {
        return this.p12Passwords;
    }
}
