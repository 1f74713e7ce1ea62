/*
 * Stand-in for com.ftdi.j2xx.FT_Device, an open device of FTDI's D2xx Java driver for Android
 * (not served by any registry). Own code written from the callers (DeviceDectectFragment).
 *
 * The device is the recorded stream that D2xxManager found: 16-byte packets, 1000 per second
 * (16000 bytes/s, the rate the collector sends). From open() on, bytes "arrive" in real time,
 * paced by the clock; they wait in a receive buffer of RX_BUFFER_SIZE bytes (older bytes are lost
 * when nobody reads, as on the real device), and the stream starts over when the file ends.
 * The line settings (baud rate, data characteristics, flow control, bit mode, latency) are
 * accepted while the device is open; the recording does not depend on them.
 */
package com.ftdi.j2xx;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FT_Device {

    private static final long BYTES_PER_SECOND = 16 * 1000;
    private static final int RX_BUFFER_SIZE = 64 * 1024;

    private final D2xxManager mManager;
    private final File mSource;
    private final byte[] mRecording;
    private final long mStartNanos;
    /** Stream position of the next byte to hand out. */
    private long mConsumed;
    private boolean mOpen;

    FT_Device(D2xxManager manager, File source) throws IOException {
        mManager = manager;
        mSource = source.getAbsoluteFile();
        try (RandomAccessFile file = new RandomAccessFile(mSource, "r")) {
            if (file.length() == 0 || file.length() > Integer.MAX_VALUE) {
                throw new IOException("unusable device recording: " + mSource);
            }
            mRecording = new byte[(int) file.length()];
            file.readFully(mRecording);
        }
        mStartNanos = System.nanoTime();
        mOpen = true;
    }

    File getSource() {
        return mSource;
    }

    public synchronized boolean isOpen() {
        return mOpen;
    }

    public synchronized boolean setBitMode(byte mask, byte bitMode) {
        return mOpen;
    }

    public synchronized boolean setBaudRate(int baudRate) {
        return mOpen;
    }

    public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return mOpen;
    }

    public synchronized boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return mOpen;
    }

    public synchronized boolean setLatencyTimer(byte latency) {
        return mOpen;
    }

    /** FT_PURGE_RX drops the bytes waiting to be read; FT_PURGE_TX has nothing to drop. */
    public synchronized boolean purge(byte flags) {
        if (!mOpen) return false;
        if ((flags & D2xxManager.FT_PURGE_RX) != 0) {
            mConsumed = produced();
        }
        return true;
    }

    /** Bytes waiting to be read, or -1 when the device is closed. */
    public synchronized int getQueueStatus() {
        if (!mOpen) return -1;
        return available();
    }

    /**
     * Waits up to waitMs for length bytes, then copies what has arrived (at most length) into
     * data. Returns the number of bytes read, or -1 when the device is closed.
     */
    public synchronized int read(byte[] data, int length, long waitMs) {
        if (!mOpen) return -1;
        length = Math.min(length, data.length);
        if (length <= 0) return 0;
        long deadline = System.nanoTime() + waitMs * 1000000L;
        while (mOpen && available() < length) {
            long left = deadline - System.nanoTime();
            if (left <= 0) break;
            long needed = (length - available()) * 1000000000L / BYTES_PER_SECOND;
            long sleepNanos = Math.max(1000000L, Math.min(left, needed));
            try {
                wait(sleepNanos / 1000000L, (int) (sleepNanos % 1000000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!mOpen) return -1;
        int count = Math.min(length, available());
        for (int i = 0; i < count; i++) {
            data[i] = mRecording[(int) ((mConsumed + i) % mRecording.length)];
        }
        mConsumed += count;
        return count;
    }

    public void close() {
        synchronized (this) {
            if (!mOpen) return;
            mOpen = false;
            notifyAll();
        }
        mManager.onClosed(this);
    }

    /** Stream position the device has sent up to now. */
    private long produced() {
        return (System.nanoTime() - mStartNanos) * BYTES_PER_SECOND / 1000000000L;
    }

    /** Bytes in the receive buffer; what overflowed it is lost. */
    private int available() {
        long produced = produced();
        if (produced - mConsumed > RX_BUFFER_SIZE) {
            mConsumed = produced - RX_BUFFER_SIZE;
        }
        return (int) (produced - mConsumed);
    }
}
