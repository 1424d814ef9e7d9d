package pl.com.galmelix.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An area given by a corner and a size, or by two opposite corners, in either order: a negative
 * width or height reaches left or up from the point. Kept with non-negative sizes, so its four
 * corners can be read at once (the PDF stamp editor's selection and handles).
 */
public class RectangleWrapper {

    private final Rectangle rectangle;

    public RectangleWrapper(Point point, int width, int height) {
        this(point, new Point(point.x + width, point.y + height));
    }

    public RectangleWrapper(Point p1, Point p2) {
        rectangle = new Rectangle(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
                Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
    }

    public int getWidth() {
        return rectangle.width;
    }

    public int getHeight() {
        return rectangle.height;
    }

    public Dimension getSize() {
        return rectangle.getSize();
    }

    public Point getLeftTopPoint() {
        return new Point(rectangle.x, rectangle.y);
    }

    public Point getRightBottomPoint() {
        return new Point(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
    }

    public Point getLeftBottomPoint() {
        return new Point(rectangle.x, rectangle.y + rectangle.height);
    }

    public Point getRightTopPoint() {
        return new Point(rectangle.x + rectangle.width, rectangle.y);
    }

    public boolean contains(Point point) {
        return rectangle.contains(point);
    }

    public void move(int dx, int dy) {
        rectangle.translate(dx, dy);
    }

    /** Moves the left top corner only, the right bottom one staying (an inset when inwards). */
    public void moveLeftTopPoint(int dx, int dy) {
        rectangle.setBounds(rectangle.x + dx, rectangle.y + dy, rectangle.width - dx, rectangle.height - dy);
        normalize();
    }

    public void moveRightBottomPoint(int dx, int dy) {
        rectangle.setSize(rectangle.width + dx, rectangle.height + dy);
        normalize();
    }

    private void normalize() {
        if (rectangle.width < 0) {
            rectangle.x += rectangle.width;
            rectangle.width = -rectangle.width;
        }
        if (rectangle.height < 0) {
            rectangle.y += rectangle.height;
            rectangle.height = -rectangle.height;
        }
    }

    public Rectangle toAWTRectangle() {
        return new Rectangle(rectangle);
    }
}
