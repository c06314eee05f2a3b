/*
 * Holds an immutable pair of integer coordinates and loads an array of them from a text file, one
 * point per line, keeping file order.
 */
package indexes;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class Point {

	private final int x;
	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	/**
	 * Reads one point per line as whitespace-separated integer coordinates.
	 */
	public static Point[] readFile(String filename) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
		List<Point> l = new LinkedList<Point>();
		String line = br.readLine();
		while (line != null) {
			// Splits on a single whitespace character; only the first two tokens are parsed, so
			// any further tokens on the line are ignored.
			String[] cor = line.split("\\s");
			l.add(new Point(Integer.parseInt(cor[0]), Integer.parseInt(cor[1])));
			line = br.readLine();
		}
		br.close();
		Point[] p = new Point[l.size()];
		l.toArray(p);
		return p;
	}
}
