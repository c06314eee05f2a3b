/*
 * A rectangle tagged with a distance, with inclusive containment and boundary tests for points.
 */
package indexes;

public class DistanceRectangle extends Rectangle {

	short distance;

	public DistanceRectangle(int xMin, int yMin, int xMax, int yMax, short distance) {

		super(xMin, yMin, xMax, yMax);
		this.distance = distance;
	}

	/**
	 * Orders larger distances first: a distance of 5 sorts before 3, and equal distances compare
	 * as 0.
	 */
	public int compareTo(DistanceRectangle o) {

		if (distance == o.distance)
			return 0;
		else if (distance < o.distance)
			return 1;
		else
			return -1;
	}

	public boolean on(Point p) {
		// True only when the point lies within the bounds and on one of the four edge lines.
		if ((p.x() == maxX || p.y() == maxY || p.x() == minX || p.y() == minY) && inside(p))
			return true;
		return false;
	}

	public boolean inside(Point p) {
		if (p.x() <= maxX && p.y() <= maxY && p.x() >= minX && p.y() >= minY)
			return true;
		return false;
	}
}
