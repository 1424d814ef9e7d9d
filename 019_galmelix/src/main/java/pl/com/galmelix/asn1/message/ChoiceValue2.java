package pl.com.galmelix.asn1.message;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.bc;
import org.mozilla.jss.asn1.gc;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.tb;
import org.mozilla.jss.d.c.l;

/**
 * Holds exactly one of two alternatives, chosen by the tag of the wrapped value.
 */
public class ChoiceValue2 implements j {
	private l primary;
	private tb secondary;

	/**
	 * A bc.e tag fills primary and a tb.a tag fills secondary. Any other tag throws
	 * IllegalArgumentException, so a built instance always has one field set.
	 */
	public ChoiceValue2(j obj) {
		super();
		int mode;
		mode = DecodeState.mode;
		boolean matched;
		matched = (obj.a()).equals(bc.e);
		if (mode == 0) {
			if (matched) {
				this.primary = (l) obj;
				if (mode == 0) {
					return;
				}
			}
			matched = (obj.a()).equals(tb.a);
		}
		if (matched) {
			this.secondary = (tb) obj;
			if (mode == 0) {
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Primary wins when set; otherwise secondary is returned.
	 */
	public j getValue() {
		int mode;
		ChoiceValue2 self;
		mode = DecodeState.mode;
		self = this;
		if (mode == 0) {
			if (self.primary != null) {
				return this.primary;
			}
			self = this;
		}
		return self.secondary;
	}

	public gc a() {
		return getValue().a();
	}

	public void a(OutputStream arg0) throws IOException {
		getValue().a(arg0);
	}

	/**
	 * The given tag is ignored, so the chosen alternative is always written with its own tag.
	 */
	public void a(gc arg0, OutputStream arg1) throws IOException {
		this.a(arg1);
	}

	private static final ChoiceValueTemplate TEMPLATE = new ChoiceValueTemplate();

	public static ChoiceValueTemplate getTemplate() {
		return TEMPLATE;
	}

}
