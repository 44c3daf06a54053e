/*
 * Checks that RequestService.getJuheContent turns failures into ApiException codes: 503 for an
 * error status, 1004 for a read timeout and 1005 for a refused connection. Also checks how
 * ApiResult.fromJson reads code, message and ads, and the values it falls back to when they are
 * missing.
 */
package com.news.juhe.net;

import static org.junit.Assert.assertEquals;

import com.news.juhe.VideoRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {

    /**
     * The property is set before the service is built. The helper returns the exception's code and
     * fails if the call returns normally.
     */
    private static int failureCode(String url) throws Exception {
        System.setProperty("juhe.api.url", url);
        try {
            new RequestService(RuntimeEnvironment.getApplication(), VideoRequestManager.class).getJuheContent(new HashMap<>());
        } catch (ApiException e) {
            return e.getCode();
        }
        throw new AssertionError("no ApiException");
    }

    @Test
    public void failuresBecomeApiExceptionsWithTheirCodes() throws Exception {
        StandInAdServer server = new StandInAdServer(new File("stubs/sample/ads.json"));
        server.failWith(503);
        assertEquals(503, failureCode(server.baseUrl() + "/"));
        server.stop();

        // The socket is bound with a backlog of 1 and never accepted, so the connection opens but
        // no reply is ever sent.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Nothing answers: the read times out
            assertEquals(1004, failureCode("http://127.0.0.1:" + silent.getLocalPort() + "/"));
        }
        int closedPort;
        // The port is taken and then released at once, so nothing listens on it and the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(1005, failureCode("http://127.0.0.1:" + closedPort + "/"));
    }

    @Test
    public void apiResultReadsCodeMessageAndAds() {
        ApiResult result = ApiResult.fromJson("{\"code\": 200, \"message\": \"ok\", \"ads\": [{\"ad_category\": \"d\"}]}");
        assertEquals(200, result.getCode());
        assertEquals("ok", result.getMsg());
        // getData gives the ads array written again without spaces.
        assertEquals("[{\"ad_category\":\"d\"}]", result.getData());
        ApiResult empty = ApiResult.fromJson("{}");
        assertEquals(-1, empty.getCode());
        assertEquals("system error", empty.getMsg());
        // With no ads field, getData gives the whole object.
        assertEquals("{}", empty.getData());
    }
}
