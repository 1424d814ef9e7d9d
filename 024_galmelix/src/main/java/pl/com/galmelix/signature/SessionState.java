/*
 * Carries three strings and a LargeRecord per instance, plus one static XmlNodeBase array shared
 * through getProviders. SignatureVerifier and ValueHolder both read that shared array and take
 * different paths depending on whether it is null.
 */
package pl.com.galmelix.signature;

import pl.com.galmelix.tsl.LargeRecord;
import pl.com.galmelix.xml.XmlNodeBase;

public class SessionState {
	
	static {
		
		XmlNodeBase[] providers = getProviders();
		
		if(providers != null) {
		
			setProviders(new XmlNodeBase[5]);
		}
	}

	private String primary;
	private String secondary; 
	private String tertiary;
	private LargeRecord detail;
	/**
	 * This field is static with no initialiser, so it holds null until setProviders is called.
	 */
	private static XmlNodeBase[] providers;

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}

	public String getTertiary() {
		return tertiary;
	}

	public void setTertiary(String tertiary) {
		this.tertiary = tertiary;
	}

	public LargeRecord getDetail() {
		return detail;
	}

	public void setDetail(LargeRecord detail) {
		this.detail = detail;
	}

	public static void setProviders(XmlNodeBase[] prov) {
		// Stores the caller's array reference as given, so later changes to that array are seen by
		// every reader.
		providers = prov;
	}

	public static XmlNodeBase[] getProviders() {
		
		return providers;
	}
}
