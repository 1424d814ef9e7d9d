/*
 * Collects the software and hardware providers in use, plus an optional map of char-array
 * passwords keyed by string. The set methods append to the current lists rather than replace them,
 * just like addProvider. The get methods return new arrays sized to the lists, so changing a
 * returned array leaves the lists unchanged.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Map;

/**
 * Klasa przechowuj¹ca informacjie o wykorzystaywanych dostawcach
 * 
 */
public class ProvidersDescription {
	private ArrayList<SoftwareProvider> softwareProviders = new ArrayList<SoftwareProvider>();
	private ArrayList<HardwareProvider> hardwareProviders = new ArrayList<HardwareProvider>();
	private Map<String, char[]> p12Passwords = null;

	public HardwareProvider[] getHardwareProviders() {
		HardwareProvider[] ret = new HardwareProvider[hardwareProviders.size()];
		// ret has exactly the list's size, so toArray fills and returns it.
		return hardwareProviders.toArray(ret);
	}

	/**
	 * Appends, so two calls keep both batches. A null array throws NullPointerException.
	 */
	public void setHardwareProviders(HardwareProvider[] forSetting) {
		for (int i=0;i<forSetting.length;i++) {
			this.hardwareProviders.add(forSetting[i]);
		}
	}

	public SoftwareProvider[] getSoftwareProviders() {
		SoftwareProvider[] ret = new SoftwareProvider[softwareProviders.size()];
		return softwareProviders.toArray(ret);
	}

	public void setSoftwareProviders(SoftwareProvider[] forSetting) {
		for (int i=0;i<forSetting.length;i++) {
			this.softwareProviders.add(forSetting[i]);
		}
	}

	public void addProvider(SoftwareProvider forAdd) {
		this.softwareProviders.add(forAdd);
	}

	public void addProvider(HardwareProvider forAdd) {
		this.hardwareProviders.add(forAdd);
	}

	/**
	 * Stored by reference and not copied. It stays null until this is called.
	 */
	public void setP12Passwords(Map<String, char[]> map) {
		this.p12Passwords = map;
	}

	public Map<String, char[]> getP12Passwords() {
		return p12Passwords;
	}


}
