/*
 * Stores keys as single-point intervals in a B-tree whose entries carry a [MinX, MaxX] range, each
 * internal entry bounding its child node. Interval queries collect every stored value whose range
 * lies within the query. put inserts down to a leaf and splits full nodes on the way back,
 * refreshing each node's bounding interval so parent entries stay accurate. main builds the tree
 * from a key file, reports its memory use and times queries.
 */
package indexes;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BTree<Key extends Comparable<Key>, Value> {
	/**
	 * A node splits on reaching M entries, so nodes hold at most 3 between inserts and each split
	 * leaves 2 per half.
	 */
	private static final int M = 4;

	private Node root;
	/**
	 * HT counts levels above the leaves, with 0 meaning the root is a leaf; N counts every put,
	 * repeated keys included.
	 */
	private int HT;
	private int N;

	public BTree() {
		root = new Node(0);
	}

	public int size() {
		return N;
	}

	public int height() {
		return HT;
	}

	// Search and put
	public List<Value> get(Interval key) {
		List<Value> L = new LinkedList<Value>();

		search(root, key, HT, L);
		return L;
	}

	/**
	 * At ht 0 each entry is tested for containment in the query; above that, only children whose
	 * bounding interval overlaps the query are visited.
	 */
	private void search(Node x, Interval key, int ht, List<Value> L) {

		Entry[] children = x.children;

		if (ht == 0) {
			for (int j = 0; j < x.m; j++) {
				if (insideInterval(key, children[j]))
					L.add((Value) children[j].value);
			}
		} else {
			for (int j = 0; j < x.m; j++) {
				if (overlaps(key, children[j].next.mbi))
					search(children[j].next, key, ht - 1, L);
			}
		}

	}

	private boolean insideInterval(Interval key, Entry entry) {
		// Bounds are inclusive: with query [5, 9], a stored [5, 5] matches and [10, 10] does not.
		if (!less(entry.MinX, key.min()) && !less(key.max(), entry.MaxX))
			return true;
		return false;
	}

	private boolean overlaps(Interval key, Interval mbi) {
		// Inclusive: [3, 5] and [5, 8] overlap because neither ends before the other begins.
		if (!less(mbi.max(), key.min()) && !less(key.max(), mbi.min()))
			return true;
		return false;
	}

	private static boolean small(Comparable k1, Comparable k2) {
		if (k1.compareTo(k2) < 0)
			return true;

		return false;
	}

	public void put(Key key, Value value) {

		Node u = insert(root, key, key, value, HT);
		N++;

		if (u == null)
			return;

		// A non-null u means the old root split; a new root with one entry per half raises the
		// height by one.
		Node t = new Node(2);
		root.calculateMBI();
		t.children[0] = new Entry(root.mbi.min(), root.mbi.max(), null, root);
		t.children[1] = new Entry(u.mbi.min(), u.mbi.max(), null, u);

		root = t;
		root.calculateMBI();

		HT++;
	}

	private Node insert(Node h, Key MinX, Key MaxX, Value value, int ht) {

		int j;
		Entry t = new Entry(MinX, MaxX, value, null);

		// j stops at the first entry with a larger MaxX, so equal keys go after existing ones and
		// the leaf stays sorted.
		if (ht == 0) {
			for (j = 0; j < h.m; j++) {
				if (less(MaxX, h.children[j].MaxX))
					break;
			}
		} else {
			for (j = 0; j < h.m; j++) {
				// With child MaxX values 3, 7 and 12, key 8 descends into index 1 and key 2 into
				// index 0; a key beyond every bound goes to the last child.
				if ((j + 1 == h.m) || less(MaxX, h.children[j + 1].MaxX)) {

					Node u = insert(h.children[j++].next, MinX, MaxX, value, ht - 1);

					// The entry copies its child's refreshed bounds so that overlaps finds the new
					// key during search.
					h.children[j - 1].MinX = h.children[j - 1].next.mbi.min();
					h.children[j - 1].MaxX = h.children[j - 1].next.mbi.max();
					h.calculateMBI();

					if (u == null)
						return null;
					u.calculateMBI();
					// After a child split, t becomes the entry for the new right half and is
					// inserted at j, just after the child it came from.
					t.MinX = u.mbi.min();
					t.MaxX = u.mbi.max();
					t.next = u;
					break;
				}
			}
		}

		// Writing children[h.m] relies on the node holding fewer than M entries before the insert,
		// since the array holds exactly M.
		for (int i = h.m; i > j; i--)
			h.children[i] = h.children[i - 1];
		h.children[j] = t;
		h.m++;
		// Refreshes h.mbi once the entries changed, so the parent can copy the bounds after
		// recursion.
		h.calculateMBI();
		if (h.m < M)
			return null;
		else
			return split(h);
	}

	private Node split(Node h) {

		Node t = new Node(M / 2);
		// Example with M = 4: entries e0 to e3 become h = {e0, e1} and t = {e2, e3}.
		h.m = M / 2;
		for (int j = 0; j < M / 2; j++) {
			t.children[j] = h.children[M / 2 + j];
		}

		h.calculateMBI();
		t.calculateMBI();

		return t;
	}

	public String toString() {
		return toString(root, HT, "") + "\n";
	}

	/**
	 * Leaves print each range and value; internal nodes indent children five spaces and print each
	 * later entry's bounds between subtrees.
	 */
	private String toString(Node h, int ht, String indent) {

		String s = "";
		Entry[] children = h.children;

		if (ht == 0) {
			for (int j = 0; j < h.m; j++) {
				s += indent + children[j].MinX + " " + children[j].MaxX + " " + children[j].value + "\n";
			}
		} else {
			for (int j = 0; j < h.m; j++) {
				if (j > 0)
					s += indent + "(" + children[j].MinX + " " + children[j].MaxX + ")\n";
				s += toString(children[j].next, ht - 1, indent + "     ");
			}
		}
		return s;
	}

	private boolean less(Comparable k1, Comparable k2) {
		if (k1.compareTo(k2) < 0)
			return true;

		return false;
	}

	private boolean eq(Comparable k1, Comparable k2) {
		if (k1.compareTo(k2) == 0)
			return true;

		return false;
	}

	private static long fSLEEP_INTERVAL = 100; // ms

	/**
	 * Leaf entries hold a value with next null; internal entries hold next with value null.
	 */
	private static class Entry {
		public Comparable MaxX;
		public Comparable MinX;
		Object value;
		Node next;

		Entry(Comparable MinX, Comparable MaxX, Object value, Node next) {
			this.MinX = MinX;
			this.MaxX = MaxX;
			this.value = value;
			this.next = next;
		}
	}

	private static class Node {
		Interval mbi;
		private int m;
		private Entry[] children = new Entry[M];

		private Node(int k) {
			m = k;
		}

		public void calculateMBI() {

			// Starts from Integer sentinels and widens to cover all m entries, so keys must be
			// comparable with Integer; an empty node keeps the sentinels.
			mbi = new Interval(Integer.MAX_VALUE, Integer.MIN_VALUE);
			for (int i = 0; i < m; i++) {
				if (BTree.small(children[i].MinX, mbi.min()))
					mbi.setmin(children[i].MinX);
				if (BTree.small(mbi.max(), children[i].MaxX))
					mbi.setmax(children[i].MaxX);
			}
		}

	}

	/**
	 * Keeps only the first whitespace-separated token of each line.
	 */
	public static Integer[] readFile(String filename) throws IOException {
		FileInputStream sin = new FileInputStream(filename);
		BufferedReader sbr = new BufferedReader(new InputStreamReader(sin));
		List<Integer> ss = new LinkedList<Integer>();
		String line = sbr.readLine();
		while (line != null) {
			String[] vals = line.split("\\s");
			int x = Integer.parseInt(vals[0]);
			ss.add(x);
			line = sbr.readLine();
		}
		sbr.close();
		sin.close();
		Integer[] p = new Integer[ss.size()];
		ss.toArray(p);
		return p;
	}

	public static int[][] readMatrix(String filename, int N) throws IOException {

		FileInputStream in = new FileInputStream(filename);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = br.readLine();
		int i = 0;
		// Only N rows exist; fewer lines leave trailing rows null, and more lines throw.
		int[][] m = new int[N][];
		while (line != null) {
			String[] vals = line.split("\\s");
			int[] v = new int[vals.length];
			int k = 0;
			for (String val : vals)
				v[k++] = Integer.parseInt(val);
			m[i++] = v;
			line = br.readLine();
		}
		br.close();
		return m;
	}

	public static Interval[][] readMatrix2(String filename, int N) throws IOException {

		FileInputStream in = new FileInputStream(filename);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = br.readLine();
		int i = 0;
		Interval[][] m = new Interval[N][];
		while (line != null) {
			String[] vals = line.split("\\s");
			// Tokens are read in pairs as interval bounds; an odd last token is ignored.
			Interval[] v = new Interval[vals.length / 2];
			for (int k = 0; k < vals.length / 2; k++)
				v[k] = new Interval(Integer.parseInt(vals[2 * k]), Integer.parseInt(vals[2 * k + 1]));
			m[i++] = v;
			line = br.readLine();
		}
		br.close();
		return m;
	}

	/**
	 * Heap in use is total minus free memory, with collection run before each reading.
	 */
	private static long getMemoryUse() {
		putOutTheGarbage();
		long totalMemory = Runtime.getRuntime().totalMemory();
		putOutTheGarbage();
		long freeMemory = Runtime.getRuntime().freeMemory();
		return (totalMemory - freeMemory);
	}

	private static void putOutTheGarbage() {
		collectGarbage();
		collectGarbage();
	}

	private static void collectGarbage() {
		try {
			System.gc();
			Thread.sleep(fSLEEP_INTERVAL);
			System.runFinalization();
			Thread.sleep(fSLEEP_INTERVAL);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) throws IOException {

		String bidderFile;
		String itemFile;
		String queryFile;
		final int queryFileRowNum = 100000;
		Short repeat;
		try {

			bidderFile = args[0];
			itemFile = args[1];
			queryFile = args[2];
			repeat = Short.parseShort(args[3]);

		} catch (Exception e) {
			System.out.println("Usage: ");
			System.out.println(
					"<executable> <bidderFileName(String)> <itemFileName(String)> <queriesFileName(String)> <repeat(Short)>");
			System.out.println("Ex: java -jar btree.jar data/SSgaussian100K.txt data/SSuniform1K.txt data/SSgaussian100Kd1c2.txt 1");
			return;
		}

		BTree<Integer, SpiralNode> st = new BTree<Integer, SpiralNode>();
		Integer[] servers = BTree.readFile(itemFile);
 
		long memoryStart = BTree.getMemoryUse();
		int i = 0;
		for (Integer x : servers)
			st.put(new Integer(x), new SpiralNode(x));
		long memoryEnd = BTree.getMemoryUse();
		System.out.println("Memory Usage: " + (memoryEnd - memoryStart) + " bytes");
		System.out.println("size:    " + st.size());
		System.out.println("height:  " + st.height());

		Integer[] queryNodes = BTree.readFile(bidderFile);
		Interval[][] queryObjects = BTree.readMatrix2(queryFile, queryFileRowNum);

		Long totalDuration = (long) 0;

		for (int k = 0; k < repeat; k++) {

			int count = 0;

			Long start = System.currentTimeMillis();
			// Line i of the query file pairs with the bidder key at index i. The loop stops at the
			// last query row read or the last bidder key, whichever comes first.
			for (i = 0; i < queryObjects.length && queryObjects[i] != null && i < queryNodes.length; i++) {
				
				SpiralNode qn = new SpiralNode(queryNodes[i]);
				
				List<SpiralNode> q = new ArrayList<SpiralNode>();
				// A query row may hold several intervals; the matches for all of them are gathered
				// and counted together.
				for (int j = 0; j < queryObjects[i].length; j++)
					q.addAll(st.get(queryObjects[i][j]));

				count += q.size();

				for (SpiralNode node : q)
					node.getDistanceTo(qn);
			}

			Long duration = System.currentTimeMillis() - start;
			totalDuration += duration;
		}
		System.out.println("Average Elapsed Time: " + (double) totalDuration / repeat + " ms");
	}

}
