package pl.com.galmelix.signature;

import java.util.ArrayList;

import pl.com.galmelix.xml.model.Document4;

/**
 * The trust service that a trusted list names for a certificate's issuer, as the trust-list
 * manager found it: its name, type, status and the time that status started, the certificate's
 * index and subject, the first supply point, the extensions, and whether it came from the
 * service's history.
 */
public class ServiceDetails {

	private String name;
	private String type;
	/**
	 * 0 until set.
	 */
	private int index;
	private String subject;
	private String status;
	/**
	 * Kept as the string the manager passed, not parsed into a date.
	 */
	private String startDate;
	private String supplyPoint;
	/**
	 * The list is stored as given, not copied, so later changes to it show here.
	 */
	private ArrayList<Document4> extensions;
	/**
	 * False until set, which marks a service taken from its current entry rather than its history.
	 */
	private boolean historical;

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setSupplyPoint(String supplyPoint) {
		this.supplyPoint = supplyPoint;
	}

	public void setExtensions(ArrayList<Document4> extensions) {
		this.extensions = extensions;
	}

	public void setHistorical(boolean historical) {
		this.historical = historical;
	}
}
