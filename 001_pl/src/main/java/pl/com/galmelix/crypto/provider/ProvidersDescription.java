/*
 * Collects software and hardware providers in two lists that only grow: both setters and both
 * addProvider overloads append rather than replace. The getters copy each list into a new array
 * sized to the current count. A map of char-array passwords keyed by string is stored as given and
 * stays null until set.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Map;

public class ProvidersDescription {

  private ArrayList<SoftwareProvider> softwareProviders = new ArrayList<SoftwareProvider>();
  private ArrayList<HardwareProvider> hardwareProviders = new ArrayList<HardwareProvider>();
  
  private Map<String,char[]> p12Passwords = null;
  
  public HardwareProvider[] getHardwareProviders() {
    HardwareProvider[] s =new HardwareProvider[hardwareProviders.size()];
    return hardwareProviders.toArray(s);
  }

  /**
   * Appends each element, so two calls keep both batches; a null array throws NullPointerException
   * on the length read.
   */
  public void setHardwareProviders(HardwareProvider[] hardwareProviders) {
	    for(int i = 0; i < hardwareProviders.length; i++)
	    {
	      this.hardwareProviders.add(hardwareProviders[i]);
	    }
  }
  
  public SoftwareProvider[] getSoftwareProviders() {
    SoftwareProvider[] s = new SoftwareProvider[softwareProviders.size()];
    return softwareProviders.toArray(s);
  }

  public void setSoftwareProviders(SoftwareProvider[] softwareProviders) {
	    for(int i = 0; i < softwareProviders.length; i++)
	    {
	      this.softwareProviders.add(softwareProviders[i]);
	    }
  }

  public void addProvider(SoftwareProvider prov) {
    softwareProviders.add(prov);
  }
  public void addProvider(HardwareProvider prov) {
    hardwareProviders.add(prov);
  }
  
  public void setP12Passwords(Map<String, char[]> p12Passwords)
  {
	  this.p12Passwords = p12Passwords; 
  }
  public Map<String,char[]> getP12Passwords(){
	  return p12Passwords;
  }
}
