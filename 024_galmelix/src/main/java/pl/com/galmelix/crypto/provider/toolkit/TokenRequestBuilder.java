package pl.com.galmelix.crypto.provider.toolkit;

import java.util.List;
import java.util.TreeMap;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderConfig;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.crypto.Base64Element;
import pl.com.galmelix.xml.crypto.CertificateElement;
import pl.com.galmelix.xml.crypto.IssuerNameElement;
import pl.com.galmelix.xml.crypto.SerialNumberElement;

public class TokenRequestBuilder {
    public TokenRequestBuilder() {
    }

    public String getUserPin() {
        return userPin;
    }

    public void setUserPin( String userPin ) {
        this.userPin = userPin;
    }

    public String getSlotDescription() {
        return slotDescription;
    }

    public void setSlotDescription( String slotDescription ) {
        this.slotDescription = slotDescription;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount( int sessionCount ) {
        this.sessionCount = sessionCount;
    }

    public String getTokenLabel() {
        return tokenLabel;
    }

    public void setTokenLabel( String label ) {
        tokenLabel = label;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public void setTokenSerial( String serial ) {
        tokenSerial = serial;
    }

    public RequestState getState() {
        return state;
    }

    public void setState( RequestState state ) {
        this.state = state;
    }

    public TreeMap<Long, List<KeyCertInfo>> getCertificates() {
        return certificates;
    }

    public void setCertificates( TreeMap<Long, List<KeyCertInfo>> certificates ) {
        this.certificates.clear();
        if ( certificates == null ) {
            return;
        }
        this.certificates.putAll( certificates );
    }

    public TreeMap<Long, String> getSlotNames() {
        return slotNames;
    }

    public void setSlotNames( TreeMap<Long, String> slotNames ) {
        this.slotNames.clear();
        if ( slotNames == null ) {
            return;
        }
        this.slotNames.putAll( slotNames );    
    }

    public byte[] buildXml( String fixedCardData, String card ) throws InvalidBERException {
        XmlWriter writer = new XmlWriter( "", stringTable[5] );
        writer.writePrefixed( HardwareProviderConfig.hardwareProviderTag, true );
        writer.writePrefixed( stringTable[7], false );
        writer.writeEscaped( tokenLabel );
        writer.writeOpenTag( stringTable[6] );
        writer.writePrefixed( stringTable[12], false );
        writer.writeEscaped(tokenSerial);
        writer.writeOpenTag( stringTable[4] );
        writer.writePrefixed( stringTable[17], false );
        writer.writeEscaped( userPin.trim() );
        writer.writeOpenTag( stringTable[2] );
        writer.writePrefixed( stringTable[0], false );
        writer.writeEscaped( slotDescription );
        writer.writeOpenTag( stringTable[15] );
        writer.writePrefixed( stringTable[1], false );
        writer.writeEscaped( state.toString() );
        writer.writeOpenTag( stringTable[3] );
        writer.writePrefixed( stringTable[14], false );
        writer.writeEscaped( sessionCount + "" );
        writer.writeOpenTag( stringTable[9] );
        // slot and certificate details are only written when there are sessions
        if ( sessionCount > 0 ) {
            writer.writePrefixed( stringTable[18], true );
            for ( Long slotId : slotNames.keySet() ) {
                writer.writeIndented( stringTable[8] );
                writer.writeAttribute( stringTable[10], slotNames.get( slotId ).trim() );
                writer.writeBlankLine( false );
                List<KeyCertInfo> certificateList = certificates.get( slotId );
                if ( certificateList != null ) for ( int i = 0; i < certificateList.size(); i++ ) {
                    KeyCertInfo certInfo = certificateList.get( i );
                    CertificateElement e = new CertificateElement();
                    try {
                        e.setIssuer( new IssuerNameElement( certInfo.getIssuerName().decode( true ) ) );
                        e.setSubject( new Base64Element( certInfo.getSubjectName().decode( true ) ) );
                    } catch ( InvalidBERException x ) {
                        x.printStackTrace();
                    }
                    e.setSerial( new SerialNumberElement( certInfo.getSerial() ) );
                    writer.writeEscaped( e.encode( "", stringTable[16] ) );
                }
                writer.writeOpenTag( stringTable[11] );
            }
            writer.writeOpenTag( stringTable[13] );
        }
        writer.writeOpenTag( HardwareProviderConfig.hardwareProviderTag );
        return writer.getOutput();
    }
    
    private String tokenLabel;
    private String tokenSerial;
    private String userPin = "";
    private String slotDescription = "";
    private RequestState state;
    private boolean enabled = true;
    private int sessionCount = 0;
    private TreeMap<Long, List<KeyCertInfo>> certificates = new TreeMap<Long, List<KeyCertInfo>>();
    private TreeMap<Long, String> slotNames = new TreeMap<Long, String>();
    private static final String[] stringTable;

    // decodes the string table, stored as length-prefixed chunks in two parts with different seeds
    static {
        String[] strings = new String[19];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0012';
        int pos = -1;
        int seed = 48;
        boolean lastPart = false;
        while ( true ) {
            pos++;
            char[] chars = encoded.substring( pos, pos + chunkLength ).toCharArray();
            int i = 0;
            do {
                int mask;
                switch ( i % 7 ) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[i] = (char) ( chars[i] ^ ( seed ^ mask ) );
                i++;
            } while ( i < chars.length );
            strings[count++] = new String( chars ).intern();
            if ( ( pos += chunkLength ) < encodedLength ) {
                chunkLength = encoded.charAt( pos );
                continue;
            }
            if ( lastPart ) {
                break;
            }
            lastPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0005';
            pos = -1;
            seed = 29;
        }
        stringTable = strings;
    }
}
