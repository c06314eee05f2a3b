/*
 * Places integer keys on a square spiral around the origin and measures the straight-line distance
 * between two placed keys.
 */
package indexes;

public class SpiralNode {

	int key;
	int radius;
	double angle;
	static final double degToRad = Math.PI/180;
	
	public SpiralNode(int key) {
		this.key = key;
		calculateRadiusAndAngle(this);
	}

	public String toString() {
		return ") " + radius + ", " + angle;
	}

	
	/**
	 * Distance from the centre to the square ring at that angle: at 45 degrees on radius 1 it
	 * gives 1/cos45 ≈ 1.414.
	 */
	public static double getLength(SpiralNode s){
		double angle = s.angle % 90;
		double len = 0;
		if (Math.tan(angle*degToRad)<=1){
			len = s.radius/Math.cos(angle*degToRad);
		}
		else{
			len = s.radius/Math.sin(angle*degToRad);
		} 
		return Math.abs(len);
	}
	
	/**
	 * Ring r holds 8r keys, and i ends at the last key of the found ring. Key 2 gives radius 1 and
	 * angle 0; key 5 gives 45-4*45 = -135, so 225.
	 */
	public static SpiralNode calculateRadiusAndAngle(SpiralNode s) {	
		if(s.key <= 1){
			s.radius = 0;
			s.angle = 0;
			return s;
		}
		s.radius = 0;
		int i=1;

		while (i < s.key){
			s.radius++;
			i = i + 8*s.radius;
		}

		s.angle = 45 - (s.key-(i-8*s.radius))*((double) 45/s.radius);
		if (s.angle < 0){ s.angle += 360; }

		return s;
	}
	
	public double getDistanceTo(SpiralNode s){
		double lenA = getLength(this);
		double lenB = getLength(s);
		// Law of cosines on the two polar positions.
		double distance = Math.sqrt(lenA*lenA + lenB*lenB -2*lenA*lenB*Math.cos(Math.abs(this.angle - s.angle)*degToRad));
		return distance;
	}

	
}
