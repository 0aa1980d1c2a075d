package com.renbevex.client.dualpart;

import android.content.Context;
import android.util.Log;

import com.renbevex.dualpart.service.lib.DualPartManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DualPartInstallerImpl implements DualPartInstallerInt {

    private static final String LOG_TAG = "DualPartInstallerImpl";

    /**
     * Holds the three values applyPayload needs; built only by parsePayload, after the archive is
     * closed.
     */
    private class UpdatePackageInfo {
        private long payloadSize;
        private long payloadOffset;
        private ArrayList<String> headerKeyValuePairs;

        private UpdatePackageInfo(long payloadSize, long payloadOffset, ArrayList<String> headerKeyValuePairs) {
            this.payloadSize = payloadSize;
            this.payloadOffset = payloadOffset;
            this.headerKeyValuePairs = headerKeyValuePairs;
        }

        @Override
        public String toString() {
            return "UpdatePackageInfo{" +
                    ", payloadSize=" + payloadSize +
                    ", payloadOffset=" + payloadOffset +
                    ", headerKeyValuePairs=" + headerKeyValuePairs +
                    '}';
        }
    }

    private static final String PAYLOAD_FILE               = "payload.bin";
    private static final String PAYLOAD_PROPERTIES         = "payload_properties.txt";

    /**
     * Returns the byte offset of payload.bin's data within the archive, or 0 when no such entry
     * exists. It walks entries in the order ZipFile.entries yields them. For each it adds the
     * 30-byte local header (LOCHDR) plus the name and extra lengths, and for every entry before
     * payload.bin it also adds the stored data size. Example: a.txt (name 5, extra 0, compressed
     * 100) gives 30+5+100 = 135, then payload.bin (name 11, extra 0) adds 41, so the result is
     * 176.
     */
    private long getPayloadOffset(ZipFile zipFile) {
        // Walk the entries until be found "payload" file, along the all previous file total sizes.
        // Those sizes counted with fixed location of Size start and the variable name length, and extra field length.
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        long payloadOffset = 0;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            int fileHeaderLength     = ZipFile.LOCHDR;
            int payloadNameLength    = entry.getName().length();
            int payloadExtraDataLength =
                    entry.getExtra() == null ? 0 : entry.getExtra().length;
            long fileHeaderSize = fileHeaderLength + payloadNameLength + payloadExtraDataLength;

            payloadOffset += fileHeaderSize;
            Log.d(LOG_TAG, "entry: " + entry.getName() + "\n" +
                    "name length: " + payloadNameLength + "\n" +
                    "extra data length: " + payloadExtraDataLength + "\n" +
                    "entry size: " + entry.getSize() + "\n");
            // the payload data starts right after its local file header
            if (entry.getName().equals(PAYLOAD_FILE)) {
                // Breaking here leaves the offset just past the payload's local header, where its
                // data starts; this happens before the not-found check below, so it also works
                // when payload.bin is the last entry.
                break;
            } else {
                // size of the entry data as stored in the zip, compressed or not
                payloadOffset += entry.getCompressedSize();
            }
            // Reached only for entries other than payload.bin, so running out of entries here
            // means it was never found; an archive with no entries skips the loop and also yields
            // 0.
            if (!entries.hasMoreElements())
                payloadOffset = 0; // file not found
        }

        if (payloadOffset == 0) Log.d(LOG_TAG, "metadata file not found");

        return payloadOffset;
    }

    //////////////////////////////////////////////////////////
    // Count only the "Size"
    //  *** N Bytes ***
    // [ 0x04034b50 ]  Local file header signature
    // [ 0x14 ]        Version needed to extract (minimum)
    // [ 0x00 ]	    General purpose bit flag
    // [ 0x08 ]	    Compression method
    // [ 0x6f6c ]	    File last modification time
    // [ 0x4dd4 ]	    File last modification date
    // [ 0x451653cb ]  CRC-32 of uncompressed data
    // [ [ 0x0000001f]  Size of the compressed data
    // [ 0x00000017 ]  Size of the uncompressed data
    // [ 0x0009 ]	    File name length
    // [ 0x001e ]	    Extra field length
    // [ LENGTH ]	    File name
    // [ LENGTH ]	    Extra field (could be < length/extra)
    //////////////////////////////////////////////////////////
    private long getPayloadSize(ZipFile zipFile) {

        // Returns 0 when payload.bin is absent; ZipEntry.getSize gives -1 when the size is not
        // known.
        ZipEntry entry = zipFile.getEntry(PAYLOAD_FILE);
        if (null == entry) return 0;

        // uncompressed size of the entry data
        return entry.getSize();
    }

    /**
     * Returns each line of payload_properties.txt, decoded as UTF-8, as one list element in file
     * order. The list is empty when the entry is absent, and after an IOException it holds the
     * lines read before it.
     */
    private ArrayList<String> getHeaderKeyValuePairs(ZipFile zipFile) {

        ArrayList<String> pairsList = new ArrayList<String>();

        try {

            ZipEntry entry = zipFile.getEntry(PAYLOAD_PROPERTIES);
            if (null == entry) return pairsList;

            InputStream instream = zipFile.getInputStream(entry);

            BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                pairsList.add(line);
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return pairsList;
    }

    /**
     * Failure to open the archive throws to the caller; the three readers share the one open
     * ZipFile, so it is closed only after the last of them.
     */
    private UpdatePackageInfo parsePayload(String filePath) throws IOException {
        ZipFile zipFile          = new ZipFile(filePath);
        long    payloadSize      = 0;
        long    payloadOffset    = 0;

        payloadSize     = getPayloadSize(zipFile);
        payloadOffset   = getPayloadOffset(zipFile);
        ArrayList<String> headerKeyValuePairs = getHeaderKeyValuePairs(zipFile);
        zipFile.close();

        UpdatePackageInfo info = new UpdatePackageInfo(payloadSize, payloadOffset, headerKeyValuePairs);

        Log.d(LOG_TAG, "parsePayload: " + info.toString());

        return info;
    }

    /**
     * Starts the update only when both the DualPartManager instance and the package details were
     * obtained; a failure in either is only printed, so the caller gets no sign that nothing was
     * applied.
     */
    @Override
    public void install(Context ctx, String filePath, int insPhase) {

        UpdatePackageInfo info = null;
        DualPartManager dualPartManager = null;

        try {
            dualPartManager = DualPartManager.getInstance();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        try {
            info = parsePayload(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dualPartManager != null && info != null) {
            dualPartManager.applyPayload("file://" + filePath, info.payloadOffset, info.payloadSize, info.headerKeyValuePairs);
        }
    }

    @Override
    public void getInstallStatus() {

    }

    @Override
    public void cancel() {
        Log.d(LOG_TAG, "Canceling installation and notification service");
        try {
            DualPartManager dualPartManager = DualPartManager.getInstance();
            dualPartManager.cancel();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the DualPartManager instance cannot be obtained.
     */
    @Override
    public int getActivePartition() {
        int partition = 0;
        try {
            DualPartManager dualPartManager = DualPartManager.getInstance();
            partition = dualPartManager.getCurrentSlot();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return partition;
    }

    /**
     * Returns 1 when the current slot could not be read (newPartition stays -1) or still equals
     * installedPartition, and 0 when it differs: installed 0 with current slot 1 gives 0.
     * DualPartitionEventsHandler treats any non-zero result as a failed swap.
     */
    @Override
    public int validatePartition(int installedPartition, int insPhase) {

        int newPartition = -1;
        try {
            Log.d(LOG_TAG, " validatePartition");
            DualPartManager dualPartManager = DualPartManager.getInstance();
            newPartition = dualPartManager.getCurrentSlot();
            Log.d(LOG_TAG, " original install partition is: " + installedPartition +
                    " new partition is:" + newPartition);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }



        if (newPartition == -1 || installedPartition == newPartition)
            return 1;
        return 0;
    }
}
