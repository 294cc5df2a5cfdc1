/*
 * Checks that StorageUtils turns byte counts into binary-unit size strings and pulls a lower-cased
 * extension out of a path or URL, comparing each result with an exact expected string.
 */
package com.renlazo.appsbackup.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StorageUtilsTest {

	@Test
	public void sizesUseBinaryUnitsRoundedToTwoDecimals() {
		assertEquals("0.0 ", StorageUtils.formatSize(1023));
		assertEquals("1.5 KB", StorageUtils.formatSize(1536));
		// 1048575 is one byte short of 1024 × 1024, so it stays in KB: 1048575 / 1024 ≈ 1023.999
		// rounds to 1024.0.
		assertEquals("1024.0 KB", StorageUtils.formatSize(1048575));
		assertEquals("2.25 MB", StorageUtils.formatSize(2359296));
		assertEquals("3.0 GB", StorageUtils.formatSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void extensionsAreLowercasedAndCutAtQueryPercentOrSlash() {
		assertEquals(".jpg", StorageUtils.getFileExtension("Photo.JPG?x=1"));
		assertEquals(".apk", StorageUtils.getFileExtension("/sdcard/App.APK%20"));
		assertEquals(".b", StorageUtils.getFileExtension("a.b/c"));
		// No dot and a null path both expect a single space, not an empty string.
		assertEquals(" ", StorageUtils.getFileExtension("/sdcard/noext"));
		assertEquals(" ", StorageUtils.getFileExtension(null));
	}
}
