/*
 * Runs What.main with no arguments while System.out is redirected to a buffer, restoring it in
 * finally even if main throws. It then expects exactly three printed lines, each starting with
 * @(#).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class WhatTest {

	@Test
	public void printsItsThreeIdentificationLines() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			What.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().trim().split("\n");
		assertEquals(3, lines.length);
		for (String line : lines) {
			assertTrue(line, line.startsWith("@(#)"));
		}
	}
}
