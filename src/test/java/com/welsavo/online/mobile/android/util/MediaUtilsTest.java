/*
 * Checks MediaUtils' duration formatting, percentage arithmetic, and the text for a play flag plus
 * player state number.
 */
package com.welsavo.online.mobile.android.util;

import static org.junit.Assert.assertEquals;

import com.welsavo.online.mobile.android.AppTestCase;

import org.junit.Test;

public class MediaUtilsTest extends AppTestCase {

    @Test
    public void durationsAndPercentages() {
        // 65,999 ms is 65.999 s; the fraction is dropped, giving 01:05 with no hour field.
        assertEquals("01:05", MediaUtils.formatDuration(65_999));
        assertEquals("02:03:04", MediaUtils.formatDuration(7_384_000));
        // Half of 125,400 is 62,700; the expected 62,000 drops the sub-second part.
        assertEquals(62_000, MediaUtils.positionFromPercent(50, 125_400));
        assertEquals(49, MediaUtils.percentPlayed(61_500, 123_000));
    }

    @Test
    public void playerStateTexts() {
        assertEquals("Stopped", MediaUtils.getPlayerStateText(app, true, 1));
        assertEquals("Buffering", MediaUtils.getPlayerStateText(app, true, 2));
        assertEquals("Playing", MediaUtils.getPlayerStateText(app, true, 3));
        assertEquals("Paused", MediaUtils.getPlayerStateText(app, false, 3));
        assertEquals("Ended", MediaUtils.getPlayerStateText(app, false, 4));
        // An unknown state number gives empty text.
        assertEquals("", MediaUtils.getPlayerStateText(app, true, 7));
    }
}
