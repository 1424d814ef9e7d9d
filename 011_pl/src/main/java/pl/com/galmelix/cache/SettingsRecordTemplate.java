/*
 * Decodes a SEQUENCE of a Mode and an optional [0] EXPLICIT NameValue into a SettingsRecord. It
 * also holds the static debug flag that ListRecord, Mode, PageRecord and PageRecordTemplate
 * consult. The static block turns the flag on when the class is initialized, so it reads true
 * until setDebug(false) is called.
 */
package pl.com.galmelix.cache;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class SettingsRecordTemplate implements ASN1Template {

    static {
        // The flag starts as false, so class initialization always sets it to true.
        if (isDebugOff())
            setDebug(true);
    }

    public SettingsRecordTemplate() {
        decoder = new SEQUENCE.Template();

        decoder.addElement(Mode.getTemplate());
        decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new NameValueTemplate()));
    }

    @Override
    public boolean tagMatch(Tag type) {
        return SettingsRecord.getSequenceTag().equals(type);
    }

    @Override
    public ASN1Value decode(InputStream is) throws InvalidBERException, IOException {
        return decode(SettingsRecord.getSequenceTag(), is);
    }

    @Override
    public ASN1Value decode(Tag implicitTag, InputStream is) throws InvalidBERException, IOException {
        boolean debugOff = isDebugOff();
        SEQUENCE contents = (SEQUENCE) decoder.decode(implicitTag, is);
        Mode mode = (Mode) contents.elementAt(0);
        NameValue entry = null;

        // NameValue is optional
        ASN1Value object = contents.elementAt(1);
        // With debug on, an EXPLICIT wrapper is unwrapped to its NameValue, and a missing element
        // gives null, which is passed on to SettingsRecord.
        if (debugOff) {
            entry = (NameValue) object;
        } else if (object instanceof EXPLICIT) {
            entry = (NameValue) ((EXPLICIT) object).getContent();
        } else {
            entry = (NameValue) object;
        }
        return new SettingsRecord(mode, entry);
    }

    public static void setDebug(boolean setDebug) {
        debug = setDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugOff() {
        return !isDebug();
    }

    private SEQUENCE.Template decoder;

    private static boolean debug;

}
