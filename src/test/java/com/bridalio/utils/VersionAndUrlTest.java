/*
 * Checks the version comparison in Tools and the URL clean-up in Utils.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionAndUrlTest {

	@Test
	public void serverVersionIsNewerOnlyWhenANumberedPartIs() {
		// Parts compare as numbers, so 10 beats 7, where a text comparison would not.
		assertTrue(Tools.isNewAppVersionAvailable("3.7", "3.10"));
		assertFalse(Tools.isNewAppVersionAvailable("3.10", "3.7"));
		// An extra zero part counts as equal, not newer.
		assertFalse(Tools.isNewAppVersionAvailable("3.7", "3.7.0"));
		assertTrue(Tools.isNewAppVersionAvailable("3.7", "3.7.1"));
		// A first part of 4 beats 3 despite the trailing text.
		assertTrue(Tools.isNewAppVersionAvailable("3.7", "4.0beta"));
		assertFalse(Tools.isNewAppVersionAvailable(null, "4.0"));
		assertFalse(Tools.isNewAppVersionAvailable("3.7", null));
	}

	@Test
	public void remakeUrlLowersTheSchemeOnly() {
		// Surrounding spaces are dropped and only the scheme is lowered; a path with no scheme
		// stays as it is.
		assertEquals("http://Host.example/A%20B", Utils.remakeUrl(" HTTP://Host.example/A%20B "));
		assertEquals("live://streams.example/CODE", Utils.remakeUrl("Live://streams.example/CODE"));
		assertEquals("/sdcard/Movie.MP4", Utils.remakeUrl("/sdcard/Movie.MP4"));
	}
}
