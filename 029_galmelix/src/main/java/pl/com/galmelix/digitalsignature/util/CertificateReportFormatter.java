/*
 * Turns certificate and signature data into display text and icons for the user interface. Lookup
 * text is resolved once in the static initializer into the strings array and the three
 * true/false/null labels, which the methods then read by fixed index. KeyCertInfo values go
 * through formatNames or formatSignerDetails, or are converted by toCertDetails into CertDetails
 * for the other detail formatters, which lay out headings, line breaks and indents with
 * ReportBuilder. The public mode field is read on every call, so changing it alters all later
 * output; at 0, a null qualified flag gets its own heading or icon instead of being unboxed.
 */
package pl.com.galmelix.digitalsignature.util;

import java.math.BigInteger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import pl.com.galmelix.common.ArgumentChecks;
import pl.com.galmelix.common.DateUtils;
import pl.com.galmelix.common.HexUtils;
import pl.com.galmelix.common.StringUtils;
import pl.com.galmelix.common.report.Margin;
import pl.com.galmelix.common.report.Padding;
import pl.com.galmelix.common.report.ReportBuilder;
import pl.com.galmelix.common.report.TextFormat;
import pl.com.galmelix.crypto.library.gui.icons.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.view.ContentPanel;

public class CertificateReportFormatter {

	/**
	 * Filled once at class load. Positions are fixed, so inserting or reordering entries shifts
	 * the text every method below uses. Entries 8 to 12 and 26 to 28 are passed to the icon
	 * loaders, with 9 used as the suffix for indexed names.
	 */
	private static final String[] strings;
    private static final String trueText;
    private static final String falseText;
    private static final String unknownText;
    // 0 selects the regular formatting path
    public static int mode;

	static {
		strings = new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
		};
		
		// These lookups run inside the static initializer, so MessageManager must be usable when
		// this class first loads; an exception here fails class initialization.
		falseText = MessageManager.getMessage(xorDecode(toXorChars("")));
        trueText = MessageManager.getMessage(xorDecode(toXorChars("")));
        unknownText = MessageManager.getMessage(xorDecode(toXorChars("")));
		
	}
	
	private CertificateReportFormatter() {		
	}
	
    /**
     * Builds the resource key as strings[8], then the decimal index, then strings[9], so index 3
     * gives strings[8] + "3" + strings[9].
     */
    public static Icon getIndexedIcon(int index) {
        return ResourceManager.getIcon(strings[8] + index + strings[9]);    	
    }

    public static String getLabel() {
    	return MessageManager.getMessage(strings[25]);
    }

    /**
     * The prefix is chosen by the flag: null uses strings[11], true strings[12], false
     * strings[10], each followed by the index and strings[9]. The null case is only caught while
     * mode is 0; otherwise unboxing a null flag throws NullPointerException.
     */
    public static Icon getStatusIcon(Boolean flag, int index) {
        if (mode == 0) {
        	if (flag == null) {
                return new ImageIcon(IconLoader.load(strings[11] + index + strings[9]));
            }
        }       
        if (flag)
            return new ImageIcon(IconLoader.load(strings[12] + index + strings[9]));
        return new ImageIcon(IconLoader.load(strings[10] + index + strings[9]));    	
    }

    /**
     * Same three-way choice as the indexed overload, using the whole names strings[26],
     * strings[28] and strings[27] for null, true and false.
     */
    public static Icon getStatusIcon(Boolean flag) {
        if (mode == 0) {
        	if (flag == null) {
                return new ImageIcon(IconLoader.load(strings[26]));
            }
        }
        if (flag)
            return new ImageIcon(IconLoader.load(strings[28]));
        return new ImageIcon(IconLoader.load(strings[27]));    	
    }

    /**
     * Returns the labels read in the static initializer; as with the icons, a null flag is only
     * handled while mode is 0.
     */
    public static String getBooleanText(Boolean flag) {
        if (mode == 0) {
        	if (flag == null) {
                return unknownText;
            }
        }
        if (flag) {
            return trueText;
        }
        return falseText;    	
    }

	/**
	 * In mode 0 an empty label or an empty value, as judged by StringUtils.isEmpty, appends
	 * nothing. A non-empty pair appends strings[32], the label, strings[33], then strings[35] when
	 * newLine is set or one space when not, then the value and strings[34].
	 */
	private static void appendField(StringBuffer buffer, String label, String value, boolean newLine) {
		boolean flag = StringUtils.isEmpty(label);
		if (mode == 0) {
			if (flag)
	            return;
			flag = StringUtils.isEmpty(value);
		}
		if (mode == 0) {
			if (flag)
	            return;
			buffer.append(strings[32]);
	        buffer.append(label);
	        buffer.append(strings[33]);
	        if (mode != 0) {
	        	buffer.append(value);
	        	buffer.append(strings[34]);
	        	return;
	        }
	        flag = newLine;
		}
		if (flag)
        {
            buffer.append(strings[35]);
            if (mode != 0) {
            	buffer.append(" ");
            }
        } else
        {
            buffer.append(" ");
        }
        buffer.append(value);
        buffer.append(strings[34]);
    }

    /**
     * Output is wrapped between strings[31] and strings[29]. Locked takes precedence over
     * qualified when choosing the subject label: locked uses strings[30], qualified strings[22],
     * otherwise strings[21]. A null issuer adds no issuer field, and an empty subject is dropped
     * by appendField.
     */
    public static String formatNames(String subject, String issuer, boolean qualified, boolean locked) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[31]);
        if (mode == 0) {
            if (locked)
            {
                appendField(buffer, MessageManager.getMessage(strings[30]), subject, true);
            } else
            if (qualified)
            {
                appendField(buffer, MessageManager.getMessage(strings[22]), subject, true);
            } else
            {
                appendField(buffer, MessageManager.getMessage(strings[21]), subject, true);
                if (mode != 0) {
                	appendField(buffer, MessageManager.getMessage(strings[30]), subject, true);
                }
            }
        } else {
        	appendField(buffer, MessageManager.getMessage(strings[30]), subject, true);
        }
        if (mode == 0) {
            if (issuer != null)
            {
                appendField(buffer, MessageManager.getMessage(strings[20]), issuer, true);
            }
            buffer.append(strings[29]);
            return buffer.toString();
        }
        return issuer;
    }

	/**
	 * A locked entry shows only its slot name under the locked label; otherwise a null qualified
	 * flag is passed on as false. A null kci throws NullPointerException at the first getter call.
	 */
	public static String formatKeyCertInfo(KeyCertInfo kci) {
        if (mode == 0) {
        	if (kci.isLocked()) {
        		return formatNames(kci.getSlotName(), null, false, true);
        	}
        }
        if (mode == 0) {
        	if (kci.getQualified() != null) {
    			return formatNames(kci.getBasicSubject(), kci.getBasicIssuer(), kci.getQualified(), false);
        	}
        }
        return formatNames(kci.getBasicSubject(), kci.getBasicIssuer(), false, false);
	}

	/**
	 * Returns null for null input while mode is 0. An unlocked entry copies its basic and extended
	 * subject and issuer, serial, qualified flag, certificate and both validity dates; a locked
	 * one only gets the single-argument constructor with true.
	 */
	public static CertDetails toCertDetails(KeyCertInfo kci) {
        if (mode == 0) {
        	if (kci == null) {
        		return null;
        	}
        }
        
		if (!kci.isLocked()) {
        	return new CertDetails(kci.getBasicSubject(), kci.getExtendedSubject(), kci.getBasicIssuer(), kci.getExtendedIssuer(), kci.getSerial(), kci.getQualified(), kci.getCert(), kci.getValidityNotBefore(), kci.getValidityNotAfter());
        } else {
        	return new CertDetails(true);
        }
	}

	
	/**
	 * Subject must be non-null, checked under the name strings[24]. The issuer block appears only
	 * for a non-empty issuer and uses TextFormat(strings[23]) when qualified is null; the serial
	 * block appears only for a non-empty serial and shows the decimal value, strings[19], then the
	 * hex form.
	 */
	private static String formatSignerDetails(String subject, String issuer, String serial, Boolean qualified) {
    	ArgumentChecks.checkNotNull(strings[24], subject);
		ReportBuilder builder = new ReportBuilder();
        // Heading choice: null qualified gives strings[15] in mode 0, true gives strings[22],
        // false strings[21].
        builder.append(mode == 0 && qualified == null ?
                MessageManager.getMessage(strings[15]) :
                (qualified ? MessageManager.getMessage(strings[22])
                        : MessageManager.getMessage(strings[21])), ReportStyles.boldStyle);
        builder.addLineBreak();
        builder.append(subject);
        boolean empty = StringUtils.isEmpty(issuer);
        if (mode == 0) {
        	if (!empty)
            {
                builder.addLineBreaks(2);
                builder.append(MessageManager.getMessage(strings[20]), ReportStyles.boldStyle);
                builder.addLineBreak();
                if (qualified != null)
                {
                    builder.append(issuer);
                } else
                {
                    builder.append(issuer, new TextFormat(strings[23]));
                }
            }
        	// The flag is reused here so the next check tests the serial rather than the issuer.
        	empty = StringUtils.isEmpty(serial);
        }
        if (!empty)
        {
            builder.addLineBreaks(2);
            builder.append(MessageManager.getMessage(strings[16]), ReportStyles.boldStyle);
            builder.addIndent(3);
            builder.append(serial);
            builder.append(strings[19] + formatSerial(serial) + ""); 
        }
        return builder.build();
	}	
	
	/**
	 * Uses the extended subject and issuer, not the basic ones that formatNames shows.
	 */
	public static String formatExtendedInfo(KeyCertInfo kci) {
		return formatSignerDetails(kci.getExtendedSubject(), kci.getExtendedIssuer(), kci.getSerial(), kci.getQualified());
	}

	public static String formatCertDetails(CertDetails cert) {
		return formatSignerDetails(cert.getSubject(), cert.getIssuer(), cert.getSerial(), cert.getQualified());
	}

	/**
	 * Unlike formatSignerDetails, the issuer and serial are always written, even when empty. Dates
	 * use the pattern strings[6], and a locked certificate shows strings[17] in place of each
	 * date. cd must be non-null, checked under the name strings[13].
	 */
	public static String buildCertDetailsDocument(CertDetails cd) {
		ArgumentChecks.checkNotNull(strings[13], cd);
		ReportBuilder builder = new ReportBuilder();
        builder.append(mode == 0 && cd.getQualified() == null ?
                MessageManager.getMessage(strings[15]) :
                (cd.getQualified() ? MessageManager.getMessage(strings[22])
                : MessageManager.getMessage(strings[21])), ReportStyles.boldStyle);
        builder.addLineBreak();
        builder.append(cd.getSubject());
        builder.addLineBreaks(2);
        builder.append(MessageManager.getMessage(strings[20]), ReportStyles.boldStyle);
        builder.addLineBreak();
        builder.append(cd.getIssuer());
        builder.addLineBreaks(2);
        builder.append(MessageManager.getMessage(strings[16]), ReportStyles.boldStyle);
        builder.addIndent(3);
        builder.append(cd.getSerial());
        builder.append(strings[19] + formatSerial (cd.getSerial()) + ""); 
        builder.addLineBreaks(2);
        builder.append(MessageManager.getMessage(strings[18]) + "", ReportStyles.boldStyle); 
        if (mode == 0) {
        	builder.addIndent(3);
            if (!cd.isLocked())
            {
                builder.append(DateUtils.format(cd.getValidityNotBefore(), strings[6])); 
                if (mode != 0) {
                	ContentPanel.counter++;
                	builder.append(strings[17]); 
                }
            } else
            {
                builder.append(strings[17]); 
            }
        } else {
        	builder.append(strings[17]);
        }
        builder.addLineBreak();
        builder.append(MessageManager.getMessage(strings[14]) + "", ReportStyles.boldStyle); 
        if (mode == 0) {
        	builder.addIndent(3);
        	if (!cd.isLocked())
            {
                builder.append(DateUtils.format(cd.getValidityNotAfter(), strings[6])); 
                if (mode != 0) {
                	builder.append(strings[17]); 
                }
            } else
            {
                builder.append(strings[17]); 
            }
        } else {
        	builder.append(strings[17]);
        }
        return builder.build();
	}
	
    /**
     * Parses the serial as a decimal BigInteger and hex-encodes its two's-complement big-endian
     * bytes, which gain a leading zero byte when the top bit is set: "255" gives 0x00 0xFF before
     * HexUtils.toHex. A null or non-numeric serial throws inside the try and yields an empty
     * string, so the report still builds.
     */
    private static String formatSerial(String serial) {
        String s = "";
        try {
            s = HexUtils.toHex((new BigInteger(serial)).toByteArray());
        }
        catch (Exception ex){
        }
        return s;
    }

    /**
     * Turns on the issuer, serial and validity sections.
     */
    public static String formatKeyCertInfoIndented(KeyCertInfo info, int indent) {
    	return formatKeyCertInfoOptions(info, indent, true, true, true);
    }
      
    /**
     * A null info turns into null through toCertDetails and so returns null.
     */
    public static String formatKeyCertInfoOptions(KeyCertInfo info, int indent, boolean extData, boolean details, boolean keys) {
    	return formatCertDetailsOptions(toCertDetails(info), indent, extData, details, keys);
    }
    
    /**
     * Returns null for null info. Otherwise a margin of indent, then a section and group hold the
     * heading and subject; extData adds the issuer, details the serial with its hex form, and keys
     * the validity dates unless the certificate is locked.
     */
    public static String formatCertDetailsOptions(CertDetails info, int indent, boolean extData, boolean details, boolean keys) {
    	if (info != null) {
            ReportBuilder builder = new ReportBuilder();  
            builder.append(new Margin(Integer.toString(indent), null));
            builder.beginSection();
            builder.beginGroup();
            builder.append(mode == 0 && info.getQualified() == null ?
                    MessageManager.getMessage(strings[15]) :
                    (info.getQualified() ? MessageManager.getMessage(strings[22])
                    : MessageManager.getMessage(strings[21])), ReportStyles.boldStyle);
            builder.addLineBreak();
            builder.append(info.getSubject());
            // One flag is reassigned after each section to the value tested by the next: extData,
            // then details, then keys, then the locked state.
            boolean flag = extData;
            if (mode == 0) {
            	if (flag) {
            		builder.addLineBreaks(2);
            		builder.append(MessageManager.getMessage(strings[20]), ReportStyles.boldStyle);
            		builder.addLineBreak();
            		builder.append(info.getIssuer());
            	}
            	flag = details;
            }
            if (mode == 0) {
            	if (flag) {
                    builder.addLineBreaks(2);
                    builder.append(MessageManager.getMessage(strings[16]), ReportStyles.boldStyle);
                    builder.addIndent(3);
                    builder.append(info.getSerial());
                    builder.append(strings[19] + formatSerial (info.getSerial()) + "");     
            	}
            	flag = keys;
            }
            if (mode == 0) {
            	if (!flag) {
                    builder.endGroup();
                    builder.endSection();
                    builder.endBlock();
                    return builder.build();
            	}
            	flag = info.isLocked();
            }
            if (!flag) {
                builder.addLineBreaks(2);
                builder.append(MessageManager.getMessage(strings[18]) + "", ReportStyles.boldStyle); 
                builder.addIndent(3);
                builder.append(DateUtils.format(info.getValidityNotBefore(), strings[6]));
                builder.addLineBreak();
                builder.append(MessageManager.getMessage(strings[14]) + "", ReportStyles.boldStyle); 
                builder.addIndent(3);
                builder.append(DateUtils.format(info.getValidityNotAfter(), strings[6]));
            }
            builder.endGroup();
            builder.endSection();
            builder.endBlock();
            return builder.build();
    	} 
    	return null;
    }

    public static String formatCertDetailsIndented(CertDetails info, int indent) {
    	return formatCertDetailsOptions(info, indent, true, true, true);
    }
    	
	
    /**
     * Writes three label and value lines after padding of indent: signature type, certificate
     * subject and time-stamp time. A countersignature shows its type, strings[5] and the
     * strings[2] message, and a missing time stamp shows strings[0] instead of a date. signature
     * must be non-null, checked under the name strings[3].
     */
    public static String formatSignature(SignatureWrapper signature, int indent) {
    	ArgumentChecks.checkNotNull(strings[3], signature);
        ReportBuilder builder = new ReportBuilder();
        builder.beginBlock();
        builder.beginSection();
        builder.append(new Padding(indent));
        builder.append(MessageManager.getMessage(strings[4]) + "", ReportStyles.boldStyle); 
        if (mode == 0) {
        	builder.addIndent(3);
            if (signature.isCounterSignature())
            {
                builder.append(signature.getSignatureType().toString() + strings[5] + MessageManager.getMessage(strings[2]) + ""); 
                if (mode != 0) {
                	builder.append(signature.getSignatureType().toString());
                }
            } else
            {
                builder.append(signature.getSignatureType().toString());
            }
        } else {
        	builder.append(signature.getSignatureType().toString());
        }
        builder.addLineBreak();
        builder.append(MessageManager.getMessage(strings[7]) + "", ReportStyles.boldStyle); 
        builder.addIndent(3);
        builder.append(signature.getCertificateSubject());
        builder.addLineBreak();
        builder.append(MessageManager.getMessage(strings[1]) + "", ReportStyles.boldStyle); 
        if (mode == 0) {
        	builder.addIndent(3);
            if (signature.getTimeStampTime() != null)
            {
                builder.append(DateUtils.format(signature.getTimeStampTime(), strings[6])); 
                if (mode != 0) {
                	builder.append(strings[0]); 
                }
            } else
            {
                builder.append(strings[0]); 
            }
        } else {
        	builder.append(strings[0]);
        }
        builder.endGroup();
        builder.endSection();
        builder.endBlock();
        return builder.build();	
    }
	
	// Single-character values get their first character XOR-ed with 102; an empty value never leaves the loop
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] = (char) (chars[0] ^ 102);
		return chars;
	}
	
	// Reverses the XOR encoding of a stored string using a five-value key cycle
	private static String xorDecode(char[] chars) {
		// Each char is XORed with the key for its index mod 5, so index 7 uses 68 and index 5
		// starts again at 66. The jump flag alternates a bounds check with one XOR step, so each
		// index changes once; the passed array is changed in place and the result is interned. A
		// one-char array goes straight to the XOR step, so after toXorChars its char is XORed with
		// 102 and then 66, a net XOR of 36.
		int length = chars.length;
    	boolean jump = length > 1;
	    int i = 0;
		while (true) {
			if (jump) {
				if (length <= i) {
					return new String(chars).intern();
				}
				jump = false;
			} else {
				char currentChar = chars[i];
				int key;
				switch (i % 5) {
					case 0:
						key = 66;
						break;
					case 1:
						key = 114;
						break;
					case 2:
						key = 68;
						break;
					case 3:
						key = 92;
						break;
					default:
						key = 102;
				}
				chars[i] = (char) (currentChar ^ key);
				i++;
				jump = true;
			}
		}
		
	}	
	
}
