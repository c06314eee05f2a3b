/*
 * Runs the Simulator main class in a separate JVM and checks the totals it prints, or its usage
 * text when an argument is missing.
 */
package assignment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class SimulatorTest {

	/**
	 * Runs Simulator in a child JVM, since its main waits until Thread.activeCount() drops to 1.
	 */
	private static String run(String... args) throws Exception {
		// Four leading slots hold the java executable, the classpath flag, the current classpath
		// and the main class name.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "assignment.Simulator";
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Merging standard error captures usage text on either stream; reading all output before
		// waitFor keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	public void matchesBiddersToItemsWithinRadius() throws Exception {
		Path bidders = Files.createTempFile("bidders", ".txt");
		Path items = Files.createTempFile("items", ".txt");
		Files.writeString(bidders, "0 0\n1 0\n50 50\n200 200\n");
		Files.writeString(items, "0 2\n50 52\n");

		// Bidders (0,0), (1,0) and (50,50) each lie within 5 of an item, giving 3 candidates;
		// (200,200) is near none.
		String out = run(bidders.toString(), items.toString(), "5", "1", "1", "2");
		assertTrue(out, out.contains("total matched 2\ntotal candidates 3\ntotal weight 4\n"));
		assertTrue(out, out.contains("Avg Duration: "));

		out = run(bidders.toString(), items.toString(), "5", "2", "1", "2");
		assertTrue(out, out.contains("total matched 3\ntotal candidates 3\ntotal weight 6\n"));
	}

	@Test
	public void missingArgumentPrintsUsageAndRunsNothing() throws Exception {
		String out = run("bidders.txt", "items.txt", "5", "1", "1");
		assertTrue(out, out.startsWith("Usage: "));
		assertFalse(out, out.contains("total matched"));
	}
}
