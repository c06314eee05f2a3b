/*
 * Runs the auction benchmark. It reads bidders and items, then for each repetition builds a fresh
 * Problem over the same lists and computes candidates. It starts worker threads on that Problem,
 * waits for them, and prints timings and results.
 */
package assignment;

import java.util.ArrayList;
import java.util.List;

public class Simulator {

	static long totalDuration = 0; // ms

	private void calculate(Problem problem, short maxThreads) throws InterruptedException {

		Long start = System.currentTimeMillis();

		for (Bidder bidder : problem.bidders) {
			bidder.calculateCandidates(problem);

			// Bidders with no item in range are never queued, so they never bid.
			if (bidder.candidates.length != 0)
				problem.queue.add(bidder);
		}
		Long duration = System.currentTimeMillis() - start;
		System.out.println("Initialization Elapsed Time: " + duration + " ms");

		start = System.currentTimeMillis();
		for (int i = 0; i < maxThreads; i++)
			new Thread(problem, String.valueOf(i)).start();
		// Busy-waits, yielding, until only the calling thread remains active in its thread group.
		while (Thread.activeCount() > 1)
			Thread.yield();
		duration = System.currentTimeMillis() - start;
		// Static total across repetitions, divided by repeat in main to give the average.
		totalDuration += duration;
		System.out.println("Elapsed Time: " + duration + " ms");

		problem.printResult();
	}

	public static void main(String[] args) {
		try {

			String bidderFile = null;
			String itemFile = null;
			short radius = 10;
			short capacity = 32;
			short repeat = 10;
			short maxThreads = 2;

			// Any missing or non-numeric argument prints the usage text and exits.
			try {
				bidderFile = args[0];
				itemFile = args[1];
				radius = Short.parseShort(args[2]);
				capacity = Short.parseShort(args[3]);
				repeat = Short.parseShort(args[4]);
				maxThreads = Short.parseShort(args[5]);
			} catch (Exception e) {
				System.out.println("Usage: ");
				System.out.println(
						"<executable> <bidderFileName(String)> <itemFileName(String)> <radius(Short)> <capacity(Short)> <repeat(Short)> <NumOfThreads(Short)>");
				System.out.println("Ex: java -jar auction.jar data/gaussian100K.txt data/uniform1K.txt 10 32 10 2");
				return;
			}

			List<Bidder> bidders = new ArrayList<Bidder>();
			List<Item> items = new ArrayList<Item>();

			Tools.readBidder(bidders, bidderFile);
			Tools.readItem(items, itemFile, capacity);

			for (int i = 0; i < repeat; i++)
				new Simulator().calculate(new Problem(bidders, items, radius), maxThreads);

			System.out.println("Avg Duration: " + (double) totalDuration / repeat);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
