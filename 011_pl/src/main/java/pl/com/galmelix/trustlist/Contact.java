/*
 * Mutable contact-details bean holding email, phone, fax, mobile, website, note and tag as
 * independent strings. Each setter stores its argument as given, null included, and each getter
 * returns it. Nothing links the fields or checks their format.
 */
package pl.com.galmelix.trustlist;

public class Contact {
	private String email;
	private String phone;
	private String fax;
	private String mobile;
	private String website;
	private String note;
	private String tag;
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

}
