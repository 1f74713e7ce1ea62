/*
 * Stand-in for com.ftdi.j2xx.D2xxManager, FTDI's D2xx Java driver for Android (not served by any
 * registry). Own code written from the callers (CollectionECGDataActivity, DeviceDectectFragment).
 *
 * The USB ECG collector is a device, so this driver "sees" one recorded device instead of the USB
 * bus: the file named by the system property "ftdi.d2xx.recording", or else
 * stubs/data/ecg-device-recording.bin relative to the working directory. The device is attached
 * while that file exists. It reports VID 0x0403 / PID 0xADA1; the driver knows no pair by itself,
 * so it is only listed after setVIDPID(0x0403, 0xADA1).
 * FT_Device plays the file back as the device would send it.
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class D2xxManager {

    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_PARITY_NONE = 0;
    public static final short FT_FLOW_NONE = 0;
    public static final byte FT_BITMODE_RESET = 0;
    public static final byte FT_PURGE_RX = 1;
    public static final byte FT_PURGE_TX = 2;

    /** System property naming the recorded device stream. */
    private static final String RECORDING_PROPERTY = "ftdi.d2xx.recording";
    private static final String DEFAULT_RECORDING = "stubs/data/ecg-device-recording.bin";

    /** The recorded device's ids. */
    private static final int DEVICE_VID = 0x0403;
    private static final int DEVICE_PID = 0xADA1;

    private static D2xxManager sInstance;

    /** VID/PID pairs the driver accepts, as given to setVIDPID. */
    private final List<int[]> mSupportedIds = new ArrayList<>();
    /** The devices found by the last createDeviceInfoList. */
    private final List<File> mDeviceList = new ArrayList<>();
    private final List<FT_Device> mOpenDevices = new ArrayList<>();

    public static class D2xxException extends IOException {
        public D2xxException(String message) {
            super(message);
        }
    }

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (sInstance == null) {
            sInstance = new D2xxManager();
        }
        return sInstance;
    }

    public synchronized boolean setVIDPID(int vendorId, int productId) {
        if (!isSupported(vendorId, productId)) {
            mSupportedIds.add(new int[]{vendorId, productId});
        }
        return true;
    }

    /** Scans for attached devices and rebuilds the device list; returns how many there are. */
    public synchronized int createDeviceInfoList(Context context) {
        mDeviceList.clear();
        File recording = recordingFile();
        if (recording.isFile() && isSupported(DEVICE_VID, DEVICE_PID)) {
            mDeviceList.add(recording.getAbsoluteFile());
        }
        return mDeviceList.size();
    }

    /**
     * Opens the device at index of the last scan; null if there is none, it is open already or
     * it can't be read.
     */
    public synchronized FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= mDeviceList.size()) {
            return null;
        }
        File recording = mDeviceList.get(index);
        for (FT_Device device : mOpenDevices) {
            if (device.getSource().equals(recording)) {
                return null;
            }
        }
        try {
            FT_Device device = new FT_Device(this, recording);
            mOpenDevices.add(device);
            return device;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    synchronized void onClosed(FT_Device device) {
        mOpenDevices.remove(device);
    }

    private boolean isSupported(int vendorId, int productId) {
        for (int[] ids : mSupportedIds) {
            if (ids[0] == vendorId && ids[1] == productId) {
                return true;
            }
        }
        return false;
    }

    private static File recordingFile() {
        String path = System.getProperty(RECORDING_PROPERTY);
        return new File(path != null && !path.isEmpty() ? path : DEFAULT_RECORDING);
    }
}
