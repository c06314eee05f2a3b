/*
 * An item keeps up to capacity winning bids in ascending order of amount. An offer below its price
 * sends the bidder back to the shared queue. Once the item is full, its price becomes its lowest
 * winning bid plus delta.
 */
package assignment;

import java.util.NavigableSet;
import java.util.TreeSet;

public class Item {

	public final String name;
	final short x;
	final short y;
	final short capacity;
	final NavigableSet<Bid> winners;
	double price;

	class Bid implements Comparable<Bid> {

		final Bidder bidder;
		double amount;

		public Bid(Bidder bidder, double amount) {
			this.bidder = bidder;
			this.amount = amount;
		}

		@Override
		public int compareTo(Bid o) {
			// Never returns 0, so bids with equal amounts are both kept; the lowest amount comes
			// first.
			return o.amount - amount > 0 ? -1 : 1;
		}

	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Item(String name, short x, short y, short capacity) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.capacity = capacity;
		winners = new TreeSet<Bid>();
	}

	public synchronized void offer(Problem problem, Bidder bidder, double amount) {

		if (amount < price)
			problem.queue.add(bidder);
		else {
			if (bidder.capacity <= 0)
				return;
			winners.add(new Bid(bidder, amount));
			bidder.capacity--;
			// Over capacity, the lowest bid is dropped, and its bidder gets its slot back and is
			// queued to bid again.
			if (winners.size() > capacity) {
				Bid b = winners.pollFirst();

				b.bidder.capacity++;
				problem.queue.add(b.bidder);
			}
			// Price only moves once the item is full; with capacity 1 and a winning bid of 32760,
			// the price becomes 32760 + delta.
			if (winners.size() == capacity)
				price = winners.first().amount + Bidder.delta;
		}
	}

	public String toString() {
		return name;
	}
}
