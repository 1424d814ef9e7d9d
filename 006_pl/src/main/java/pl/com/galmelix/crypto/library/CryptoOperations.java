/*
 * Holds per-instance options (strict flag, expiry checking flag, time-stamping flag, key/cert
 * infos, settings, a provider) and converts operation outcomes into Result/Description pairs. The
 * constructor reads the time-stamping setting once. fromException and fromEncryptingResult both
 * consult TaskProcessorRegistry first, and whether it returns processors changes which branches
 * are taken. Message texts come from MessageManagerLib, looked up with keys from a static table
 * built when the class loads.
 */
package pl.com.galmelix.crypto.library;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.message.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Description;

/**
 * Holds the library settings and options, and turns operation results and
 * exceptions into document statuses.
 */
public class CryptoOperations {

    /**
     * Filled once by the static block below with 91 slots; the status methods index it by fixed
     * position and pass the entry to MessageManagerLib.getMessage.
     */
    private static final String[] messageKeys;

    /**
     * Read and written through getEnabled/setEnabled.
     */
    private boolean strictMode = true;

    /**
     * Set from the time-stamping settings in the constructor and returned by
     * getTimeStampingEnabled; stays true when no time-stamping settings exist.
     */
    private boolean encryptionEnabled = true;

    /**
     * Read and written through getCheckingDisabled/setCheckingDisabled.
     */
    private boolean allowExpired = false;

    /**
     * Only assigned through setKeyCertInfos in this class.
     */
    private KeyCertInfo[] keyCertInfos;

    private Settings settings = null;

    private PublicProvider publicProvider = new PublicProvider();

    // Builds the message key table from length-prefixed, masked chunks.
    static {
        String[] keys = new String[91];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstChunkLengths = { 2, 3 };
        int[] seeds = { 18, 21 };
        int[] mask = { 47, 12, 40, 76, 63, 17, 60 };
        // The parts are processed in order, and count keeps running across them, so the second
        // part's keys follow the first part's in the table.
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int chunkLength = firstChunkLengths[part];
            int position = 0;
            while (true) {
                // The first chunk's length comes from firstChunkLengths; after that, the character
                // just past each chunk gives the next chunk's length.
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    // Each character is XORed with the part's seed combined with a mask entry, and
                    // the mask repeats every 7 characters.
                    chars[index] = (char) (chars[index] ^ (seeds[part] ^ mask[index % 7]));
                    index++;
                } while (index < chars.length);
                keys[count++] = new String(chars).intern();
                position += chunkLength;
                // Decoding of a part ends when the position reaches or passes the end of its
                // source.
                if (position >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(position);
                position++;
            }
        }
        messageKeys = keys;
    }

    /**
     * Settings are stored only when the registry returns processors. If those settings have no
     * time-stamping section, the constructor returns early and encryptionEnabled keeps its default
     * of true.
     */
    public CryptoOperations(Settings settings) {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        if (processors != null) {
            this.settings = settings;
            if (settings.getTimeStamping() == null) {
                return;
            }
        }
        encryptionEnabled = settings.getTimeStamping().isEnabled();
    }

    public boolean getEnabled() {
        return strictMode;
    }

    public void setEnabled(boolean enabled) {
        strictMode = enabled;
    }

    public boolean getCheckingDisabled() {
        return allowExpired;
    }

    public void setCheckingDisabled(boolean checkingDisabled) {
        allowExpired = checkingDisabled;
    }

    public void setKeyCertInfos(KeyCertInfo[] keyCertInfos) {
        this.keyCertInfos = keyCertInfos;
    }

    public boolean getTimeStampingEnabled() {
        return encryptionEnabled;
    }

    /**
     * The Result always uses message 84 with code 2. Only the Description varies with the
     * exception type.
     */
    Tupple<Result, Description> fromException(Exception exception) {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        boolean checked = processors != null;
        Result documentStatus = null;
        Description statusDetails = null;
        documentStatus = new Result(MessageManagerLib.getMessage(messageKeys[84]), 2);
        // When the registry returns processors, an EngineException keeps its own message and code,
        // and a PasswordException is handled the same way in the next branch.
        if (checked && exception instanceof EngineException) {
            EngineException engineException = (EngineException) exception;
            statusDetails = new Description(engineException.getMessage(), engineException.getCode());
        } else if (checked ? exception instanceof PasswordException : exception instanceof EngineException) {
            PasswordException passwordException = (PasswordException) exception;
            statusDetails = new Description(passwordException.getMessage(), passwordException.getCode());
        } else {
            // Any other exception keeps its message but gets the fixed code 2999.
            statusDetails = new Description(exception.getMessage(), 2999);
        }

        return new Tupple<Result, Description>(documentStatus, statusDetails);
    }

    /**
     * Result codes map to status codes 1, 0 and 2, with different message keys depending on
     * guardsDisabled. A result code that matches no branch leaves both parts of the returned pair
     * null.
     */
    Tupple<Result, Description> fromEncryptingResult(EncryptingResultWrapper ctr, boolean guardsDisabled) {
        TaskProcessor[] processors = TaskProcessorRegistry.getProcessors();
        boolean checked = processors != null;
        Result documentStatus = null;
        Description statusDetails = null;
        if (guardsDisabled) {
            // A null wrapper is treated like result 1, but only when the registry returns
            // processors.
            if (checked && (ctr == null || ctr.getResult() == 1)) {
                documentStatus =
                        new Result(MessageManagerLib.getMessage(messageKeys[39]), 1);
                // The wrapper's own failure message is preferred, and the message-table default is
                // used only when it has none.
                if (ctr != null && ctr.getFailMessage() != null) {
                    statusDetails = new Description(ctr.getFailMessage(), 1);
                } else {
                    statusDetails =
                            new Description(MessageManagerLib.getMessage(messageKeys[38]), 1);
                }
            } else if (ctr.getResult() == 0) {
                documentStatus =
                        new Result(MessageManagerLib.getMessage(messageKeys[86]), 0);
                statusDetails =
                        new Description(MessageManagerLib.getMessage(messageKeys[27]), 0);
            }
        } else if (checked && (ctr == null || ctr.getResult() == 1)) {
            documentStatus =
                    new Result(MessageManagerLib.getMessage(messageKeys[28]), 1);
            if (ctr != null && ctr.getFailMessage() != null) {
                statusDetails = new Description(ctr.getFailMessage(), 1);
            } else {
                statusDetails =
                        new Description(MessageManagerLib.getMessage(messageKeys[85]), 1);
            }
        } else if (checked && ctr.getResult() == 0) {
            documentStatus =
                    new Result(MessageManagerLib.getMessage(messageKeys[90]), 0);
            statusDetails =
                    new Description(MessageManagerLib.getMessage(messageKeys[42]), 0);
        } else if (ctr.getResult() == 2) {
            ArrayList<IssuerAndSerialNumberWrapper> recipientInfos =
                    ctr.getRecipientInfos();

            StringBuilder errors = new StringBuilder();
            String errorList = null;

            Iterator<IssuerAndSerialNumberWrapper> iterator = recipientInfos.iterator();
            boolean nonFirstExecution = false;
            IssuerAndSerialNumberWrapper next = null;
            while (iterator.hasNext()) {
                next = iterator.next();
                errors.append(next.toString());

                // Without processors, the loop stops after the first recipient and that entry's
                // text alone becomes the detail, with no prefix added.
                if (!checked) {
                    errorList = errors.toString();
                    break;
                }
                if (nonFirstExecution) {
                    errors.append("");
                }
                nonFirstExecution = true;
            }
            // With processors, all entries are joined after message 8 and table entry 0.
            if (errorList == null) {
                errorList =
                        MessageManagerLib.getMessage(messageKeys[8]) + messageKeys[0] + errors.toString();
            }

            documentStatus =
                    new Result(MessageManagerLib.getMessage(messageKeys[18]), 2);
            statusDetails = new Description(errorList, 2);
        }
        return new Tupple<Result, Description>(documentStatus, statusDetails);
    }
}
