/*
 * Holds one auction run: the shared bidder and item lists, a distance threshold, and a concurrent
 * queue of bidders still to bid. Each running thread drains that queue by calling makeBid until it
 * finds the queue empty.
 */
package assignment;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Problem implements Runnable {

	public final List<Bidder> bidders;
	public final List<Item> items;
	public final int threshold;
	ConcurrentLinkedQueue<Bidder> queue;

	public Problem(List<Bidder> bidders, List<Item> items, int threshold) {
		this.bidders = bidders;
		this.items = items;
		// The starting price equals the cost of an item at exactly threshold distance, so every
		// candidate starts with a benefit of zero or more.
		for (Item item : items)
			item.price = Short.MAX_VALUE - threshold;

		for (Bidder bidder : bidders) {
			bidder.setCapacity((short) 1);

		}
		this.threshold = threshold;
		// delta is static and so shared by every Problem; with 1000 items it is 0.001.
		Bidder.delta = 1.0 / items.size();
		queue = new ConcurrentLinkedQueue<Bidder>();
	}

	public void prunning() {
		// Needs calculateCandidates to have run first; it loops over a copy, so removing from
		// bidders during the loop is allowed.
		Bidder[] bidderArr = new Bidder[bidders.size()];
		bidders.toArray(bidderArr);
		for (Bidder b : bidderArr)
			if (b.candidates.length == 0)
				bidders.remove(b);
		Bidder.delta = 1.0 / items.size();
		System.out.println(bidders.size());
	}

	public void printResult() {

		int count = 0;
		int totalWeight = 0;
		int totalCandidates = 0;
		for (Bidder b : bidders)
			totalCandidates += b.candidates.length;
		for (Item t : items) {
			// Draining winners leaves every item empty, so a later Problem over the same items
			// starts fresh.
			while (!t.winners.isEmpty()) {

				Bidder b = t.winners.pollFirst().bidder;
				int dx = b.x - t.x;
				int dy = b.y - t.y;
				short cost = (short) Math.sqrt(dx * dx + dy * dy);
				totalWeight += cost;
				count++;
			}
		}
		System.out.println("total matched " + count);
		System.out.println("total candidates " + totalCandidates);
		System.out.println("total weight " + totalWeight);
	}

	@Override
	public void run() {
		Bidder bidder = null;
		// Another thread may take the last bidder between the check and poll, so poll can return
		// null.
		while (!queue.isEmpty()) {
			bidder = queue.poll();
			if (bidder != null)
				bidder.makeBid(this);

		}
	}
}
