/*
 * Checks BarLeyUtil's parsing of server replies under Robolectric. parseUserId reads the userId
 * field of a kick message. parseLianmaiJson returns quietly only for a result of exactly OK,
 * throws JSONException when the body is not JSON, and throws ApiException otherwise; the failure
 * helper returns that exception's message.
 */
package com.example.ccbarleylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bokecc.sskt.base.exception.ApiException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarLeyUtilTest {

    @Test
    public void parseUserIdReadsTheKickedUser() throws Exception {
        assertEquals("s1", BarLeyUtil.parseUserId("{\"userId\":\"s1\"}"));
        // A body without the userId key throws instead of giving null or an empty id.
        assertThrows(JSONException.class, () -> BarLeyUtil.parseUserId("{\"id\":\"s1\"}"));
    }

    @Test
    public void parseLianmaiJsonAcceptsOkAndRejectsAnEmptyOrUnknownBody() throws Exception {
        BarLeyUtil.parseLianmaiJson("{\"result\":\"OK\"}");
        assertThrows(JSONException.class, () -> BarLeyUtil.parseLianmaiJson(""));
        assertThrows(JSONException.class, () -> BarLeyUtil.parseLianmaiJson("not json"));
        // The result check is case-sensitive: "ok" is not accepted and gives the generic message.
        assertEquals("unknown error", failure("{\"result\":\"ok\"}"));
    }

    @Test
    public void parseLianmaiJsonReportsFailWithErrorMsgThenItsFallbacks() {
        // The message fields are tried in the order errorMsg, string, reason, and the first one
        // present wins; each later case drops the field that won before.
        assertEquals("full", failure("{\"result\":\"FAIL\",\"errorMsg\":\"full\",\"string\":\"s\"}"));
        assertEquals("s", failure("{\"result\":\"FAIL\",\"string\":\"s\",\"reason\":\"r\"}"));
        assertEquals("r", failure("{\"result\":\"FAIL\",\"reason\":\"r\"}"));
        // With none of the three fields present, the whole reply body becomes the message.
        assertEquals("{\"result\":\"FAIL\"}", failure("{\"result\":\"FAIL\"}"));
    }

    private static String failure(String json) {
        return assertThrows(ApiException.class, () -> BarLeyUtil.parseLianmaiJson(json)).getMessage();
    }
}
