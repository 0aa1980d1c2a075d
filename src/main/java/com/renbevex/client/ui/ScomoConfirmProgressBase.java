package com.renbevex.client.ui;

import android.content.Context;
import android.text.format.Formatter;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;

import java.nio.charset.StandardCharsets;

/** Base of the SCOMO download/install screens: the package size and the list of updates. */
public abstract class ScomoConfirmProgressBase extends DilActivity {

    /** DMA_VAR_DP_SIZE_MULTI as sent, else DMA_VAR_DP_SIZE (bytes) formatted. */
    protected String getDpSizeText(Event ev) {
        byte[] multi = ev.getVarStrValue("DMA_VAR_DP_SIZE_MULTI");
        // The sent text wins over the byte count and is shown unchanged.
        if (multi != null) {
            return new String(multi, StandardCharsets.UTF_8);
        }
        // For example, 1500000 bytes shows as about 1.5 MB, in the screen's locale.
        return Formatter.formatShortFileSize(this, ev.getVarValue("DMA_VAR_DP_SIZE"));
    }

    /**
     * The updates of the package, one per line: its description when withDescription (the
     * DMA_VAR_FUMO_DP_DESCRIPTION), else its campaign text; "" when the event has none.
     */
    protected String getAppListString(Context ctx, Event ev, boolean withDescription) {
        byte[] list = ev.getVarStrValue(withDescription ? "DMA_VAR_FUMO_DP_DESCRIPTION" : "DMA_VAR_CAMPAIGN_DESCRIPTION");
        // Each ';' starts a new line, so "a;b" becomes "a\nb". A missing variable gives "" and
        // never null.
        return list == null ? "" : new String(list, StandardCharsets.UTF_8).replace(";", "\n");
    }

    /** Ends the screen's stop (subclasses that finish on stop call this in place of super.onStop()). */
    protected void stopActivity() {
        super.onStop();
    }
}
