/*
 * Mutable postal address bean with street, city, zip and country as plain strings. Setters store
 * values unchanged and without checks, and null is allowed in every field.
 */
package pl.com.galmelix.trustlist;

public class Address {
	private String street;
	private String city;
	private String zip;
	private String country;
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}

}
