package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.xml.element.SequenceElement;
import pl.com.galmelix.xml.element.RightElement;
import pl.com.galmelix.xml.element.BottomElement;
import pl.com.galmelix.xml.element.LeftElement;
import pl.com.galmelix.xml.element.TopElement;

/**
 * POJO do przechowania położenia pudełka: numer kolejny i współrzędne
 * krawędzi.
 */
public class LayoutBox {

	private int sequence;

	private float left;

	private float top;

	private float right;

	private float bottom;

	public LayoutBox() {
	}

	public LayoutBox(SequenceElement sequenceElement, LeftElement leftEl, TopElement topEl,
			RightElement rightEl, BottomElement bottomEl) {
		if (sequenceElement != null && leftEl != null && topEl != null
				&& rightEl != null && bottomEl != null) {
			this.sequence = Integer.parseInt(sequenceElement.getValue());
			this.left = Float.parseFloat(leftEl.getValue());
			this.top = Float.parseFloat(topEl.getValue());
			this.right = Float.parseFloat(rightEl.getValue());
			this.bottom = Float.parseFloat(bottomEl.getValue());
		}
	}

	public LayoutBox(int sequence, float left, float top, float right,
			float bottom) {
		this.sequence = sequence;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * @return the sequence
	 */
	public int getSequence() {
		return sequence;
	}

	/**
	 * @param sequence
	 *            the sequence to set
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * @return the left
	 */
	public float getLeft() {
		return left;
	}

	/**
	 * @param left
	 *            the left to set
	 */
	public void setLeft(float left) {
		this.left = left;
	}

	/**
	 * @return the top
	 */
	public float getTop() {
		return top;
	}

	/**
	 * @param top
	 *            the top to set
	 */
	public void setTop(float top) {
		this.top = top;
	}

	/**
	 * @return the right
	 */
	public float getRight() {
		return right;
	}

	/**
	 * @param right
	 *            the right to set
	 */
	public void setRight(float right) {
		this.right = right;
	}

	/**
	 * @return the bottom
	 */
	public float getBottom() {
		return bottom;
	}

	/**
	 * @param bottom
	 *            the bottom to set
	 */
	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

}
