/*
 * Loads point files in which each line holds x and y as whitespace-separated shorts. It creates
 * one Bidder or Item per line, named by its zero-based line number.
 */
package assignment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Tools {

	public static void readBidder(List<Bidder> l, String filename) throws IOException {

		FileInputStream in = new FileInputStream(filename);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = br.readLine();
		int j = 0;
		while (line != null) {
			// Tokens after the second are ignored; fewer than two tokens, or a value outside the
			// short range, throws.
			String[] cor = line.split("\\s");
			short x = Short.parseShort(cor[0]);
			short y = Short.parseShort(cor[1]);
			l.add(new Bidder(Integer.toString(j), x, y));

			line = br.readLine();
			j++;
		}
		br.close();
	}

	public static void readItem(List<Item> l, String filename, short capacity) throws IOException {

		FileInputStream in = new FileInputStream(filename);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = br.readLine();
		int j = 0;
		while (line != null) {
			String[] cor = line.split("\\s");
			short x = Short.parseShort(cor[0]);
			short y = Short.parseShort(cor[1]);
			// Every item gets the same capacity.
			l.add(new Item(Integer.toString(j), x, y, capacity));
			line = br.readLine();
			j++;
		}
		br.close();
	}

}
