/*
 * Checks, without a network, how TriggerCode splits a payload into identifier and modifier by
 * type, version and payload length, how its string form keeps leading zeros, which codes count as
 * ad hoc or sequential, and that createFromEncryptedTriggerCode gives null for a code with only
 * two parts and rebuilds an equal code from getEncryptedTriggerCode.
 */
package jp.co.dalratix.omotenashiguidelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/** How a trigger code splits into the identifier (routing key) and the Modifier (announce bits). */
@RunWith(RobolectricTestRunner.class)
public class TriggerCodeTest {

    @Test
    public void builtInTableSplitsIdentifierAndModifier() {
        // For 5:1 with 32 payload bits the identifier is the top 14 bits; parseIdentifier zeroes
        // the rest, giving abcc0000, and parseModifier returns the remainder, 0x1234.
        TriggerCode code = new TriggerCode(5, 1, "abcc1234");
        assertEquals(32, code.getPayloadLength());
        assertEquals(14, code.getIdentifierLength());
        assertEquals("5:1:abcc0000", code.parseIdentifier().toString());
        assertEquals(new BigInteger("1234", 16), code.parseModifier());

        // With 16 payload bits, 5:0 has no identifier bits and counts as sequential, while 5:1
        // uses all 16; 5:0 with 64 bits uses 24.
        assertEquals(0, new TriggerCode(5, 0, "0102").getIdentifierLength());
        assertTrue(new TriggerCode(5, 0, "0102").isSequentialcode());
        assertEquals(16, new TriggerCode(5, 1, "0102").getIdentifierLength());
        assertEquals(24, new TriggerCode(5, 0, "0011223344556677").getIdentifierLength());
        // Outside the table the whole payload identifies the trigger.
        assertEquals(32, new TriggerCode(3, 1, "abcc1234").getIdentifierLength());
        assertEquals("3:1:abcc1234", new TriggerCode(3, 1, "abcc1234").parseIdentifier().toString());
    }

    @Test
    public void payloadKeepsItsLeadingZerosAndBadCodesGiveNull() {
        assertEquals("5:1:00040000", new TriggerCode(5, 1, "00040000").toString());
        assertTrue(new TriggerCode(2, 0, "00ff").isAdHoc());
        assertFalse(new TriggerCode(2, 1, "00ff").isAdHoc());
        String twoParts = Base64.encodeToString("5:1".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        // URL-safe Base64 of a code with only two colon-separated parts is rejected with null
        // rather than an exception.
        assertNull(TriggerCode.createFromEncryptedTriggerCode(twoParts));
        String good = new TriggerCode(5, 1, "abcc1234").getEncryptedTriggerCode();
        assertEquals(new TriggerCode(5, 1, "abcc1234"), TriggerCode.createFromEncryptedTriggerCode(good));
    }
}
