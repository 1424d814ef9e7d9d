package pl.gov.zendetor.giif.signencrypt.crypto.szafir.xsd.tasklist;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * PDF description for PAdES formats.
 * 
 * <p>Klasa Java dla PDFDescription complex type.</p>
 * 
 * <p>Poniższy fragment schematu określa, jakie wartości oczekiwane znajdują się w tej klasie.</p>
 * 
 * <pre>
 * &lt;complexType name="PDFDescription"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DocumentTitle" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="DocumentAuthor" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="DocumentSubject" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PDFDescription", propOrder = {
		"documentTitle", "documentAuthor", "documentSubject" })
public class PDFDescription {

	// All three fields are optional; a null value means the element is left out of the XML.
	@XmlElement(name = "DocumentTitle")
	protected String documentTitle;
	@XmlElement(name = "DocumentAuthor")
	protected String documentAuthor;
	// propOrder fixes output order as title, author, then subject, matching the schema sequence,
	// so keep the two in step when adding a field.
	@XmlElement(name = "DocumentSubject")
	protected String documentSubject;

	/**
	 * Gets the value of the documentTitle property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDocumentTitle() {
		return documentTitle;
	}

	/**
	 * Sets the value of the documentTitle property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDocumentTitle(String value) {
		this.documentTitle = value;
	}

	/**
	 * Gets the value of the documentAuthor property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDocumentAuthor() {
		return documentAuthor;
	}

	/**
	 * Sets the value of the documentAuthor property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDocumentAuthor(String value) {
		this.documentAuthor = value;
	}

	/**
	 * Gets the value of the documentSubject property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDocumentSubject() {
		return documentSubject;
	}

	/**
	 * Sets the value of the documentSubject property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDocumentSubject(String value) {
		this.documentSubject = value;
	}

}
