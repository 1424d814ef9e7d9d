/*
 * Collects software and hardware providers in two lists, plus an optional map of PKCS#12
 * passwords. The getters return new arrays built from the lists. The setters and add methods
 * append to the lists and never replace them.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Map;

public class ProvidersDescription {

	private ArrayList<SoftwareProvider> softwareProviders;
	private ArrayList<HardwareProvider> hardwareProviders;
	private Map<String, char[]> p12Passwords;

	public ProvidersDescription() {
		super();
		softwareProviders = new ArrayList<SoftwareProvider>();
		hardwareProviders = new ArrayList<HardwareProvider>();
		// Stays null until setP12Passwords is called, so getP12Passwords may return null.
		this.p12Passwords = null;
	}

	public HardwareProvider[] getHardwareProviders() {
		HardwareProvider[] hp = null;
		// Sized to the list, so toArray fills and returns this same array.
		hp = new HardwareProvider[hardwareProviders.size()];
		hp = hardwareProviders.toArray(hp);
		return hp;
	}

	public void setHardwareProviders(HardwareProvider[] h) {
		// Reading the flags loads ProviderException, whose static initializer sets them.
		int[] initFlags = ProviderException.getInitFlags();
		int i = 0;
		// Appends without clearing; while initFlags is null only h[0] is added. An empty array
		// adds nothing, and a null array throws NullPointerException.
		while (i < h.length) {
			hardwareProviders.add(h[i]);
			i++;
			if (initFlags == null) {
				break;
			}
		}
	}

	public SoftwareProvider[] getSoftwareProviders() {
		SoftwareProvider[] sp = null;
		sp = new SoftwareProvider[softwareProviders.size()];
		sp = softwareProviders.toArray(sp);
		return sp;
	}

	public void setSoftwareProviders(SoftwareProvider[] h) {
		int[] initFlags = ProviderException.getInitFlags();
		int i = 0;
		while (i < h.length) {
			softwareProviders.add(h[i]);
			i++;
			if (initFlags == null) {
				break;
			}
		}
	}

	public void addProvider(SoftwareProvider p_){
		softwareProviders.add(p_);
	}

	public void addProvider(HardwareProvider p_){
		hardwareProviders.add(p_);
	}

	/**
	 * @param p12Passwords the p12Passwords to set
	 */
	public void setP12Passwords(Map<String, char[]> p12Passwords) {
		// Stores the caller's map reference, so later changes to it show through getP12Passwords.
		this.p12Passwords = p12Passwords;
	}
	
	/**
	 * @return the p12Passwords
	 */
	public Map<String, char[]> getP12Passwords() {
		return p12Passwords;
	}
}
