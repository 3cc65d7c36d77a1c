/*
 * Checks the clock-text helpers in mUtils and what DownloadSoundTask reports when its URL cannot
 * be fetched. The failed download must call only processStart and leave the files directory empty.
 */
package com.obravio.HezaroYekShab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obravio.HezaroYekShab.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the lists, the player's time label and the downloads.
 */
public class mUtilsTest extends AppTestBase {

    @Test
    public void durationsAndPositionsAreShownAsClockTimes() {
        // toMinute takes seconds: 754 s gives 12:34.
        assertEquals("12:34", mUtils.toMinute(754));
        // Milliseconds are truncated, so 999 ms still shows 00:00.
        assertEquals("00:00", mUtils.milliSecondsToTimer(999));
        assertEquals("01:15", mUtils.milliSecondsToTimer(75_500));
        // 3,725,000 ms is 1 h 2 min 5 s. Hours get a leading field that is not padded, while
        // minutes and seconds stay two digits.
        assertEquals("1:02:05", mUtils.milliSecondsToTimer(3_725_000));
    }

    @Test
    public void aFailedDownloadSavesNothingAndNeverFinishes() {
        List<String> events = new ArrayList<>();
        new DownloadSoundTask(new DownloadSoundTask.AsyncDLResponse() {
            @Override
            public void processFinish() {
                events.add("finish");
            }

            @Override
            public void processLoading(int percent) {
                events.add("loading");
            }

            @Override
            public void processStart() {
                events.add("start");
            }
        }, app).execute(List.of("http://files.example/missing.wav", "missing.wav"));
        waitFor(() -> events.contains("start"));
        idle(2000);

        // Neither progress nor finish is reported when the fetch fails.
        assertEquals(List.of("start"), events);
        assertFalse(mUtils.isFileExist("missing.wav", app));
        // No partial file is left behind.
        assertTrue(app.getFilesDir().list().length == 0);
    }
}
