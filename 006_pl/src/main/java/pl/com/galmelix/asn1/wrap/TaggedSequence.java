package pl.com.galmelix.asn1.wrap;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

import pl.com.galmelix.codec.ValueSet;

public class TaggedSequence
	implements org.mozilla.jss.asn1.j
{

        private ad sequence = new ad();

        private ChoiceWrapper first;

        private ValueSet second;

        public TaggedSequence(final ChoiceWrapper valueOne, final ValueSet valueTwo)
        {
                super();

                first = valueOne;
                // The first value is always added, while the value set is left out when null and
                // then reads back as null.
                sequence.a(valueOne);
                if (valueTwo != null) {
                        second = valueTwo;
                        sequence.a(valueTwo);
                }
        }

        public ChoiceWrapper getFirst()
        {
                return first;
        }

        public ValueSet getSecond()
        {
                return second;
        }

        @Override
        public ai a_3() {
                return tag;
        }

        @Override
		public void a(final OutputStream ostr) throws IOException {
                a(tag, ostr);
        }

        @Override
		public void a(final ai pTag, final OutputStream ostr) throws IOException {
                // The given tag replaces the sequence tag, letting callers encode under an
                // implicit tag.
                sequence.a(pTag, ostr);
        }

        public static TaggedFactory getFactory()
        {
                return factory;
        }

        static ai tag = ad.d;

        private static TaggedFactory factory = new TaggedFactory();

}
