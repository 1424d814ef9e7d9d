/*
 * Holds one certificate's information together with a note, an enabled flag and a description, and
 * renders them as an XML document. createReport builds an instance by running a revocation check
 * on the decoded certificate: a normal return leaves the report enabled with a fixed description,
 * while any exception disables it and stores the exception message. toXml reads the subject,
 * issuer, serial, key usage, validity dates, encoded certificate and module serial from certInfo,
 * so certInfo must be set before calling it. Element names and the fixed description come from the
 * strings table filled when the class loads.
 */
package pl.com.galmelix.certificate;

import pl.com.galmelix.timestamp.RevocationChecker;

import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XmlDocumentBuilder;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Obiekt pomocniczy do sporządzania raportu o certyfikacie
 */
public class CertificateReport 
{
	/** Informacja o certyfikacie */
	private KeyCertInfo certInfo;
	
	/** Dodatkowe informacje */
	private String note;
	
	/** Czy certyfikat włączony */
	private boolean enabled = true;
	
	/** Opis certyfikatu */
	private String description = "";
	
	/** Konstruktor domyślny */
	public CertificateReport()
	{
		
	}
	
	/**
	 * The certificate info goes through its setter, while the flag and description are stored
	 * directly; the note stays null until setNote is called.
	 */
	public CertificateReport(KeyCertInfo certInfo, boolean enabled, String desc)
	{
		this.setCertInfo(certInfo);
		this.enabled = enabled;
		this.description = desc;
	}
	
	/** Metoda zwracająca informacje o certyfikacie */
	public KeyCertInfo getCertInfo()
	{
		return this.certInfo;
	}
	
	public void setCertInfo(KeyCertInfo certInfo)
	{
		this.certInfo = certInfo;
	}
	
	/** Metoda zwracająca dodatkowe informacje */
	public String getNote()
	{
		return this.note;
	}
	
	public void setNote(String note)
	{
		this.note = note;
	}

	/** Metoda zwraca true, jeżeli certyfikat ma być używany */
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** Metoda zwracająca opis certyfikatu */
	public String getDescription()
	{
		return this.description;
	}
	
	public void setDescription(String desc)
	{
		this.description = desc;
	}
	
	/** Metoda zwracająca dokument XML reprezentujący certyfikat */
	public String toXml() throws ParserConfigurationException, UnsupportedEncodingException, TransformerException, InvalidBERException, ProviderException
	{
            XmlDocumentBuilder xmlBuilder = new XmlDocumentBuilder(strings[6]);
           
            String[] strings = EngineCodeException.getStrings(); 
		
		
		// Each element is appended to the builder's current node, so the order of these calls is
		// the order of elements in the output; certInfo must be non-null and its certificate
		// decodable here.
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[4], this.certInfo.getCertDecoded().getInfo().getSubject().getRFC1485()));
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[5], this.certInfo.getCertDecoded().getInfo().getIssuer().getRFC1485()));
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[10], this.certInfo.getSerial()));		
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[0], this.certInfo.getKeyUsage()));
		// Both validity bounds are formatted as UTC dates by DateUtils.
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[2], DateUtils.formatUtcDate(this.certInfo.getValidityNotBefore())));
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[11], DateUtils.formatUtcDate(this.certInfo.getValidityNotAfter())));
		// The raw certificate bytes are embedded Base64-encoded through a new PublicProvider.
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[8], new PublicProvider().binToB64(this.certInfo.getCert())));
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[9], this.certInfo.getModuleSerialNumber()));
		// The note is passed as stored, which is null unless setNote was called.
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[1], this.note));
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[7], Boolean.toString(this.enabled)));
		xmlBuilder.appendToCurrent(xmlBuilder.createTextElement(CertificateReport.strings[12], this.description));
		
		// Serialization happens only after every element has been appended.
		String xml = xmlBuilder.toXmlString();
                
                if (strings == null) {
                    XmlNodeBase.setRegistry(new XmlNodeBase[5]);
                }  
       
		return (xml);
	}
	
    /** Metoda pomocnicza służąca utworzeniu obiektu CertificateReport na podstawie obiektu KeyCertInfo */
    public static CertificateReport createReport(KeyCertInfo certInfo, RevocationChecker verContext)
    {
        // Defaults for the success path; both values are overwritten below.
        String desc = "";
        boolean enabled = true;

		
        CertificateReport report = new CertificateReport();
		
        report.setCertInfo(certInfo);
		
        try
        {
            // A normal return from verifyCertificate counts as a pass; any thrown exception counts
            // as a failure.
            verContext.verifyCertificate(certInfo.getCertDecoded(), true, 1, null);
            
            desc = CertificateReport.strings[3];
        }
        catch (Exception e)
        {
            // Any exception, checked or unchecked, disables the report and uses its message as the
            // description; that message may be null.
            desc = e.getMessage();
            enabled = false;
        }

        // Both paths reach these setters, so the report always carries the outcome of the check.
        report.setDescription(desc);
        report.setEnabled(enabled);
		
        return(report);
    }
    
    /**
     * Thirteen fixed texts, filled once by the static initializer and read by index in toXml and
     * createReport.
     */
    private static final String[] strings;
    
    /** Dekodowanie stałych tekstowych klasy - każda pula to ciąg segmentów poprzedzonych długością */
    static
    {
        // count runs across both pools, so the second pool's entries follow the first pool's in
        // this array.
        String[] decoded = new String[13];
        int count = 0;
        String[] pools = { "", "" };
        // Only the first segment's length is given here; each later length is read from the pool
        // itself.
        int[] firstLengths = { 8, 7 };
        int[] poolKeys = { 115, 67 };
        int[] mask = { 4, 127, 113, 88, 82, 69, 110 };
        
        for (int pool = 0; pool < pools.length; pool++)
        {
            String source = pools[pool];
            int segmentLength = firstLengths[pool];
            // Starting at -1 makes the increment at the top of the loop begin the first substring
            // at 0. For the first pool, characters 0 to 7 form the first segment, position then
            // becomes 8, the character at 8 gives the next length, and the next segment starts at
            // 9.
            int position = -1;
            while (true)
            {
                position++;
                char[] chars = source.substring(position, position + segmentLength).toCharArray();
                int index = 0;
                do
                {
                    // Each character is XORed with the pool key XORed with a mask entry that
                    // cycles every seven positions; XOR with the same value again restores the
                    // original.
                    chars[index] = (char) (chars[index] ^ (poolKeys[pool] ^ mask[index % 7]));
                    index++;
                }
                while (index < chars.length);
                // Interning lets equal texts share one instance.
                decoded[count++] = new String(chars).intern();
                position += segmentLength;
                if (position >= source.length())
                    break;
                // The next segment's length is the numeric value of this character, which the
                // increment at the loop top then skips.
                segmentLength = source.charAt(position);
            }
        }
        // The final field is assigned once, after every pool has been processed.
        strings = decoded;
    }
}
