/*
 * Checks SnapUtil.sendRequest against three servers: the shared local API, one started with a
 * different password, and one that answers without a digest challenge.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valvato.mgf.util.SnapUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stub.ApiServer;

public class ApiTest extends AppTestCase {

    @Test
    public void theDigestHandshakeAnswersTheRightPasswordAndEveryFailureIsAnIOException() throws Exception {
        // Asks for the contents in category 83, and the stub data must return two of them.
        JSONObject params = new JSONObject().put("cond", new JSONObject().put("WHERE",
                new JSONObject().put("cp.content_category_id", "83")));
        assertEquals(2, new JSONArray(SnapUtil.sendRequest(SnapUtil.LIST_CONTENTS, params)).length());

        // The property is set only around the constructor and cleared right after, so only this
        // server expects the other password.
        System.setProperty("mgf.api.password", "another");
        ApiServer server = new ApiServer(0, "stubs/server/data");
        System.clearProperty("mgf.api.password");
        System.setProperty("mgf.api.url", server.getBaseUrl());
        try {
            SnapUtil.sendRequest(SnapUtil.LIST_CONTENTS, params);
            fail("A refused request reaches the caller as an IOException");
        } catch (IOException expected) {
        } finally {
            System.setProperty("mgf.api.url", sServer.getBaseUrl());
            server.stop();
        }

        // With challenge false the server answers 200 with an empty array but never asks for
        // digest credentials, which sendRequest must treat as a failure. AppTestCase's @After
        // stops this server and resets the URL.
        apiAnswering(false, 200, "[]");
        try {
            SnapUtil.sendRequest(SnapUtil.LIST_CONTENTS, params);
            fail("An answer without a digest challenge is a failed request");
        } catch (IOException expected) {
        }
    }
}
