/*
 * Operations DualPartitionEventsHandler calls on an A/B installer, implemented by a system-service
 * installer and a simulated one.
 */
package com.renbevex.client.dualpart;

import android.content.Context;

public interface DualPartInstallerInt {
    void install(Context ctx, String filePath, int insPhase);
    void getInstallStatus();
    void cancel();
    int getActivePartition();
    int validatePartition(int installedPartition, int insPhase);
}
