/*
 * Wraps a DOM element as a value holder on top of the inherited envelope sealer. fromNode reads
 * the element's text, and encode turns data plus a MIME type into envelope bytes. A 68-entry
 * string table, filled once at class load, supplies the element name, the error message, the
 * envelope argument and the entries the four matchers compare against, ignoring case.
 * Strings.getFlag() is read on every call: while it is non-null, fromNode yields an empty value
 * and each matcher accepts only its group's first entry.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signature.AbstractEnvelopeSealer;

public class TypedNode
extends AbstractEnvelopeSealer
{
	private static final String strings[];
	/**
	 * Each VALUE_ constant and ELEMENT_NAME is set in its own static block after the decoder
	 * block, and Java runs static blocks in textual order, so the table is filled before any of
	 * them reads it.
	 */
	public static final String VALUE_4;
	public static final String VALUE_54;
	public static final String VALUE_1;
	public static final String VALUE_48;
	public static final String VALUE_60;
	public static final String VALUE_46;
	public static final String VALUE_33;
	public static final String VALUE_17;
	public static final String VALUE_22;
	public static final String VALUE_29;
	public static final String VALUE_64;
	public static final String VALUE_14;
	public static final String VALUE_65;
	public static final String VALUE_58;
	public static final String VALUE_51;
	public static final String VALUE_28;
	public static final String VALUE_23;
	public static final String VALUE_40;
	/**
	 * Same entry, strings[5], that fromNode requires as the local name.
	 */
	public static final String ELEMENT_NAME;
	public static final String VALUE_62;
	public static final String VALUE_18;
	public static final String VALUE_44;
	public static final String VALUE_25;
	public static final String VALUE_16;
	public static final String VALUE_37;
	public static final String VALUE_31;
	public static final String VALUE_49;
	public static final String VALUE_13;
	public static final String VALUE_50;
	public static final String VALUE_32;
	public static final String VALUE_41;
	public static final String VALUE_67;
	public static final String VALUE_39;
	public static final String VALUE_20;
	public static final String VALUE_7;
	public static final String VALUE_55;
	public static final String VALUE_24;
	/**
	 * Always passes table entry 47 as buildEnvelope's first argument, so the bytes are whatever
	 * the sealer builds for data and mimeType.
	 */
	public byte[] encode(String data, String mimeType)
	{
		return buildEnvelope(strings[47], data, mimeType);
	}

	public static TypedNode fromNode(Node source)
	throws XmlEngineException
	{
		String flag=Strings.getFlag();
		if (source.getLocalName().equals(strings[5]))
		{
			TypedNode resultTmp=new TypedNode();
			resultTmp.setNode(source);
			// Only the first child node's value is read, so text split across several child nodes
			// is cut to its first piece.
			Node tmp=source.getChildNodes().item(0);
			// No child, or a non-null flag, gives the empty string rather than null.
			if (flag==null && tmp!=null)
				resultTmp.setValue(XmlSerializer.passThrough(tmp.getNodeValue()));
			else
				resultTmp.setValue("");
			return resultTmp;
		}
		else
		{
			// Any other local name is rejected with the message in table entry 21.
			throw new XmlEngineException(strings[21]);
		}
	}


	// With the flag set only the first value of the group is compared.
	public static boolean matchesTypeA(String type)
	{
		String flag=Strings.getFlag();
		boolean result=false;
		if (type.equalsIgnoreCase(strings[56]) ||
			flag==null && (
			type.equalsIgnoreCase(strings[52]) || 
			type.equalsIgnoreCase(strings[57]) || 
			type.equalsIgnoreCase(strings[15]) || 
			type.equalsIgnoreCase(strings[61]) || 
			type.equalsIgnoreCase(strings[34]) || 
			type.equalsIgnoreCase(strings[19]) || 
			type.equalsIgnoreCase(strings[0]) || 
			type.equalsIgnoreCase(strings[8]) || 
			type.equalsIgnoreCase(strings[10]) || 
			type.equalsIgnoreCase(strings[43]) || 
			type.equalsIgnoreCase(strings[12])))
			result=true;
		return result;
	}

	public static boolean matchesTypeB(String type)
	{
		String flag=Strings.getFlag();
		boolean result=false;
		// Because && binds tighter than ||, strings[27] is accepted whatever the flag, while the
		// seven entries after it count only when the flag is null; type must be non-null since
		// equalsIgnoreCase is called on it.
		if (type.equalsIgnoreCase(strings[27]) ||
			flag==null && (
			type.equalsIgnoreCase(strings[2]) || 
			type.equalsIgnoreCase(strings[45]) || 
			type.equalsIgnoreCase(strings[53]) || 
			type.equalsIgnoreCase(strings[59]) || 
			type.equalsIgnoreCase(strings[26]) || 
			type.equalsIgnoreCase(strings[30]) || 
			type.equalsIgnoreCase(strings[3])))
			result=true;
		return result;
	}

	public static boolean matchesTypeC(String type)
	{
		String flag=Strings.getFlag();
		boolean result=false;
		if (type.equalsIgnoreCase(strings[36]) ||
			flag==null && (
			type.equalsIgnoreCase(strings[42]) || 
			type.equalsIgnoreCase(strings[6]) || 
			type.equalsIgnoreCase(strings[35]) || 
			type.equalsIgnoreCase(strings[11])))
			result=true;
		return result;
	}

	public static boolean matchesTypeD(String type)
	{
		String flag=Strings.getFlag();
		boolean result=false;
		if (type.equalsIgnoreCase(strings[66]) ||
			flag==null && (
			type.equalsIgnoreCase(strings[63]) || 
			type.equalsIgnoreCase(strings[9]) || 
			type.equalsIgnoreCase(strings[38])))
			result=true;
		return result;
	}

	static
	{
		// Sized for the highest index used, 67.
		String[] decoded=new String[68];
		int count=0;
		String packed="";
		int packedLength=packed.length();
		// The first entry of a pass has no length prefix, so its length is set here: 11 for the
		// first pass and 16 for the second.
		int chunkLength=11;
		int pos=-1;
		int salt=81;
		boolean lastBlock=false;
		while (true)
		{
			pos++;
			char[] chars=packed.substring(pos, pos+chunkLength).toCharArray();
			int index=0;
			// Each character is masked with the block salt and a seven-step key.
			do
			{
				int mask;
				switch (index%7)
				{
					case 0: mask=25; break;
					case 1: mask=59; break;
					case 2: mask=118; break;
					case 3: mask=109; break;
					case 4: mask=120; break;
					case 5: mask=115; break;
					default: mask=81; break;
				}
				// The key repeats every seven characters, restarts at index 0 for each entry, and
				// is combined with the current pass's salt.
				chars[index]=(char)(chars[index]^(salt^mask));
				index++;
			}
			while (index<chars.length);
			// count is not reset between passes, so second-pass entries follow those of the first
			// pass.
			decoded[count++]=new String(chars).intern();
			if ((pos+=chunkLength)<packedLength)
			{
				// The length of the next entry precedes it.
				chunkLength=packed.charAt(pos);
				continue;
			}
			// The second time packed runs out, the loop ends; the first time, the lines below
			// switch to a second pass.
			if (lastBlock)
				break;
			lastBlock=true;
			packed="";
			packedLength=packed.length();
			chunkLength=16;
			pos=-1;
			salt=85;
		}
		strings=decoded;
	}
	
	
	
	 static{VALUE_4=strings[4];}
	 static{VALUE_54=strings[54];}
	 static{VALUE_1=strings[1];}
	 static{VALUE_48=strings[48];}
	 static{VALUE_60=strings[60];}
	 static{VALUE_46=strings[46];}
	 static{VALUE_33=strings[33];}
	 static{VALUE_17=strings[17];}
	 static{VALUE_22=strings[22];}
	 static{VALUE_29=strings[29];}
	 static{VALUE_64=strings[64];}
	 static{VALUE_14=strings[14];}
	 static{VALUE_65=strings[65];}
	 static{VALUE_58=strings[58];}
	 static{VALUE_51=strings[51];}
	 static{VALUE_28=strings[28];}
	 static{VALUE_23=strings[23];}
	 static{VALUE_40=strings[40];}
	 static{ELEMENT_NAME=strings[5];}
	 static{VALUE_62=strings[62];}
	 static{VALUE_18=strings[18];}
	 static{VALUE_44=strings[44];}
	 static{VALUE_25=strings[25];}
	 static{VALUE_16=strings[16];}
	 static{VALUE_37=strings[37];}
	 static{VALUE_31=strings[31];}
	 static{VALUE_49=strings[49];}
	 static{VALUE_13=strings[13];}
	 static{VALUE_50=strings[50];}
	 static{VALUE_32=strings[32];}
	 static{VALUE_41=strings[41];}
	 static{VALUE_67=strings[67];}
	 static{VALUE_39=strings[39];}
	 static{VALUE_20=strings[20];}
	 static{VALUE_7=strings[7];}
	 static{VALUE_55=strings[55];}
	 static{VALUE_24=strings[24];}
	
	
	
	
}
