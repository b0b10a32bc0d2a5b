/*
 * Pins down how scanned URLs are judged and split. A URL is accepted only with the expected host,
 * under either http or https, and with a target parameter of qucmsec. Query parameters are split
 * on & and = with no percent-decoding.
 */
package com.qihoo360.accounts.ui.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrcodeScanUtilTest {

    @Test
    public void acceptsOnlyTheHomePageHostWithTheTarget() {
        assertTrue(QrcodeScanUtil.isValidateQrcode("https://i.360.cn/qr?target=qucmsec&token=1"));
        assertTrue(QrcodeScanUtil.isValidateQrcode("http://i.360.cn/qr?target=qucmsec"));
        assertFalse(QrcodeScanUtil.isValidateQrcode("https://i.360.cn/qr?token=1"));
        // The host must match exactly; a longer host that only begins with the expected one is
        // refused.
        assertFalse(QrcodeScanUtil.isValidateQrcode("https://i.360.cn.evil.example/qr?target=qucmsec"));
        assertFalse(QrcodeScanUtil.isValidateQrcode("https://other.example/?target=qucmsec"));
        assertFalse(QrcodeScanUtil.isValidateQrcode(""));
    }

    @Test
    public void parsesParametersWithoutDecoding() {
        // a%20b stays encoded, a bare flag maps to the empty string, and for x=1=2 only the text
        // up to the second equals sign is kept, giving 1.
        HashMap<String, String> p = QrcodeScanUtil.parseParameters("https://i.360.cn/qr?target=qucmsec&token=a%20b&flag&x=1=2");
        assertEquals("qucmsec", p.get("target"));
        assertEquals("a%20b", p.get("token"));
        assertEquals("", p.get("flag"));
        assertEquals("1", p.get("x"));
        // A URL with an empty query yields null, not an empty map.
        assertNull(QrcodeScanUtil.parseParameters("https://i.360.cn/qr?"));
    }
}
