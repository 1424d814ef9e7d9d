/*
 * Combines a ChoiceWrapper and an optional second value into one ASN.1 SEQUENCE, keeps both for
 * the getters, and writes the sequence in encode under SEQUENCE.TAG or under a tag the caller
 * passes. The second value's type is the PairSequence from the parent asn1 package, not the wrap
 * package's class of that name.
 */
package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.asn1.PairSequence;

public class TaggedSequence
	implements org.mozilla.jss.asn1.ASN1Value
{

        private SEQUENCE sequence = new SEQUENCE();

        private ChoiceWrapper first;

        private PairSequence second;

        public TaggedSequence(final ChoiceWrapper valueOne, final PairSequence valueTwo)
        {
                super();

                // The first value is always added and comes first. The second follows only when
                // non-null, so a one-element sequence means it was absent, and getSecond then
                // returns null.
                first = valueOne;
                sequence.addElement(valueOne);
                if (valueTwo != null) {
                        second = valueTwo;
                        sequence.addElement(valueTwo);
                }
        }

        public ChoiceWrapper getFirst()
        {
                return first;
        }

        public PairSequence getSecond()
        {
                return second;
        }

        @Override
        public Tag getTag() {
                return tag;
        }

        @Override
		public void encode(final OutputStream ostr) throws IOException {
                encode(tag, ostr);
        }

        @Override
		public void encode(final Tag pTag, final OutputStream ostr) throws IOException {
                sequence.encode(pTag, ostr);
        }

        public static TaggedFactory getFactory()
        {
                return factory;
        }

        static Tag tag = SEQUENCE.TAG;

        private static TaggedFactory factory = new TaggedFactory();

}
