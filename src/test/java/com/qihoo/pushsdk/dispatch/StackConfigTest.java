/*
 * Writes a StackConfig into a Parcel and reads it back through CREATOR, checking that the copy is
 * a new object with the same values.
 */
package com.qihoo.pushsdk.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackConfigTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        StackConfig config = StackConfig.getInstance();
        config.setAppId("app-1");
        config.setWapRemoteCheckTimeOut(42L);
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        StackConfig copy = StackConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNotSame(config, copy);
        // Comparing toString output also covers fields that are not asserted one by one, as far as
        // toString includes them.
        assertEquals(config.toString(), copy.toString());
        assertEquals("app-1", copy.getAppId());
        assertEquals(42L, copy.getWapRemoteCheckTimeOut());
    }
}
