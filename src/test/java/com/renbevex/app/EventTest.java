/*
 * Checks Event's byte form and variable lookups. An event holding an int, a long, a UTF-8 string
 * and a null string goes through toByteArray() and comes back through the byte-array constructor
 * with names, values and order intact. A variable that is missing reads as 0 from getVarValue and
 * as null from the other getters. A truncated byte array must make the constructor throw
 * IOException.
 */
package com.renbevex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class EventTest {

    @Test
    public void everyVariableSurvivesToByteArrayAndBack() throws Exception {
        // 5_000_000_000 is beyond the Int range, so the long must survive in full, and the ä makes
        // the string non-ASCII, so the check below proves it is stored as UTF-8.
        Event sent = new Event("D2B_SCOMO_SCOUT_RESULT")
                .addVar(new EventVar("DMA_VAR_SCOMO_SCOUT_COMP_RESULT", -7))
                .addVar(new EventVar("DMA_VAR_CORRELATOR", 5_000_000_000L))
                .addVar(new EventVar("DMA_VAR_SCOMO_DC_ID", "RB_AUTO;;ä;;ecu_100"))
                .addVar(new EventVar("DMA_VAR_DEV_ID", (String) null));

        Event got = new Event(sent.toByteArray());

        assertEquals("D2B_SCOMO_SCOUT_RESULT", got.getName());
        assertEquals(4, got.getVars().size());
        assertEquals(-7, got.getVarValue("DMA_VAR_SCOMO_SCOUT_COMP_RESULT"));
        assertEquals(5_000_000_000L, got.getVar("DMA_VAR_CORRELATOR").get());
        assertArrayEquals("RB_AUTO;;ä;;ecu_100".getBytes(StandardCharsets.UTF_8), got.getVarStrValue("DMA_VAR_SCOMO_DC_ID"));
        assertNull(got.getVarStrValue("DMA_VAR_DEV_ID"));
        // The null-string variable keeps both its name and its place as the fourth of four.
        assertEquals("DMA_VAR_DEV_ID", got.getVars().get(3).getName());
    }

    @Test
    public void aMissingVariableReadsAsZeroOrNull() {
        Event ev = new Event("B2D_SCOMO_REBOOT_CONFIRM_REQUEST");
        assertEquals(0, ev.getVarValue("DMA_VAR_IS_DUAL_PART_RECOVERY"));
        assertNull(ev.getVarStrValue("DMA_VAR_OTA_ZIP_FILE_PATH"));
        assertNull(ev.getVar("DMA_VAR_CORRELATOR"));
    }

    @Test(expected = java.io.IOException.class)
    public void truncatedBytesAreRejected() throws Exception {
        byte[] bytes = new Event("B2D_X").addVar(new EventVar("V", "abc")).toByteArray();
        // Removing the last two bytes must make the constructor fail instead of returning a
        // partial event.
        new Event(java.util.Arrays.copyOf(bytes, bytes.length - 2));
    }
}
