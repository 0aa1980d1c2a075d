/*
 * Supplies empty bodies for the start-service and both permission-answer hooks, so they do
 * nothing.
 */
package com.renbevex.client;

public class AdminRequestActivity extends SwmStartupActivityBase {
    @Override
    protected void sendStartServiceEvent() {
    }

    @Override
    protected void userAcceptedPermission() {
    }

    @Override
    protected void userDeclinedPermission() {
    }
}
