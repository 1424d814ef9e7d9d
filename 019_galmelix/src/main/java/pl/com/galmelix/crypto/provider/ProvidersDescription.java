package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Map;

/**
 * A helper class, which describes the set of SW and HW providers to be used 
 */

public class ProvidersDescription {
    public ProvidersDescription() {
        softwareProviders = new ArrayList();
        hardwareProviders = new ArrayList();
    }

    public HardwareProvider[] getHardwareProviders() {
        HardwareProvider[] hprovs = new HardwareProvider[hardwareProviders.size()];
        return (HardwareProvider[])hardwareProviders.toArray(hprovs);
    }

    public void setHardwareProviders(HardwareProvider[] hardwareProviders) {
        for (int i = 0; i < hardwareProviders.length; i++) {
            this.hardwareProviders.add(hardwareProviders[i]);
        }
    }

    public SoftwareProvider[] getSoftwareProviders() {
        SoftwareProvider[] sprovs = new SoftwareProvider[softwareProviders.size()];
        return (SoftwareProvider[])softwareProviders.toArray(sprovs);
    }

    public void setSoftwareProviders(SoftwareProvider[] softwareProviders) {
        for (int i = 0; i < softwareProviders.length; i++) {
            this.softwareProviders.add(softwareProviders[i]);
        }
    }

    /**
     * Allows to add software provider to the list
     * @param sp SoftwareProvider
     */

    public void addProvider(SoftwareProvider sp) {
        this.softwareProviders.add(sp);
    }


    /**
     * Allows to add hardware provider to the list
     * @param hp HardwareProvider
     */

    public void addProvider(HardwareProvider hp) {
        hardwareProviders.add(hp);
    }
    
    
    public void setP12Passwords(Map<String, char []> p12Passwords){
    	this.p12Passwords = p12Passwords;
    }

    public Map<String, char []> getP12Passwords(){
    	return this.p12Passwords;
    } 

    private ArrayList softwareProviders;

    private ArrayList hardwareProviders;
    
    private Map<String, char []> p12Passwords = null;

}
