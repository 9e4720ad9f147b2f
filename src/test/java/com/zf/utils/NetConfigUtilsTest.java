/*
 * Robolectric tests of the static NetConfigUtils. One checks that init with the application sets
 * the init flag and yields three server urls. The other stores values of several types under t_
 * keys and checks which of them each typed getter accepts, and where it falls back to the caller's
 * default.
 */
package com.zf.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NetConfigUtilsTest {

    @Test
    public void initReadsTheServerAddressesFromTheAsset() {
        NetConfigUtils.init(RuntimeEnvironment.getApplication());
        assertTrue(NetConfigUtils.isInit());
        assertEquals("http://127.0.0.1:18080/api", NetConfigUtils.getStringConfig("http_url", ""));
        assertEquals("http://127.0.0.1:18080/shop", NetConfigUtils.getStringConfig("http_url_shop", ""));
        assertEquals("http://127.0.0.1:18080/pay/wx", NetConfigUtils.getStringConfig("http_url_pay_wx", ""));
    }

    @Test
    public void typedGettersParseOnlyWhatTheirRulesAccept() {
        NetConfigUtils.setConfig("t_int", 7, false);
        NetConfigUtils.setConfig("t_digits", "42", false);
        NetConfigUtils.setConfig("t_negative", "-5", false);
        NetConfigUtils.setConfig("t_empty", "", false);
        NetConfigUtils.setConfig("t_long", 9L, false);
        NetConfigUtils.setConfig("t_true", " TRUE ", false);
        NetConfigUtils.setConfig("t_false", "false", false);
        // An empty key is set as well; the last check expects getConfig("") to still give null
        // afterwards.
        NetConfigUtils.setConfig("", "ignored", false);

        // Only an Integer or a plain digit string is read: "-5" with its sign, the empty string
        // and the Long 9 all give the default -1.
        assertEquals(7, NetConfigUtils.getIntConfig("t_int", -1));
        assertEquals(42, NetConfigUtils.getIntConfig("t_digits", -1));
        assertEquals(-1, NetConfigUtils.getIntConfig("t_negative", -1));
        assertEquals(-1, NetConfigUtils.getIntConfig("t_empty", -1));
        assertEquals(-1, NetConfigUtils.getIntConfig("t_long", -1));

        // The spaces and capitals of " TRUE " must not stop it counting as true.
        assertTrue(NetConfigUtils.getBooleanConfig("t_true", false));
        // Only "true" counts; "false" gives the default back.
        assertTrue(NetConfigUtils.getBooleanConfig("t_false", true));

        // The reverse holds for longs: a Long or a digit string is read, while the Integer 7 and
        // "" give -1L.
        assertEquals(9L, NetConfigUtils.getLongConfig("t_long", -1L));
        assertEquals(42L, NetConfigUtils.getLongConfig("t_digits", -1L));
        assertEquals(-1L, NetConfigUtils.getLongConfig("t_int", -1L));
        assertEquals(-1L, NetConfigUtils.getLongConfig("t_empty", -1L));
        // t_missing is never set, so the getter must fall back to the null default and throw
        // instead of returning it.
        try {
            NetConfigUtils.getLongConfig("t_missing", null);
            fail("a null default is unboxed");
        } catch (NullPointerException expected) {
        }

        // The string getter converts a stored Integer rather than rejecting it.
        assertEquals("7", NetConfigUtils.getStringConfig("t_int", ""));
        assertEquals("d", NetConfigUtils.getStringConfig("t_missing", "d"));
        assertNull(NetConfigUtils.getConfig(""));
    }
}
