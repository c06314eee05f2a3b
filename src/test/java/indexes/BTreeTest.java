/*
 * Checks that the B-tree's interval search returns exactly the keys a linear scan finds, and
 * checks one distance between spiral nodes.
 */
package indexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BTreeTest {

	@Test
	public void getReturnsExactlyTheKeysInsideTheInterval() {
		BTree<Integer, SpiralNode> st = new BTree<Integer, SpiralNode>();
		List<Integer> keys = new ArrayList<Integer>();
		for (int i = 0; i < 50; i++) {
			// 37 and 101 are coprime, so the 50 keys are distinct and arrive in scrambled order.
			int key = (i * 37) % 101;
			keys.add(key);
			st.put(key, new SpiralNode(key));
		}
		// At least two levels means splits occurred, so searches must cross node boundaries.
		assertTrue(st.height() >= 2);

		int last = keys.get(keys.size() - 1);
		int[][] intervals = { { 10, 40 }, { 0, 100 }, { 55, 56 }, { last, last } };
		for (int[] in : intervals) {
			List<Integer> expected = new ArrayList<Integer>();
			for (int key : keys)
				if (key >= in[0] && key <= in[1])
					expected.add(key);
			List<Integer> found = new ArrayList<Integer>();
			for (SpiralNode node : st.get(new Interval(in[0], in[1])))
				found.add(node.key);
			// Both lists are sorted because the test does not depend on the order get returns.
			expected.sort(null);
			found.sort(null);
			assertEquals(in[0] + ".." + in[1], expected, found);
		}
	}

	@Test
	public void spiralDistanceBetweenNeighbourKeys() {
		// Key 2 lies at radius 1, angle 0 and key 4 at radius 1, angle 270.
		assertEquals(Math.sqrt(2), new SpiralNode(2).getDistanceTo(new SpiralNode(4)), 1e-9);
	}
}
