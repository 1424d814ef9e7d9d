/*
 * Holds software and hardware providers in two growable lists, plus an optional map of PKCS#12
 * passwords; the lists are only handed out as arrays.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Map;

public class ProvidersDescription {
    /**
     * Lista providerów programowych.
     */
    private ArrayList<SoftwareProvider> softwareProviders = new ArrayList<SoftwareProvider>();
    /**
     * Lista providerów sprzętowych.
     */
    private ArrayList<HardwareProvider> hardwareProviders = new ArrayList<HardwareProvider>();
    /**
     * Hasła do kontenerów PKCS#12.
     */
    private Map<String, char[]> p12Passwords = null;

    /**
     * toArray fills the exactly sized array and returns it, so each call gives a new array, and
     * changing that array leaves the list untouched.
     */
    public HardwareProvider[] getHardwareProviders() {
        HardwareProvider[] HP = new HardwareProvider[hardwareProviders.size()];
        return hardwareProviders.toArray(HP);
    }

    /**
     * Appends rather than replaces, so calling it twice keeps both batches; a null array throws
     * NullPointerException.
     */
    public void setHardwareProviders(HardwareProvider[] hardwareProviders) {
        for (int i = 0; i < hardwareProviders.length; i++) {
            this.hardwareProviders.add(hardwareProviders[i]);
        }
    }

    public SoftwareProvider[] getSoftwareProviders() {
        SoftwareProvider[] SP = new SoftwareProvider[softwareProviders.size()];
        return softwareProviders.toArray(SP);
    }

    public void setSoftwareProviders(SoftwareProvider[] softwareProviders) {
        for (int i = 0; i < softwareProviders.length; i++) {
            this.softwareProviders.add(softwareProviders[i]);
        }
    }

    /**
     * The overloads pick the list by the argument's static type.
     */
    public void addProvider(SoftwareProvider provider){
        softwareProviders.add(provider);
    }

    public void addProvider(HardwareProvider provider){
        hardwareProviders.add(provider);
    }

    /**
     * Ustawia mapę haseł dla kontenerów PKCS#12.
     *
     * @param p12Passwords
     *                  Mapa z hasłami.
     */
    public void setP12Passwords(Map<String, char[]> p12Passwords) {
        // Keeps the caller's own map, not a copy; the field stays null until this is called.
        this.p12Passwords = p12Passwords;
    }

    /**
     * Zwraca mapę haseł dla kontenerów PKCS#12.
     *
     * @see #setP12Passwords(java.util.Map)
     */
    public Map<String, char[]> getP12Passwords() {
        return p12Passwords;
    }
}
