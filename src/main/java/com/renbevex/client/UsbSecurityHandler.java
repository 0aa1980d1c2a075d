/*
 * Carries out USB secure and unsecure requests that arrive as events and reports each outcome
 * back. genericHandler picks the operation from the event name, decodes the file path variable,
 * passes both to UsbSecurity.handleUsbSecurity, and sends a D2B_USB_SECURITY_RES event through
 * ClientService. Events with any other name are ignored. The context given to the constructor must
 * be a ClientService, because genericHandler casts it.
 */
package com.renbevex.client;

import android.content.Context;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;

import java.nio.charset.StandardCharsets;

public class  UsbSecurityHandler extends EventHandler {

    UsbSecurityHandler(Context context) {
        super(context);
    }

    private static final String LOG_TAG = "UsbSecurityHandler";

    static final String B2D_USB_SECURITY_SECURE = "B2D_USB_SECURITY_SECURE";

    static final String B2D_USB_SECURITY_UNSECURE = "B2D_USB_SECURITY_UNSECURE";

    private static final String D2B_USB_SECURITY_RES = "D2B_USB_SECURITY_RES";

    private static final String VAR_RESPONSE_RESULT = "VAR_RESPONSE_RESULT";

    private static final String VAR_FILE_PATH = "VAR_FILE_PATH";

    private static final int SUCCESS = 0;

    private static final int FAIL = 1;

    @Override
    protected void genericHandler(Event event) {
        ClientService clientService = (ClientService)this.ctx;

        if (event.getName().equals(B2D_USB_SECURITY_SECURE)
                || event.getName().equals(B2D_USB_SECURITY_UNSECURE)) {
            // Secure is the default, replaced only when the name is the unsecure one.
            UsbSecurity.E_USB_SECURITY_OPERATION operation = UsbSecurity.E_USB_SECURITY_OPERATION.USB_OPERATION_Secure;
            if (event.getName().equals(B2D_USB_SECURITY_UNSECURE)) {
                operation = UsbSecurity.E_USB_SECURITY_OPERATION.USB_OPERATION_UnSecure;
            }

            int result = UsbSecurity.handleUsbSecurity(getVarFilePath(event), operation);
            // Only a success or failure result is reported back
            if ((SUCCESS == result) || (FAIL == result)) {
                clientService.sendEvent(createUsbSecurityResEvent(result));
            }
        }
    }

    private Event createUsbSecurityResEvent(int response) {
        Event resEvent = new Event(D2B_USB_SECURITY_RES);
        // The raw result code goes out as the single response variable, so the receiver sees 0 for
        // success and 1 for failure.
        resEvent.addVar(new EventVar(VAR_RESPONSE_RESULT, response));
        return resEvent;
    }

    private String getVarFilePath(Event event) {
        // The path is stored as bytes in the event and decoded here as UTF-8.
        return new String(event.getVarStrValue(VAR_FILE_PATH), StandardCharsets.UTF_8);
    }
}
