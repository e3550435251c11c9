/*
 * Writes a one-part multipart body through AndroidMultiPartEntity twice and checks the totals its
 * listener reports: they strictly increase, the last one equals the bytes written, and a second
 * writeTo starts counting from zero again.
 */
package com.telnenex.driverapp;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AndroidMultiPartEntityTest {

    @Test
    public void reportsTheRunningTotalOfEachWrite() throws Exception {
        List<Long> totals = new ArrayList<>();
        // The listener is totals::add, so each report is appended in order.
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(totals::add);
        entity.addPart("driver", new StringBody("Ravi Kumar", ContentType.TEXT_PLAIN));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);

        assertTrue(body.toString().contains("Ravi Kumar"));
        // More than one report shows the total is reported during the write, not only at the end.
        assertTrue(totals.size() > 1);
        for (int i = 1; i < totals.size(); i++)
            assertTrue(totals.get(i) > totals.get(i - 1));
        // The final total equals the body's byte size.
        assertEquals(body.size(), (long) totals.get(totals.size() - 1));

        // a second send counts from 0 again
        totals.clear();
        entity.writeTo(new ByteArrayOutputStream());
        assertEquals(body.size(), (long) totals.get(totals.size() - 1));
    }
}
