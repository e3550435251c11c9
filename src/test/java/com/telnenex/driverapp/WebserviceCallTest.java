/*
 * Checks WebserviceCall against DOMAINURL1 and DOMAINURL2: the first answering address serves the
 * call, an unreachable first address falls back to the second, and when both fail the call returns
 * the exception text rather than throwing.
 */
package com.telnenex.driverapp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebserviceCallTest extends FleetSetup {

    @Test
    public void firstAddressAnswers() {
        assertEquals("English-English", new WebserviceCall().GetDriver_Language(IMEI));
        // Both addresses point at one service here, so one recorded call shows no retry.
        assertEquals(1, calls("GetLanguage").size());
    }

    @Test
    public void fallsBackToTheSecondAddress() {
        Config.DOMAINURL1 = "http://127.0.0.1:1";
        assertEquals("true", new WebserviceCall().CheckIMEIForNonTotal(IMEI));
    }

    @Test
    public void bothAddressesFailingGiveTheFirstException() {
        Config.DOMAINURL1 = "http://127.0.0.1:1";
        Config.DOMAINURL2 = "http://127.0.0.1:2";
        String reply = new WebserviceCall().GetDriver_Language(IMEI);
        assertTrue(reply, reply.contains("ConnectException") && reply.contains("Exception"));
    }
}
