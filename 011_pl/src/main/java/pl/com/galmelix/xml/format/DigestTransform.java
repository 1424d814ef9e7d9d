/*
 * Builds small XML transform fragments through XmlWriter, and computes either the digest or the
 * canonical bytes of a DOM subtree. Both transform overloads write one element whose name comes
 * from names2, adding the inherited algorithm as an attribute only when it is set. digest and
 * canonicalize both pick their canonicalizer from getAlgorithm(), so setAlgorithm should run
 * before them. names2 is filled once, at class load.
 */
package pl.com.galmelix.xml.format;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Umożliwia mieszanie i kanoniczne generowanie dokumentów XML.
 */
public class DigestTransform extends Transform2 {

    

    @Override
    public byte[] transform(String src, String data) {
        
        XmlWriter doc = new XmlWriter(src,data);

        doc.writeIndented(Indenter.getIndent()+names2[1]);

        if (algorithm != null)
            doc.writeAttribute(names2[0],algorithm);

        doc.writeBlankLine(dirty);

        // The opening tag also uses the current indent plus a names2 entry, so this fragment's
        // output depends on Indenter state.
        doc.writeOpenTag(Indenter.getIndent()+names2[2]);
        
        return doc.getOutput();
    }

    @Override
    public byte[] transform(String src, String data, String signature) {
        
        
        XmlWriter doc = new XmlWriter(data,signature);

        // Unlike the two-argument overload, src is used as the name prefix, and the attribute
        // below uses names2[3] rather than names2[0].
        doc.writeIndented(src+names2[2]);

        if (algorithm != null)
            doc.writeAttribute(names2[3], algorithm);

        doc.writeCloseLine();
        
        return doc.getOutput();
    }

    
    public byte[] digest(Node n, SupportedDigestAlgorithm alg) throws NoSuchAlgorithmException, CanonicalizationException{


        // Throws NoSuchAlgorithmException when no provider knows the name that alg.toString()
        // gives.
        MessageDigest md = MessageDigest.getInstance(alg.toString());

        
        DigestOutputStream os = new DigestOutputStream(md);
        
        CanonicalizerBase canonicalizer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithm()));

       
        // With no canonicalizer or no node nothing is written, and computeDigest then runs over an
        // empty input.
        if (canonicalizer != null && n != null){
            canonicalizer.setWriter(os);
            canonicalizer.engineCanonicalizeSubTree(n);
            // The stream is flushed and closed before computeDigest, so all canonical output is
            // written before the digest is read.
            os.flush();
            os.close();
        }
            
            
        
        return os.computeDigest();
    }


    public byte[] canonicalize(Node n) throws NoSuchAlgorithmException, CanonicalizationException{

        
            
        // A null node gives null, while a missing canonicalizer below gives an empty array.
        if (n == null)
            return null;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        CanonicalizerBase canonicalizer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithm()));

        
        if (canonicalizer != null)
            canonicalizer.setWriter(os);

        if (canonicalizer != null)
            canonicalizer.engineCanonicalizeSubTree(n);
        
        return os.toByteArray();
    }

    /**
     * Four names decoded at class load; the transform methods read indices 0 to 3.
     */
    private static final String[] names2;

    // Dekoduje napisy klasy z dwóch spakowanych ciągów.
    static{
        String[] decoded = new String[4];
        // The second call starts writing at the count returned by the first, so the two packed
        // strings fill one array in order.
        int count = unpack("", '\t', 24, decoded, 0);
        unpack("", '\t', 21, decoded, count);
        names2 = decoded;
    }

    /**
     * Rozpakowuje ciąg napisów poprzedzonych długościami (pierwsza długość podana osobno).
     */
    private static int unpack(String packed, int length, int key, String[] out, int count) {
        // For example, with length 3 and a 6-char input, chars 0-2 form one entry, char 3 gives
        // the next length (2), chars 4-5 form a second entry, and pos reaches 6, so count rises by
        // 2.
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length())
                return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String part, int key) {
        char[] tab = part.toCharArray();
        for (int i = 0; i < tab.length; i++) {
            int mask;
            switch(i % 7){
            case 0:mask = '`';break;
            case 1:mask = 'K';break;
            case 2:mask = ':';break;
            case 3:mask = '%';break;
            case 4:mask = 0x10;break;
            case 5:mask = '}';break;
            default:mask = 'U';
            }
            // Each char is XORed with key^mask, with the mask cycling over 7 positions; applying
            // the same XOR twice restores the input, and intern() makes equal results share one
            // instance.
            tab[i] = (char) (tab[i] ^ (key ^ mask));
        }
        return new String(tab).intern();
    }
}
