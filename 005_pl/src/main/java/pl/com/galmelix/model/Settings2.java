package pl.com.galmelix.model;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Ta klasa przechowuje parametry wykorzystywane w procesie składania podpisu wraz z ich konfiguracją.
 */
public class Settings2 {

    private String first;
    private String second;
    private String third;
    private SigningConfig config;
    private static XmlNodeBase[] providers;

    static {
        if (Settings2.getProviders() != null) Settings2.setProviders(new XmlNodeBase[4]);
    }

	/**
	 * Zwraca wartość pola {@link #first}
	 */
	public String getFirst() {

		return first;
		
	}

	/**
	 * Ustawia wartość pola {@link #first}
	 * @param first Nowa wartość ustawiana w polu
	 */
	public void setFirst(String first) {

		this.first = first;
		
	}

	/**
	 * Zwraca wartość pola {@link #second}
	 */
	public String getSecond() {

		return second;
		
	}

	/**
	 * Ustawia wartość pola {@link #second}
	 * @param second Nowa wartość ustawiana w polu
	 */
	public void setSecond(String second) {

		this.second = second;
		
	}

	/**
	 * Zwraca wartość pola {@link #third}
	 */
	public String getThird() {

		return third;
		
	}

	/**
	 * Ustawia wartość pola {@link #third}
	 * @param third Nowa wartość ustawiana w polu
	 */
	public void setThird(String third) {

		this.third = third;
		
	}

	/**
	 * Zwraca wartość pola {@link #config}
	 */
	public SigningConfig getConfig() {
		
		return config;
		
	}

	/**
	 * Ustawia wartość pola {@link #config}
	 * @param config Nowa wartość ustawiana w polu
	 */
	public void setConfig(SigningConfig config) {
		
		this.config = config;
		
	}

    public static void setProviders(XmlNodeBase[] providers) {
        Settings2.providers = providers;
    }

    public static XmlNodeBase[] getProviders() {
        return providers;
    }
}
