/*
 * Builds an R-tree from a file of diagonal item points and checks that, for each query point, get
 * returns as many entries as a brute-force count of items within 2 on both axes.
 */
package indexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class RTreeTest {

	@Test
	public void getFindsEveryEntryWhoseRingsCoverThePoint() throws Exception {
		// Items on a diagonal three apart, each covering two units around it, so neighbours' rings meet.
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 19; i++)
			s.append(3 * i + " " + 3 * i + "\n");
		Path items = Files.createTempFile("items", ".txt");
		Files.writeString(items, s.toString());
		Path bidders = Files.createTempFile("bidders", ".txt");
		// Bidders repeat every item, add (31,31), which lies within 2 of both (30,30) and (33,33),
		// and add a point far from all items.
		Files.writeString(bidders, s + "31 31\n500 500\n");

		RTree st = new RTree();
		st.readCoordinates(items.toString(), (short) 2);
		assertTrue(st.height() >= 2);

		Point[] stored = Point.readFile(items.toString());
		for (Point p : Point.readFile(bidders.toString())) {
			int expected = 0;
			for (Point q : stored)
				if (Math.abs(q.x() - p.x()) <= 2 && Math.abs(q.y() - p.y()) <= 2)
					expected++;
			assertEquals(p.x() + "," + p.y(), expected, st.get(p).size());
		}
		assertEquals(0, st.get(new Point(500, 500)).size());
	}
}
