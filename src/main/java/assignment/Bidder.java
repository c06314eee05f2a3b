/*
 * Each bidder sits at integer coordinates, lists the items within reach, and then bids on the one
 * with the largest margin of cost over price. It offers enough above the current price to match
 * the margin of its second-best option. Offers go through Item.offer, which may send the bidder
 * back to the shared queue.
 */
package assignment;

import java.util.ArrayList;
import java.util.List;

public class Bidder {

	public final String name;
	final short x;
	final short y;
	short capacity = 0;
	public static double delta;
	public Candidate[] candidates;

	public Bidder(String name, short x, short y) {
		this.name = name;
		this.x = x;
		this.y = y;
	}

	public void setCapacity(short i) {
		this.capacity = i;
	}

	void makeBid(Problem problem) {

		// Benefits start at zero, so a candidate whose price exceeds its cost is never picked; on
		// a tie, the later candidate wins.
		double maxBenefit = 0;
		double secMaxBenefit = 0;
		double maxCandidatePrice = 0;
		Candidate maxCandidate = null;
		for (Candidate c : candidates) {

			double itemCost = c.cost;
			double itemPrice = c.item.price;

			if (itemCost - itemPrice >= maxBenefit) {
				secMaxBenefit = maxBenefit;
				maxBenefit = itemCost - itemPrice;
				maxCandidate = c;
				maxCandidatePrice = itemPrice;
			} else if (itemCost - itemPrice > secMaxBenefit)
				secMaxBenefit = itemCost - itemPrice;
		}
		// Example: costs 32764 and 32761 against price 32757 give benefits 7 and 4, so the offer
		// is 7 - 4 + 32757 = 32760.
		if (maxCandidate != null)
			for (short iter = (short) (capacity - 1); iter >= 0; iter--) {
				// Capacity is checked on each pass because offer lowers it.
				if (capacity > 0)
					maxCandidate.item.offer(problem, this, maxBenefit - secMaxBenefit + maxCandidatePrice + iter * delta);
			}
	}

	public void calculateCandidates(Problem problem) {

		List<Candidate> candidateList = new ArrayList<Candidate>();
		for (Item item : problem.items) {
			short dx = (short) (item.x - this.x);
			short dy = (short) (item.y - this.y);
			// Cost is stored as Short.MAX_VALUE minus the truncated distance, so nearer items
			// score higher.
			short cost = (short) Math.sqrt(dx * dx + dy * dy);
			if (cost <= problem.threshold)
				candidateList.add(new Candidate(item, (short) (Short.MAX_VALUE - cost)));
		}
		this.candidates = new Candidate[candidateList.size()];
		candidateList.toArray(this.candidates);
	}

	public String toString() {
		return name;
	}
}
