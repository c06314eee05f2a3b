/*
 * Builds an in-memory R-tree whose leaf entries are squares centred on item points, each holding a
 * set of nested squares labelled with distances, and answers point queries with every leaf entry
 * whose square holds the point. put builds the squares and passes the outer one to insert, which
 * descends in MaxX order, refreshes parent bounds on the way back and splits full nodes. When the
 * root splits, put grows a new root. The height HT and entry count N are shared by insert, search
 * and the root-growing step. main loads items, then times lookups of bidder points.
 */
package indexes;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class RTree { 
	/**
	 * A node that reaches M children during an insert is split, so settled nodes hold at most M-1
	 * = 3 entries.
	 */
	private static final int M = 4;     // max children per tree node
	private Node root;                  // root of the tree
	private int HT;                     // height of the tree
	private int N;                      // number of entries inserted into the tree
	
	// constructor
	public RTree() {
		root = new Node(0);
	} 

	public int size() { return N; }
	public int height() { return HT; }

	/**
	 * Every child whose rectangle holds the key is followed, so matches from several branches can
	 * be collected; the list is empty when nothing matches.
	 */
	public List<Entry> get(Point key) {
		List<Entry> L = new LinkedList<Entry>();
		search(root, key, HT, L);
		
		return L;
	}

	// search for key, starting at node x, recursing to depth ht
	private void search(Node x, Point key, int ht, List<Entry> L) {
		Entry[] children = x.children;
		
		// external node
		if (ht == 0) {
			for (int j = 0; j < x.m; j++) {
				if (inside(key,children[j])) {
					L.add(children[j]);
				}
			}
		}

		// internal node
		else {
			for (int j = 0; j < x.m; j++)
				if (inside(key,children[j]))
					search(children[j].next, key, ht - 1 ,L);
		}
	} 
	
	public void put(Point p, short delta, short coverage) {	
		// With coverage 10 and delta 1, size = 10/2 + 1 = 6 squares of half-widths 0,2,4,6,8,10
		// labelled 0,2,...,10; integer division drops any remainder of coverage.
		int size = (coverage/(2*delta)) + 1;
		DistanceRectangle[] rec = new DistanceRectangle[size];
		
		int d=0;
		for (short i=0; i<size; i++) {
			rec[i] = new DistanceRectangle(p.x()-d,p.y()-d,p.x()+d,p.y()+d,(short)(2*i));
			// d is not grown after the last square, so it ends as the outer half-width
			// (size-1)*2*delta used for the leaf entry below.
			if (i+1<size) { d+=(2*delta); }
		}
		
		put(p.x()-d,p.y()-d,p.x()+d,p.y()+d, rec);
	}
	/**
	 * Inserts one leaf entry; if the root splits, a new two-entry root is placed above the old
	 * root and its new sibling, raising the height by one.
	 */
	public void put(int minX, int minY, int maxX, int maxY, DistanceRectangle[] rec) {
		Node u = insert(root, minX, minY, maxX, maxY, rec, HT);
		
		N++;
		if (u == null){
			return;
		}
		
		u.calculateMBR();
		Node t = new Node(2);
		
		// The old root lost half its entries in the split, so its MBR is recomputed before the new
		// parent entry copies it.
		root.calculateMBR();
		t.children[0] = new Entry(N,root.mbr.minX, root.mbr.minY, root.mbr.maxX, root.mbr.maxY, root);
		t.children[1] = new Entry(N+1,u.mbr.minX, u.mbr.minY, u.mbr.maxX, u.mbr.maxY, u);

		root = t;
		root.calculateMBR();
		HT++;		
	}

	/**
	 * Returns the new sibling if h split, or null. Leaves keep entries ordered by MaxX: the new
	 * entry goes before the first entry with a larger MaxX, after any equal ones.
	 */
	private Node insert(Node h, int minX, int minY, int maxX, int maxY, DistanceRectangle[] rec, int ht) {
		
		Entry t = new Entry(N+1, minX, minY, maxX, maxY, rec, null);
		int j;
		// external node
		if (ht == 0) {
			for (j = 0; j < h.m; j++) {
				if (less(maxX, h.children[j].MaxX)){
					break;
				}
			}
		}

		// internal node
		else {
			for (j = 0; j < h.m; j++) {
				// Chooses the first child whose successor has a larger MaxX, or the last child; j
				// is advanced past it so a split-off sibling lands just after it.
				if ((j+1 == h.m) || less(maxX, h.children[j+1].MaxX)) {
					Node u = insert(h.children[j++].next, minX, minY, maxX, maxY, rec, ht-1);
					// The parent entry copies the child's fresh MBR so later searches see the
					// grown rectangle.
					h.children[j-1].MinX = h.children[j-1].next.mbr.minX;
					h.children[j-1].MinY = h.children[j-1].next.mbr.minY;
					h.children[j-1].MaxX = h.children[j-1].next.mbr.maxX;
					h.children[j-1].MaxY = h.children[j-1].next.mbr.maxY;
					h.calculateMBR();
					
					if (u == null){
						return null;
					}
					u.calculateMBR();
					t.MinX = u.mbr.minX; 
					t.MinY = u.mbr.minY; 
					t.MaxX = u.mbr.maxX; 
					t.MaxY = u.mbr.maxY;
					t.next = u;
					break;
				}
			}
		}
		// Shifts entries right to open slot j; the array has M slots, so this fits when m is at
		// most M-1.
		for (int i = h.m; i > j; i--){
			h.children[i] = h.children[i-1];
		}
		
		h.children[j] = t;
		h.m = h.m + 1;
		h.calculateMBR();

		if (h.m < M){
			return null;
		}
		else{
			return split(h);
		}		
	}


	// split node in half
	private Node split(Node h) {
		// Node(M/2) sets m to 2; the upper two entries move to t and h keeps the lower two, so
		// MaxX order holds across the pair.
		Node t = new Node(M/2);
		h.m = M/2;
		for (int j = 0; j < M/2; ++j){
			t.children[j] = h.children[M/2+j]; 
		}
			
		h.calculateMBR();
		t.calculateMBR();

		return t;
	}
	
	public String toString() {
		return toString(root, HT, "") + "\n";
	} 
	/**
	 * Leaves print id and corners; internal nodes print each entry's bounds in parentheses, then
	 * its subtree indented five spaces deeper.
	 */
	private String toString(Node h, int ht, String indent) {
		String s = "";
		Entry[] children = h.children;

		if (ht == 0) {
			for (int j = 0; j < h.m; j++) {
				s += indent + children[j].id +") "+children[j].MinX + "," + children[j].MinY +
						" "+children[j].MaxX + "," + children[j].MaxY + "\n";
			}
		}
		else {
			for (int j = 0; j < h.m; j++) {
				if (j >= 0){
					s += indent + "(" + children[j].MinX + "," + children[j].MinY + " " + 
							children[j].MaxX + "," + children[j].MaxY + ")\n";
				}
				s += toString(children[j].next, ht-1, indent + "     ");
			}
		}
		return s;
	}

	// comparison functions - make Comparable instead of Key to avoid casts
	private boolean less(Comparable k1, Comparable k2) { 
		if (k1.compareTo(k2) < 0){
			return true;
		}
		else{
			return false;
		}
	}
	private boolean eq(Comparable k1, Comparable k2) { 
		if (k1.compareTo(k2) == 0){
			return true;
		}
		else{
			return false;
		}
	}

	// true if the point lies within the entry's rectangle, borders included
	private boolean inside(Point p, Entry e) { 
		if ((p.x() > e.MaxX) || (p.y() > e.MaxY) || (p.x() < e.MinX) || (p.y() <  e.MinY)){
			return false;
		}
		else{
			return true;
		}
	}
	
	// helper tree node data type
	private static class Node {
		Rectangle mbr;
		private int m;                             // number of children
		private Entry[] children = new Entry[M];   // the array of children

		private Node(int k) { // create a node
			m = k;
		}

		/**
		 * Starts from extreme sentinels so the first child sets every bound; with m == 0 the box
		 * stays inverted, min above max.
		 */
		public void calculateMBR() {
			this.mbr = new Rectangle(Integer.MAX_VALUE,Integer.MAX_VALUE, Integer.MIN_VALUE+1, Integer.MIN_VALUE+1);	
			for (int i = 0; i < m; i++){
				if (children[i].MinX < this.mbr.minX) {this.mbr.minX = children[i].MinX;}
				if (children[i].MinY < this.mbr.minY) {this.mbr.minY = children[i].MinY;}
				if (children[i].MaxX > this.mbr.maxX) {this.mbr.maxX = children[i].MaxX;}
				if (children[i].MaxY > this.mbr.maxY) {this.mbr.maxY = children[i].MaxY;}
			}
		}
	}
	
	private static class Entry {
		int MinX,MinY,MaxX,MaxY;
		int id;
		Node next;     // child node of an internal entry
		DistanceRectangle rec[];
		
		Entry(int id, int MinX, int MinY, int MaxX, int MaxY, Node next) { 
			this.id = id;
			this.MinX = MinX;
			this.MinY = MinY;
			this.MaxX = MaxX;
			this.MaxY = MaxY;
			this.next = next;
		}
		
		Entry(int id, int MinX, int MinY, int MaxX, int MaxY,DistanceRectangle rec[], Node next) {
			   this.id = id;
			   this.MinX = MinX;
			   this.MinY = MinY;
			   this.MaxX = MaxX;
			   this.MaxY = MaxY;
			   this.next = next;
			   this.rec = rec;
			   // Sorts the given array in place by DistanceRectangle's own ordering, which is the
			   // order getDistance scans.
			   Arrays.sort(rec);
		}
		
		/**
		 * Returns the label of the first rectangle in sorted order whose border holds p, one less
		 * than its label if its inside test passes instead, or -1 when none match.
		 */
		public short getDistance(Point p) {
			for (int i=0; i<rec.length; i++){
				if (rec[i].on(p)) {
					return rec[i].distance;
				}
				else if (rec[i].inside(p)){	
					return (short)(rec[i].distance-1);
				}
			}
			return -1;
		}
	}
	
	/**
	 * Estimates used heap as total minus free memory, each value read after two rounds of
	 * collection and finalization.
	 */
	private static long getMemoryUse(){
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

	private static long fSLEEP_INTERVAL = 100;
	
	/**
	 * Sleeps 100 ms after each request to give the collector time; an interruption is printed and
	 * otherwise ignored.
	 */
	private static void collectGarbage() {
	    try {
	        System.gc();
	        Thread.sleep(fSLEEP_INTERVAL);
	        System.runFinalization();
	        Thread.sleep(fSLEEP_INTERVAL);
	    }
	    catch (InterruptedException ex){
	        ex.printStackTrace();
	    }
	}
	
	// test client
	public static void main(String[] args) throws IOException {
		String bidderFile;
		String itemFile;
		Short coverage;
		Short repeat;

		// Any missing or non-numeric argument prints the usage text and ends the run.
		try {
			bidderFile = args[0];
			itemFile = args[1];
			coverage = Short.parseShort(args[2]);
			repeat = Short.parseShort(args[3]);
		} catch (Exception e) {
			System.out.println("Usage: ");
			System.out.println("<executable> <bidderFileName(String)> <itemFileName(String)> <coverage(Short)> <repeat(Short)>");
			System.out.println("Ex: java -jar rtree.jar data/gaussian100K.txt data/uniform1K.txt 10 1");
			return;
		}
		RTree st = new RTree();
		st.readCoordinates(itemFile,coverage);

		Point[] points = Point.readFile(bidderFile);

		long totalDuration = 0;
		// Each repetition looks up every bidder point and asks each matching entry for its
		// distance; the mean time per repetition is printed.
		for (int k = 0; k < repeat; k++) {
			Long start = System.currentTimeMillis();
			for (int i = 0; i < points.length; i++) {
				for (int j = 0; j < st.get(points[i]).size(); j++) {
					st.get(points[i]).get(j).getDistance(points[i]);
				}
			}
			Long duration = System.currentTimeMillis() - start;
			totalDuration += duration;
		}
		System.out.println("Average Elapsed Time: " + (double) totalDuration / repeat + " ms");
	}
	
	/**
	 * Each line gives x and y separated by one whitespace character; values outside short range
	 * make parsing throw. Items are inserted with delta 1 and radius as coverage.
	 */
	public void readCoordinates(String filename, short radius) throws IOException {
		FileInputStream sin = new FileInputStream(filename);
		BufferedReader sbr = new BufferedReader(new InputStreamReader(sin));
		String line = sbr.readLine();
		int x=0,y=0,i=0;
	
		long memoryStart = 0;
		long memoryEnd = 0;
	
		while(line!=null){
			String[] vals = line.split("\\s");
			x = Short.parseShort(vals[0]);
			y = Short.parseShort(vals[1]);
			put(new Point(x,y),(short)1,radius);
	
			// Memory is sampled after the first insert and after the last, so the figure excludes
			// the first entry; an empty file reports 0.
			if (i==0) {
				memoryStart = getMemoryUse();
			}
			line = sbr.readLine();
			if (line==null) {
				memoryEnd = getMemoryUse();
			}
			i++;
		}
		
		System.out.println("Memory Usage: " + (memoryEnd-memoryStart) + " bytes");
		System.out.println("size:    " + size());
		System.out.println("height:  " + height());
	
		sbr.close();
		sin.close();
	}
}
