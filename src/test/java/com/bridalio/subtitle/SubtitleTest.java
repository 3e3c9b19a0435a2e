/*
 * Parses a sample SRT with FormatSRT, checks the caption map keyed by start time in milliseconds,
 * then checks SubtitleManager's lookup over that map.
 */
package com.bridalio.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {

	/**
	 * Block 2 lacks a timing line and should be dropped, and the short fraction ,5 in block 1
	 * means 500 ms.
	 */
	static final String SRT = "1\n00:00:01,5 --> 00:00:03,000\nFirst line\n  second line \n\n"
			+ "2\nno time here\nskipped\n\n"
			+ "3\n00:01:02.250 --> 01:00:00.000\nLater\n\n"
			+ "4\n00:01:02,250-->00:01:03,000\nSame start\n";

	@Test
	public void srtTimesAreMillisecondsAndCaptionsKeepTheirLines() throws Exception {
		TimedTextObject text = new FormatSRT().parseFile("a.srt", new ByteArrayInputStream(SRT.getBytes(StandardCharsets.UTF_8)));
		// Block 4 starts at 62250 like block 3, so key 62251 shows that a duplicate start moves up
		// one millisecond rather than replacing the earlier caption.
		assertEquals("[1500, 62250, 62251]", text.captions.keySet().toString());
		assertEquals("First line\nsecond line", text.captions.get(1500).content);
		assertEquals(3000, text.captions.get(1500).end.mseconds);
		assertEquals(3600000, text.captions.get(62250).end.mseconds);
		assertEquals("Same start", text.captions.get(62251).content);
	}

	@Test
	public void currentContentChangesOnlyWhenTheCaptionDoes() throws Exception {
		SubtitleManager.timedText = null;
		assertNull(SubtitleManager.getCurrentContent(2000));
		SubtitleManager.timedText = new FormatSRT().parseFile("a.srt", new ByteArrayInputStream(SRT.getBytes(StandardCharsets.UTF_8)));
		assertEquals("", SubtitleManager.getCurrentContent(1499));
		assertEquals("First line\nsecond line", SubtitleManager.getCurrentContent(1500));
		// 2999 is still inside the caption returned for 1500, so null means unchanged; 3000 is its
		// end and gives an empty string.
		assertNull(SubtitleManager.getCurrentContent(2999));
		assertEquals("", SubtitleManager.getCurrentContent(3000));
		assertEquals("Later", SubtitleManager.getCurrentContent(62300));
		SubtitleManager.timedText = null;
	}
}
