package com.renbevex.client.ui;

import android.app.NotificationManager;
import android.webkit.WebView;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;

/**
 * HTML5 UI screen: shows the event in a WebView; subclasses react in newEvent. A forced reboot
 * request starts the reboot countdown.
 */
public class Html5Container extends DilActivity {

    private WebView mWebView;

    @Override
    protected void setActiveView(boolean isActive, Event ev) {
        newEvent(ev);
    }

    protected void newEvent(Event event) {
        // The WebView is created on the first event and reused, so each later event replaces the
        // page.
        if (mWebView == null) {
            mWebView = new WebView(this);
            setContentView(mWebView);
        }
        // Escaped so the event's text shows as text and is not read as markup.
        mWebView.loadData(android.text.Html.escapeHtml(event.toString()), "text/html", "UTF-8");
        // The countdown starts only for a reboot confirm request whose
        // DMA_VAR_IS_DUAL_PART_RECOVERY is 0.
        if ("B2D_SCOMO_REBOOT_CONFIRM_REQUEST".equals(event.getName())
                && event.getVarValue("DMA_VAR_IS_DUAL_PART_RECOVERY") == 0) {
            ForceRebootUtil.startCountdownTimer(this);
        }
    }

    /** Takes down the client's notifications for this flow. */
    protected void cancelNotif() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }
}
