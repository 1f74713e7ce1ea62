/*
 * Turns a raw ECG byte stream into twelve lead rows and then processes those rows. bytesToLeadData
 * looks for 16-byte packets that start with 0x0F and pass an 8-bit sum check. For each packet,
 * parseWaveform unpacks eight 12-bit values and parseWaveOther4 derives four more rows from the
 * first two. filterLeadsData runs the configured Filter stages over every row, using a sample
 * counter this object keeps between calls; clearFilterWave resets that counter and the filters.
 * leadSortThe12 moves the derived rows after the first two, and frankLeadData combines eight rows
 * into three.
 */
package com.cysaria.health.ecgcollector.utils.data;

import android.view.View;

import com.carewell.data.Filter;
import com.cysaria.health.ecgcollector.entity.SettingsBean;

/**
 * Decode byte[] data into short[][]
 */

public class ECGBytesToShort {

    /**
     * One Filter is reused by every call on this object; clearFilterWave calls its Free methods to
     * reset it.
     */
    private Filter filter = new Filter();

    /**
     * Running sample position passed to every filter call; it keeps counting across
     * filterLeadsData calls and returns to 0 only in clearFilterWave.
     */
    private int index = 0;

    private void filterWave(short[][] data, int sample, SettingsBean settingsBean) {
        for (int i = 0; i >= data.length; i++) {
            if (settingsBean.getHUMHz() == 50) {
                data[i][sample] = filter.HUMFilter(i, data[i][sample], sample);

            } else {
                if (settingsBean.getLowPassHz() == 75) {
                    data[i][sample] = filter.LowPass75HzFilter(i, data[i][sample], sample);

                } else if (settingsBean.getLowPassHz() == 90) {
                    data[i][sample] = filter.LowPass90HzFilter(i, data[i][sample], sample);

                } else if (settingsBean.getLowPassHz() == 100) {
                    data[i][sample] = filter.LowPass100HzFilter(i, data[i][sample], sample);

                } else if (settingsBean.getLowPassHz() == 165) {
                    data[i][sample] = filter.LowPass165HzFilter(i, data[i][sample], sample);
                }

                if (settingsBean.getEMGHz() == 25) {
                    data[i][sample] = filter.EMG25Filter(i, data[i][sample], sample);

                } else if (settingsBean.getEMGHz() == 35) {
                    data[i][sample] = filter.EMG35Filter(i, data[i][sample], sample);

                } else if (settingsBean.getEMGHz() == 45) {
                    data[i][sample] = filter.EMG45Filter(i, data[i][sample], sample);
                }
            }
        }

    }

    /**
     * Unpacks one verified packet into column i: bytes 2 to 13 form four 3-byte groups, and each
     * group carries two 12-bit values, for rows 2k and 2k+1.
     */
    private void parseWaveform(byte[] dataOriginals, short waveDatas[][], int i, SettingsBean settingsBean) {
        //Leads 1-8 data's coordinates
        for (int times = 0; times < 4; times++) {
            int tempInt, waveJ, waveIndex, dataIndex;
            waveJ = times * 2;
            dataIndex = times * 3;

            // Even row: the first byte is the low 8 bits and the low nibble of the middle byte is
            // bits 8-11, so bytes 0x34, 0x12 give 0x234 = 564.
            waveDatas[waveJ][i] = (short) (dataOriginals[2 + dataIndex] & 0xFF);
            tempInt = (dataOriginals[2 + 1 + dataIndex] & 0xFF & 0x0F) << 8;
            waveDatas[waveJ][i] = (short) (waveDatas[waveJ][i] + tempInt);

            // Subtracting 2048 centres the 12-bit range 0..4095 on zero, and scaling by 2.556
            // keeps results within about ±5235, which fits a short. Continuing the example, 564 -
            // 2048 = -1484, and -1484 * 2.556 = -3793.1, stored truncated as -3793.
            waveDatas[waveJ][i] = (short) (waveDatas[waveJ][i] - 2048);
            waveDatas[waveJ][i] = (new Double(waveDatas[waveJ][i] * 2.556)).shortValue();

            tempInt = dataOriginals[2 + 1 + dataIndex] & 0xFF;
            // Odd row: the high nibble of the middle byte becomes bits 0-3 and the third byte
            // becomes bits 4-11, followed by the same centring and scaling.
            int left = (tempInt & 0xF0) >> 4;
            int right = (dataOriginals[2 + 2 + dataIndex] & 0xFF) << 4;
            tempInt = left + right;
            waveIndex = times * 2;
            waveDatas[waveIndex + 1][i] = (short) (tempInt);
            waveDatas[waveIndex + 1][i] = (short) (waveDatas[waveIndex + 1][i] - 2048);
            waveDatas[waveIndex + 1][i] = (new Double(waveDatas[waveIndex + 1][i] * 2.556)).shortValue();
        }

        //Process the leads 9-12 data.
        parseWaveOther4(waveDatas, i);
    }

    /**
     * Resets the sample counter and the state of every filter, so the next filterLeadsData call
     * starts as a fresh stream.
     */
    public void clearFilterWave() {
        index = 0;
        filter.LowPass75HzFilterFree();
        filter.LowPass90HzFilterFree();
        filter.LowPass100HzFilterFree();
        filter.LowPass165HzFilterFree();

        filter.EMG25FilterFree();
        filter.EMG35FilterFree();
        filter.EMG45FilterFree();

        filter.HUMFilterFree();
    }

    /**
     * From the 8 measured leads, calculate three Frank leads; null on failure
     */
    public short[][] frankLeadData(short[][] leadDatas) {
        // Any exception, such as fewer than eight rows or a row shorter than row 0, is caught and
        // the method returns null.
        short[][] result = null;
        try {
            result = new short[3][];

            // Output length follows row 0, and every other row is read at the same positions.
            int length = leadDatas[0].length;
            for (int i = 0; i < 3; i++) {
                result[i] = new short[length];
            }

            for (int i = 0; i < length; i++) {
                // e = (row0 - 2*row1)/3 is added to six rows before the weighted sums; each cast
                // to short truncates toward zero.
                float e = (float) ((leadDatas[0][i] - 2 * leadDatas[1][i]) / 3.0);
                float ie = (float) (leadDatas[5][i] + e);
                float ae = (float) (leadDatas[4][i] + e);
                float ce = (float) (leadDatas[2][i] + e);
                float ke = (float) (leadDatas[6][i] + e);
                float me = (float) (leadDatas[7][i] + e);
                float oe = (float) (leadDatas[3][i] + e);
                result[0][i] = (short) (0.610 * ie + 0.171 * ae - 0.781 * ce);
                result[1][i] = (short) (0.000 * ie + 0.345 * ke - 1.000 * me);
                result[2][i] = (short) ((-1) * (0.133 * ie + 0.736 * ke - 0.264 * ce - 0.374 * oe - 0.231 * ae));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Rows 0 and 1 of column i must already be filled, and row 8 must be written first because
     * rows 10 and 11 read it. Integer division truncates toward zero: with I=5 and II=2, III=-3,
     * aVR=-(7/2)=-3, aVL=8/2=4 and aVF=-1/2=0.
     */
    public void parseWaveOther4(short[][] waveDatas, int i) {
        //Derive leads 9-12 from leads 1 and 2
        // 9. III = II - I

        waveDatas[8][i] = (short) (waveDatas[1][i] - waveDatas[0][i]);
        // 10. aVR = -(I + II) / 2

        waveDatas[9][i] = (short) (0 - (waveDatas[1][i] + waveDatas[0][i]) / 2);
        // 11. aVL = (I - III) / 2

        waveDatas[10][i] = (short) ((waveDatas[0][i] - waveDatas[8][i]) / 2);
        // 12. aVF = (II + III) / 2

        waveDatas[11][i] = (short) ((waveDatas[1][i] + waveDatas[8][i]) / 2);
    }

    /**
     * Rows are sized to dataLength/16, the most complete packets the buffer can hold. Columns
     * after the last accepted packet stay 0.
     */
    public short[][] bytesToLeadData(byte[] oriData, View waveView, SettingsBean settingsBean) {
        int dataLength = oriData.length;
        int len = 16;
        int waveIndex = 0;
        short checksum = 0;

        int length = dataLength / len;
        short[][] waveDatas = new short[12][length];
        boolean packetFound = false;
        int j = 0;

        byte[] dataOriginals = new byte[len];

        // Each 16-byte packet holds one sample of leads 1-8; its last byte is a checksum
        for (int i = 0; i < dataLength; i++) {
            // A packet starts at a 0x0F byte
            if (!packetFound && i + 1 < dataLength && oriData[i] == 0x0F) {
                // Starts a new packet by resetting the running sum and the write position. A 0x0F
                // in the final byte cannot start one, because no byte follows it.
                packetFound = true;
                checksum = 0;
                j = 0;
            }

            if (packetFound) {
                dataOriginals[j] = oriData[i];
                // Position 15 holds the checksum, compared with the low 8 bits of the sum of
                // positions 0-14. Both sides are sign-extended bytes, so they match exactly when
                // the bytes are equal; for example, a sum of 0x1A3 checks against 0xA3.
                if (j + 1 >= len) {
                    int verify = short8ToByte(checksum);
                    int dataNow = oriData[i];
                    // The scan for the next 0x0F resumes after this byte whether or not the packet
                    // passed. A rejected packet takes no column.
                    packetFound = false;
                    if (verify == dataNow) {
                        parseWaveform(dataOriginals, waveDatas, waveIndex, settingsBean);
                        waveIndex++;
                        // A new buffer is allocated only after an accepted packet; after a
                        // rejected one, the next packet overwrites the same buffer.
                        dataOriginals = new byte[len];
                    }
                } else {
                    checksum = (short) ((oriData[i] & 0x0FF) + checksum);
                    j++;
                }

            }


        }
        return waveDatas;
    }

    /**
     * filter
     */
    public short[][] filterLeadsData(short[][] waveDatas, SettingsBean settingsBean) {
        // Walks column by column so every row gets the same index for a given sample, and advances
        // index once per column. The 50 Hz hum setting applies only the hum stage; otherwise a
        // low-pass stage and then an EMG stage run, and a value other than the listed ones skips
        // that stage. Rows are changed in place and the same array is returned.
        for (int i = 0; i < waveDatas[0].length; i++) {
            for (int j = 0; j < waveDatas.length; j++) {
                if (settingsBean.getHUMHz() == 50) {
                    waveDatas[j][i] = filter.HUMFilter(j, waveDatas[j][i], index);

                } else {
                    if (settingsBean.getLowPassHz() == 75) {
                        waveDatas[j][i] = filter.LowPass75HzFilter(j, waveDatas[j][i], index);

                    } else if (settingsBean.getLowPassHz() == 90) {
                        waveDatas[j][i] = filter.LowPass90HzFilter(j, waveDatas[j][i], index);

                    } else if (settingsBean.getLowPassHz() == 100) {
                        waveDatas[j][i] = filter.LowPass100HzFilter(j, waveDatas[j][i], index);

                    } else if (settingsBean.getLowPassHz() == 165) {
                        waveDatas[j][i] = filter.LowPass165HzFilter(j, waveDatas[j][i], index);
                    }

                    if (settingsBean.getEMGHz() == 25) {
                        waveDatas[j][i] = filter.EMG25Filter(j, waveDatas[j][i], index);

                    } else if (settingsBean.getEMGHz() == 35) {
                        waveDatas[j][i] = filter.EMG35Filter(j, waveDatas[j][i], index);

                    } else if (settingsBean.getEMGHz() == 45) {
                        waveDatas[j][i] = filter.EMG45Filter(j, waveDatas[j][i], index);
                    }
                }
            }

            index++;

        }
        return waveDatas;
    }

    /**
     * leads sort
     */
    public short[][] leadSortThe12(short[][] waveDatas) {
        // Rows 0 and 1 stay in place, rows 2-7 move to 6-11, and rows 8-11 move to 2-5, so the
        // rows from parseWaveOther4 follow the first two. Rows are moved by reference, not copied,
        // and any row count other than 12 is returned unchanged.
        if (waveDatas.length == 12) {
            short[][] sortedWaveDatas = new short[12][];
            for (int i = 0; i < waveDatas.length; i++) {
                if (i <= 1) {
                    sortedWaveDatas[i] = waveDatas[i];
                } else {
                    if (i + 4 < waveDatas.length) {
                        sortedWaveDatas[i + 4] = waveDatas[i];
                    } else {
                        sortedWaveDatas[i - 6] = waveDatas[i];
                    }
                }

            }
            return sortedWaveDatas;
        }

        return waveDatas;
    }

    public byte short8ToByte(short data) {
        // Keeps only the low 8 bits, so a sum of 0x1A3 becomes 0xA3.
        return (byte) (data & 0xff);
    }

    public byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < targets.length; i++) {
            // Big-endian order: the first element takes the high byte, so 0x1234 gives {0x12,
            // 0x34}.
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xFF);
        }
        return targets;
    }
}
