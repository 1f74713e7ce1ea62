/*
 * Converts lead arrays to and from a Base64 text form. Encoding writes the rows one after another
 * as little-endian 16-bit values, XORs each byte with 0xAC in encryptOp3, and Base64-encodes the
 * result. Decoding runs the same steps in reverse; XOR with a fixed byte undoes itself, so
 * encryptOp3 serves both directions. Both organiseLeadsData overloads return null on null input or
 * on any caught exception, and decoding needs the lead count from the caller.
 */
package com.cysaria.health.ecgcollector.utils.data;

import android.util.Base64;

public class WaveEncodeUtil {

    public static byte[] encryptOp3(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] data;
        data = new byte[bytes.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (bytes[i] ^ 0xAC);
        }
        return data;
    }

    /**
     * short[][] data to byte[]
     */
    private byte[] getNativeWaveformData(short[][] leads) {
        if (leads == null) {
            return null;
        }

        // The buffer size comes from row 0, so every row is expected to have that length; for
        // example, 12 rows of 500 samples take 12000 bytes.
        byte[] data = new byte[leads.length * leads[0].length * 2];

        int index = 0;
        for (int i = 0; i < leads.length; i++) {
            short[] lead = leads[i];
            for (int j = 0; j < lead.length; j++) {
                byte[] value = getBytes(lead[j]);
                for (int k = 0; k < value.length; k++) {
                    data[index] = value[k];
                    index++;
                }
            }
        }

        return data;
    }

    private byte[] getBytes(short value) {
        byte[] data = new byte[2];

        // Low byte first, so -2 becomes {0xFE, 0xFF}.
        data[0] = (byte) (value & 0xFF);
        data[1] = (byte) ((value >> 8) & 0xFF);
        return data;
    }

    /**
     * byte[] data to short[][] leads
     */
    private short[][] getWaveformLeads(byte[] data, int leadCount) {
        if (data == null) {
            return null;
        }
        short[][] result;

        short[] dataShort = bytes2Shorts(data);

        // Each row gets dataShort.length / leadCount values and any remainder is dropped. A
        // leadCount of 0 throws, which the caller turns into null.
        result = new short[leadCount][dataShort.length / leadCount];
        int index = 0;
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < result[0].length; j++) {
                result[i][j] = dataShort[index];
                index++;
            }
        }
        return result;
    }

    public short[] bytes2Shorts(byte[] buf) {
        // An odd trailing byte is ignored.
        short[] shorts = new short[buf.length / 2];
        byte[] b = new byte[2];
        for (int i = 0; i < shorts.length; i++) {
            b[0] = buf[i * 2];
            b[1] = buf[i * 2 + 1];
            shorts[i] = getShort(b);
        }

        return shorts;
    }

    private short getShort(byte[] bytes) {
        short result = 0;
        if (bytes.length == 2) {
            // Only the high byte keeps its sign, so {0x34, 0x12} gives 0x1234 and {0xFE, 0xFF}
            // gives -2.
            result = (short) ((bytes[1] << 8) | (bytes[0] & 0xFF));
        }
        return result;
    }

    /**
     * short[][]  to base64 String
     */
    public String organiseLeadsData(short[][] waveDatas) {
        try {
            byte[] data = getNativeWaveformData(waveDatas);
            if (data != null) {
                byte[] encode = encryptOp3(data);
                return Base64.encodeToString(encode, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decode to leads info.
     */
    public short[][] organiseLeadsData(String encodeStr, int leadCount) {
        if (encodeStr != null) {
            try {
                byte[] decode = Base64.decode(encodeStr, Base64.DEFAULT);

                decode = encryptOp3(decode);

                return getWaveformLeads(decode, leadCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
