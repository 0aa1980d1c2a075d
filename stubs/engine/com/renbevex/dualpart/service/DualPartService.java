/*
 * STAND-IN for the device's A/B (dual-partition) update service: a privileged system service that
 * the device registers with its service manager under IRBDualPartService's class name, where
 * DualPartManager finds it (it is not part of this app). It does the work on this machine:
 *  - applyPayload(url, offset, size, headers) copies `size` bytes at `offset` of the file the
 *    file:// url names, on a thread of its own, into the inactive slot's file (slot_0.img or
 *    slot_1.img in the slot folder); while it copies, getUpdateCompleted() is -1, the status is
 *    DOWNLOADING with the percent copied, then FINALIZING; at the end it reports SUCCESS and
 *    UPDATED_NEED_REBOOT, or an error code (and IDLE) when the payload cannot be read, is shorter
 *    than `size`, or cancel() stopped the copy; resume() goes on with a stopped copy;
 *  - getCurrentSlot() answers the active slot: the number in the folder's "slot" file, 0 without one.
 * Settings (system property, else the same key in ./swm-engine.properties or the file named by
 * -Dswm.engine.config): swm.dualpart.dir (the slot folder; default: the app's files/dualpart),
 * swm.dualpart.rate (bytes written to the slot a second, as a partition's write speed; default: no limit).
 * A host registers it, e.g. under Robolectric: ShadowServiceManager.addBinderService(
 * IRBDualPartService.class.getName(), IRBDualPartService.class, new DualPartService(context)).
 */
package com.renbevex.dualpart.service;

import android.content.Context;
import android.util.Log;

import com.renbevex.dualpart.service.lib.IRBDualPartService;
import com.renbevex.smm.SmmEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class DualPartService extends IRBDualPartService.Stub {

    private static final String TAG = "DualPartService";
    private static final int RUNNING = -1;
    // update_engine's UpdateStatus and ErrorCode values (DualPartUpdateStatusCode, DualPartErrorCode)
    private static final int IDLE = 0, DOWNLOADING = 3, FINALIZING = 5, UPDATED_NEED_REBOOT = 6;
    private static final int SUCCESS = 0, ERROR = 1, DOWNLOAD_TRANSFER_ERROR = 9,
            PAYLOAD_SIZE_MISMATCH_ERROR = 11, USER_CANCELED = 48;

    private final File mDir;
    private final long mRate;
    private String mPath;
    private long mOffset;
    private long mSize;
    private volatile long mDone;
    private volatile int mStatus = IDLE;
    private volatile int mProgress;
    private volatile int mCompleted = ERROR;
    private volatile boolean mCanceled;

    public DualPartService(Context ctx) {
        String dir = SmmEngine.setting("swm.dualpart.dir");
        mDir = dir != null ? new File(dir) : new File(ctx.getFilesDir(), "dualpart");
        mDir.mkdirs();
        String rate = SmmEngine.setting("swm.dualpart.rate");
        mRate = rate != null ? Long.parseLong(rate.trim()) : 0;
    }

    @Override
    public synchronized void applyPayload(String zipFilePath, long offset, long size, List<String> headerKeyValuePairs) {
        Log.d(TAG, "applyPayload " + zipFilePath + " offset=" + offset + " size=" + size + " " + headerKeyValuePairs);
        if (mCompleted == RUNNING) return;
        mPath = zipFilePath.startsWith("file://") ? zipFilePath.substring("file://".length()) : zipFilePath;
        mOffset = offset;
        mSize = size;
        mDone = 0;
        start();
    }

    @Override
    public synchronized void resume() {
        if (mPath != null && mCompleted != RUNNING && mCompleted != SUCCESS) start();
    }

    @Override
    public void cancel() {
        mCanceled = true;
    }

    @Override
    public int getUpdateStatus() {
        return mStatus;
    }

    @Override
    public int getUpdateProgress() {
        return mProgress;
    }

    @Override
    public int getUpdateCompleted() {
        return mCompleted;
    }

    @Override
    public int getCurrentSlot() {
        File slot = new File(mDir, "slot");
        try {
            return slot.isFile() ? Integer.parseInt(new String(Files.readAllBytes(slot.toPath()), StandardCharsets.UTF_8).trim()) : 0;
        } catch (IOException e) {
            Log.e(TAG, "slot " + slot, e);
            return 0;
        }
    }

    private void start() {
        mCanceled = false;
        mCompleted = RUNNING;
        mStatus = DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy();
            }
        }, TAG).start();
    }

    /** Copies the payload into the inactive slot from the byte a stopped copy reached, at most mRate bytes a second. */
    private void copy() {
        File slot = new File(mDir, "slot_" + (1 - getCurrentSlot()) + ".img");
        try (RandomAccessFile in = new RandomAccessFile(mPath, "r"); RandomAccessFile out = new RandomAccessFile(slot, "rw")) {
            if (mSize <= 0 || in.length() < mOffset + mSize) {
                finish(PAYLOAD_SIZE_MISMATCH_ERROR);
                return;
            }
            if (mDone == 0) out.setLength(0);
            byte[] buf = new byte[(int) (mRate > 0 ? Math.min(mRate, 64 * 1024) : 64 * 1024)];
            while (mDone < mSize) {
                if (mCanceled) {
                    finish(USER_CANCELED);
                    return;
                }
                int n = (int) Math.min(buf.length, mSize - mDone);
                in.seek(mOffset + mDone);
                in.readFully(buf, 0, n);
                out.seek(mDone);
                out.write(buf, 0, n);
                mDone += n;
                mProgress = (int) (mDone * 100 / mSize);
                if (mRate > 0) Thread.sleep(n * 1000L / mRate);
            }
            mStatus = FINALIZING;
            out.getFD().sync();
            finish(SUCCESS);
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "copy " + mPath + " to " + slot, e);
            finish(DOWNLOAD_TRANSFER_ERROR);
        }
    }

    private void finish(int code) {
        Log.d(TAG, "update completed: " + code + ", " + mDone + " of " + mSize + " bytes in " + mDir);
        mStatus = code == SUCCESS ? UPDATED_NEED_REBOOT : IDLE;
        mCompleted = code;
    }
}
