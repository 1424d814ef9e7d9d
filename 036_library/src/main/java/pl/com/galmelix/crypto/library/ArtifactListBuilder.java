package pl.com.galmelix.crypto.library;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.report.ReportMessage;
import pl.com.galmelix.xml.report.ErrorLocation;

public class ArtifactListBuilder {
    private Settings settings = null;
    private boolean enabled = true;
    private boolean embedTimestamp = true;

    public ArtifactListBuilder(Settings settings) {
        this.settings = settings;
        if (settings.getTimeStamping() == null)
            return;

        this.embedTimestamp = settings.getTimeStamping().isEmbedTimestamp();
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getVerificationEnabled() {
        return this.includeTsl;
    }

    public void setVerificationEnabled(boolean includeTsl) {
        this.includeTsl = includeTsl;
    }

    public void setKeyCertInfos(KeyCertInfo[] certInfos) {
        this.certInfos = certInfos;
    }

    public boolean getTimeStamping() {
        return this.embedTimestamp;
    }

    private boolean includeTsl = false;

    private KeyCertInfo[] certInfos;

    private PublicProvider publicProvider = new PublicProvider();

    Tupple<ReportMessage, ErrorLocation> mapException(Exception ex) {
        ReportMessage r = new ReportMessage(MessageManagerLib.getMessage(messageKeys[63]), 2);
        ErrorLocation l = null;

        if (ex instanceof EngineException) {
            EngineException engEx = (EngineException) ex;
            l = new ErrorLocation(engEx.getMessage(), engEx.getCode());
        } else if (ex instanceof PasswordException) {
            PasswordException pEx = (PasswordException) ex;
            l = new ErrorLocation(pEx.getMessage(), pEx.getCode());
        } else
            l = new ErrorLocation(ex.getMessage(), 2999);

        return new Tupple<ReportMessage, ErrorLocation>(r, l);
    }

    Tupple<ReportMessage, ErrorLocation> mapEncryptingResult(EncryptingResultWrapper er, boolean embedTimestamp) {
        ReportMessage r = null;
        ErrorLocation l = null;

        if (embedTimestamp) {
            if (er == null || er.getResult() == 1) {
                r = new ReportMessage(MessageManagerLib.getMessage(messageKeys[75]), 1);

                if ((er != null) && (er.getFailMessage() != null))
                    l = new ErrorLocation(er.getFailMessage(), 1);
                else
                    l = new ErrorLocation(MessageManagerLib.getMessage(messageKeys[65]), 1);
            } else if (er.getResult() == 0) {
                r = new ReportMessage(MessageManagerLib.getMessage(messageKeys[77]), 0);
                l = new ErrorLocation(MessageManagerLib.getMessage(messageKeys[55]), 0);
            }
        } else {
            if (er == null || er.getResult() == 1) {
                r = new ReportMessage(MessageManagerLib.getMessage(messageKeys[73]), 1);

                if ((er != null) && (er.getFailMessage() != null))
                    l = new ErrorLocation(er.getFailMessage(), 1);
                else
                    l = new ErrorLocation(MessageManagerLib.getMessage(messageKeys[34]), 1);
            } else if (er.getResult() == 0) {
                r = new ReportMessage(MessageManagerLib.getMessage(messageKeys[76]), 0);
                l = new ErrorLocation(MessageManagerLib.getMessage(messageKeys[12]), 0);
            } else if (er.getResult() == 2) {
                ArrayList<IssuerAndSerialNumberWrapper> recipientInfos = er.getRecipientInfos();

                StringBuilder builder = new StringBuilder();

                boolean bAddComma = false;
                for (IssuerAndSerialNumberWrapper recipientInfo : recipientInfos) {
                    builder.append(recipientInfo.toString());

                    if (bAddComma)
                        builder.append("");
                    bAddComma = true;
                }

                String recipientsList = MessageManagerLib.getMessage(messageKeys[28]) + messageKeys[43] + builder.toString();

                r = new ReportMessage(MessageManagerLib.getMessage(messageKeys[26]), 2);
                l = new ErrorLocation(recipientsList, 2);
            }
        }

        return new Tupple<ReportMessage, ErrorLocation>(r, l);
    }

    private static final String[] messageKeys;

    // Decodes two length-prefixed chunk sequences, each XOR-ed with its own seed and a 7-entry key cycle.
    static {
        String[] keys = new String[91];
        int count = 0;
        String data = "";
        int length = data.length();
        int segmentLength = '\t';
        int seed = 23;
        int pos = 0;
        boolean secondPass = false;

        while (true) {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int cycleKey;
                switch (index % 7) {
                    case 0:
                        cycleKey = 22;
                        break;
                    case 1:
                        cycleKey = 105;
                        break;
                    case 2:
                        cycleKey = 8;
                        break;
                    case 3:
                        cycleKey = 98;
                        break;
                    case 4:
                        cycleKey = 118;
                        break;
                    case 5:
                        cycleKey = 49;
                        break;
                    default:
                        cycleKey = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ cycleKey));
                index++;
            } while (index < chars.length);

            keys[count++] = new String(chars).intern();

            pos += segmentLength;
            if (pos < length) {
                segmentLength = data.charAt(pos);
                pos++;
                continue;
            }
            if (secondPass)
                break;

            secondPass = true;
            data = "";
            length = data.length();
            segmentLength = '\u0016';
            seed = 60;
            pos = 0;
        }

        messageKeys = keys;
    }
}
