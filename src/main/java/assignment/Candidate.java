/*
 * Pairs an item with a bidder's score for it; comparison puts larger costs first and never reports
 * equality.
 */
package assignment;

public final class Candidate implements Comparable<Candidate> {

	public Item item;
	public short cost;

	Candidate(Item item, short cost) {
		this.item = item;
		this.cost = cost;
	}

	@Override
	public int compareTo(Candidate o) {
		return o.cost - cost > 0 ? 1 : -1;
	}

}
