/*
 * Axis-aligned integer rectangle used as a tree node's bounding box.
 */
package indexes;

public class Rectangle implements Comparable<Rectangle> {
	int minX;
	int minY;
	int maxX;
	int maxY;
	
	public Rectangle(int xMin, int yMin, int xMax, int yMax) {
		this.minX = xMin;
		this.minY = yMin;
		this.maxX = xMax;
		this.maxY = yMax;
	}
	 
	/**
	 * Returns 0 for equal corners, 1 when this encloses o, and -1 otherwise, including partial
	 * overlap.
	 */
	public int compareTo(Rectangle o) {
		if(minX == o.minX && minY == o.minY && maxX == o.maxX && maxY == o.maxY){
			return 0;
		}
		else if (minX <= o.minX && minY <= o.minY && maxX >= o.maxX &&  maxY >= o.maxY)
			return 1;
		else
			return -1;
	}
	
	public String toString()
	{
	  return minX + "," + minY + " - " + maxX + "," + maxY + " ";
	}
}
