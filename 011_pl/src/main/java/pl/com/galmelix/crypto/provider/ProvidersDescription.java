/*
 * Collects software and hardware provider descriptions in two lists, plus an optional map from
 * names to char[] passwords. Setters append to the lists rather than replace them, and getters
 * return new arrays.
 */
package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Map;

public class ProvidersDescription
{
	private ArrayList<SoftwareProvider> softwareProviders;
	private ArrayList<HardwareProvider> hardwareProviders;
	private Map<String, char[]> p12Passwords;
	
	public ProvidersDescription(){
		softwareProviders = new ArrayList<SoftwareProvider>();
		hardwareProviders = new ArrayList<HardwareProvider>();
		p12Passwords = null;
	}

	/**
	 * Each call builds a new array, so changing it does not alter the list, though the elements
	 * are shared.
	 */
	public HardwareProvider[] getHardwareProviders() {
		HardwareProvider[] array =
			new HardwareProvider[hardwareProviders.size()];
		return hardwareProviders.toArray(array);
	}

	/**
	 * Appends, so two calls keep both sets; a null array throws NullPointerException.
	 */
	public void setHardwareProviders(HardwareProvider[] hardwareProviders) {
		for(int i = 0; i < hardwareProviders.length; i++)
			this.hardwareProviders.add(hardwareProviders[i]);

	}

	public SoftwareProvider[] getSoftwareProviders() {
		SoftwareProvider[] array =
			new SoftwareProvider[softwareProviders.size()];
		return softwareProviders.toArray(array);
	}

	public void setSoftwareProviders(SoftwareProvider[] softwareProviders) {
		for(int i = 0; i < softwareProviders.length; i++)
			this.softwareProviders.add(softwareProviders[i]);
	}

	public void addProvider(SoftwareProvider sp) {
		this.softwareProviders.add(sp);
	}

	public void addProvider(HardwareProvider hp) {
		this.hardwareProviders.add(hp);
	}

	public void setP12Passwords(Map<String, char[]> p12Passwords) {
		this.p12Passwords = p12Passwords;
	}
	
	/**
	 * Returns null until setP12Passwords is called; the map is stored and returned as given.
	 */
	public Map<String, char[]> getP12Passwords() {
		return this.p12Passwords;
	}
}
