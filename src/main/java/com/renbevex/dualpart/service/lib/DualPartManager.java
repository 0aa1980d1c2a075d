/*
 * Wraps the binder interface of the dual-partition update service, looked up by name in the system
 * service registry, in calls that catch every Exception. Each failure is logged; void calls then
 * do nothing more, and int queries return -1.
 */
package com.renbevex.dualpart.service.lib;

import android.os.ServiceManager;
import android.util.Log;

import java.util.List;

public class DualPartManager {

    private static final String TAG =
            DualPartManager.class.getSimpleName();

    /**
     * The interface's class name is used as the registry name for the lookup.
     */
    private static final String REMOTE_SERVICE_NAME = IRBDualPartService.class.getName();

    private final IRBDualPartService service;

    private static final boolean DEBUG = true;

    /**
     * Each call builds a new manager and repeats the lookup; it throws IllegalStateException when
     * the service is not registered.
     */
    public static DualPartManager getInstance() throws IllegalStateException {
        return new DualPartManager();
    }

    private DualPartManager() {
        String name = REMOTE_SERVICE_NAME;
        if (DEBUG) {
            Log.d(TAG, "Connecting to IRBDualPartService by name [" + name + "]");
        }
        // asInterface returns null for a null binder, which the check below turns into the
        // exception.
        service = IRBDualPartService.Stub.asInterface(ServiceManager.getService(name));
        if (service == null) {
            throw new IllegalStateException("Failed to find IRBDualPartService by name [" + name + "]");
        }
    }

    /**
     * Offset and size are passed through unchanged; a failing call is only logged, so the caller
     * gets no signal that the payload was not applied.
     */
    public void applyPayload(final String zipFilePath, final long offset, final long size, final List<String> headerKeyValuePairs) {
        try {
            service.applyPayload(zipFilePath, offset, size, headerKeyValuePairs);
        } catch (Exception e) {
            Log.e(TAG, "applyPayload", e);
        }
    }

    public void resume() {
        try {
            service.resume();
        } catch (Exception e) {
            Log.e(TAG, "resume", e);
        }
    }

    public void cancel() {
        try {
            service.cancel();
        } catch (Exception e) {
            Log.e(TAG, "cancel", e);
        }
    }

    /**
     * A return of -1 means the call threw; the same holds for the three getters below.
     */
    public int getUpdateStatus() {
        try {
            return service.getUpdateStatus();
        } catch (Exception e) {
            Log.e(TAG, "getUpdateStatus", e);
            return -1;
        }
    }

    public int getUpdateProgress() {
        try {
            return service.getUpdateProgress();
        } catch (Exception e) {
            Log.e(TAG, "getUpdateProgress", e);
            return -1;
        }
    }

    public int getUpdateCompleted() {
        try {
            return service.getUpdateCompleted();
        } catch (Exception e) {
            Log.e(TAG, "getUpdateCompleted", e);
            return -1;
        }
    }

    public int getCurrentSlot() {
        try {
            return service.getCurrentSlot();
        } catch (Exception e) {
            Log.e(TAG, "getCurrentSlot", e);
            return -1;
        }
    }

}
