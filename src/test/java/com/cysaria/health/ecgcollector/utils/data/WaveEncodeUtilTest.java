/*
 * Checks that twelve leads of three samples, including negative values and Short.MAX_VALUE, come
 * back unchanged after WaveEncodeUtil encodes them to a String and decodes them with a lead count
 * of 12.
 */
package com.cysaria.health.ecgcollector.utils.data;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaveEncodeUtilTest {

    @Test
    public void leadsSurviveEncodeAndDecode() {
        short[][] leads = new short[12][3];
        for (int i = 0; i < 12; i++) {
            leads[i] = new short[]{(short) (i * 100), (short) -i, Short.MAX_VALUE};
        }
        WaveEncodeUtil util = new WaveEncodeUtil();
        String encoded = util.organiseLeadsData(leads);
        assertArrayEquals(leads, util.organiseLeadsData(encoded, 12));
    }
}
