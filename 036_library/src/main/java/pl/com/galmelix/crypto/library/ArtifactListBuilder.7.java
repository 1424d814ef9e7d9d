package pl.com.galmelix.crypto.library;
import pl.com.galmelix.crypto.common.utils.PathUtils;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlIds;
import pl.com.galmelix.xml.model.ContentKey;
import pl.com.galmelix.xml.model.DigestMethod;
import pl.com.galmelix.xml.model.DigestValue;
import pl.com.galmelix.xml.model.FileElement;
import pl.com.galmelix.xml.model.FileTypes;
import pl.com.galmelix.xml.model.ItemId;
import pl.com.galmelix.xml.model.ManifestEntry;
import pl.com.galmelix.xml.model.ManifestNode;
import pl.com.galmelix.xml.model.ManifestSignature;
import pl.com.galmelix.xml.model.ManifestSignatureTransform;
import pl.com.galmelix.xml.model.ReferenceElement;
import pl.com.galmelix.xml.model.SignatureReference;
import pl.com.galmelix.xml.model.TransformAlgorithm;
import pl.com.galmelix.xml.model.XPathElement;

public class ArtifactListBuilder {

    private Settings settings;
    private boolean enabled;
    private boolean embedTimestamp;
    private static final String[] messageKeys;

    /**
     * Adds one manifest signature per entry, in array order. A null array, entry, file, or file
     * type value throws NullPointerException.
     */
    void addEntries(ManifestNode manifestNode, ManifestEntry[] entries) throws Exception {
        for (ManifestEntry entry : entries) {
            FileElement fileElement = entry.getFile();
            ManifestSignature manifestSignatureElement = new ManifestSignature();
            ItemId itemId = new ItemId();
            ManifestSignatureTransform manifestSignatureTransform = new ManifestSignatureTransform();
            // Entries whose file has no item id all share the same fixed id value.
            if (fileElement.getItemId() == null) {
                itemId.setValue(messageKeys[54]);
            } else {
                itemId.setValue(fileElement.getItemId().getValue());
            }
            // For this one file type the transform, the enabled flag on the item id and the XPath
            // are all set together. Other types copy their file type value into the transform.
            if (fileElement.getFileType().getValue().equals(messageKeys[79])) {
                manifestSignatureTransform.setValue(messageKeys[0]);
                itemId.setEnabled(true);
                XPathElement xPath = new XPathElement();
                xPath.setValue(messageKeys[18]);
                manifestSignatureElement.setXPath(xPath);
            } else {
                manifestSignatureTransform.setValue(fileElement.getFileType().getValue());
            }
            manifestSignatureElement.setItemId(itemId);
            manifestSignatureElement.setTransform(manifestSignatureTransform);
            DigestValue digestValue = entry.getDigestValue();
            for (ReferenceElement reference : entry.getReferences()) {
                SignatureReference signatureReference = new SignatureReference();
                // Each signature reference gets a fresh id, so one entry with several references
                // yields distinct ids.
                signatureReference.setId(XmlIds.newId());
                manifestSignatureElement.getReferences().add(signatureReference);
                signatureReference.setReference(reference);
                TransformAlgorithm transformAlgorithm = new TransformAlgorithm();
                signatureReference.setTransformAlgorithm(transformAlgorithm);
                DigestMethod digestMethod = reference.getDigestMethod();
                if (digestMethod != null) {
                    digestMethod = new DigestMethod();
                    transformAlgorithm.setDigestMethod(digestMethod);
                } else {
                    // without a digest method the reference gets a content key built from folder, file name and extension
                    String folder = "";
                    String extension = fileElement.getFileType().getValue();
                    String alternativeExtension;
                    // The format checks run in this order and the first match decides the
                    // extension. A type matching none falls back to the last default.
                    if (FileTypes.matchesFirstFormat(extension)) {
                        alternativeExtension = messageKeys[10];
                    } else if (FileTypes.matchesSecondFormat(extension)) {
                        alternativeExtension = messageKeys[3];
                    } else if (FileTypes.matchesThirdFormat(extension)) {
                        alternativeExtension = messageKeys[48];
                    } else if (FileTypes.matchesFourthFormat(extension)) {
                        alternativeExtension = messageKeys[6];
                    } else if (extension.equalsIgnoreCase(messageKeys[52])) {
                        alternativeExtension = messageKeys[40];
                    } else if (extension.equalsIgnoreCase(messageKeys[1])) {
                        alternativeExtension = messageKeys[31];
                    } else if (extension.equalsIgnoreCase(messageKeys[41])) {
                        alternativeExtension = messageKeys[78];
                    } else {
                        alternativeExtension = messageKeys[51];
                    }
                    String uuid = reference.getUri().getValue();
                    // Only the last path segment is kept, so "a/b/c.xml#p1" first becomes
                    // "c.xml#p1".
                    if (uuid.lastIndexOf("/") >= 0) {
                        uuid = uuid.substring(uuid.lastIndexOf("/") + 1, uuid.length());
                    }
                    // The fragment is cut only when '#' is past the first character, so "c.xml#p1"
                    // becomes "c.xml" while "#p1" stays whole.
                    if (uuid.lastIndexOf("#") > 0) {
                        uuid = uuid.substring(0, uuid.lastIndexOf("#"));
                    }
                    if (alternativeExtension.equals(messageKeys[49])) {
                        // The name must contain a dot here: for a name with none, lastIndexOf
                        // returns -1 and substring throws StringIndexOutOfBoundsException.
                        uuid = uuid.substring(0, uuid.lastIndexOf(".")) + messageKeys[82];
                    }
                    String contentPath;
                    // A folder on the file element wins over the folder part of the reference URI.
                    if (fileElement.getFolder() != null) {
                        contentPath = PathUtils.toFolderPath(fileElement.getFolder().getValue()) + uuid + alternativeExtension;
                    } else {
                        contentPath = PathUtils.getFolderPath(reference.getUri().getValue()) + uuid + alternativeExtension;
                    }
                    ContentKey contentKey = new ContentKey();
                    contentKey.setValue(contentPath);
                    transformAlgorithm.setContentKey(contentKey);
                }
                // Every reference of an entry gets the same digest value object from that entry.
                signatureReference.setDigestValue(digestValue);
            }
            // The signature is added only after all its references are built. An entry with no
            // references still adds a signature with an empty reference list.
            manifestNode.getManifestSignatures().add(manifestSignatureElement);
        }
    }

}
