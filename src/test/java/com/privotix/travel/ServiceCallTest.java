/*
 * Drives ServiceCall against short-lived local HTTP servers and checks how each exchange becomes a
 * ServiceResponse. A JSON body that carries a ResponseCode yields that code, with the
 * ResponseStatus as data. A body without one yields 200 and the raw body, and a refused connection
 * yields 4100. Each server is stopped in a finally block, so a failing assertion still frees its
 * port.
 */
package com.privotix.travel;

import static org.junit.Assert.assertEquals;

import com.privotix.travel.http.client.ServiceCall;
import com.privotix.travel.http.client.ServiceResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceCallTest {

	/**
	 * Every call made through this helper posts the same JSON, passed under the raw-content key
	 * with a JSON content type, so only the server's answer differs between cases.
	 */
	private static ServiceResponse post(String url) throws Exception {
		ServiceCall call = new ServiceCall(RuntimeEnvironment.getApplication(), url);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("raw-content", "{\"UserId\":1}");
		call.setParameters(params);
		call.setContentType("application/json");
		call.setMethod("post");
		return call.invoke();
	}

	@Test
	public void answersAreReadByTheirResponseCode() throws Exception {
		HttpServer http = AppTest.serve(0, "{\"ResponseCode\":500,\"ResponseMessage\":\"Failed\",\"ResponseStatus\":\"Stopped\"}");
		// The port is read back from the server's bound address rather than fixed in advance.
		String url = "http://localhost:" + http.getAddress().getPort() + "/x";
		try {
			ServiceResponse error = post(url);
			assertEquals(500, error.getCode());
			assertEquals("Stopped", error.getData());
		} finally {
			http.stop(0);
		}
		String plain = "{\"Result\":\"Success\",\"Shows\":[]}";
		http = AppTest.serve(0, plain);
		try {
			ServiceResponse answer = post("http://localhost:" + http.getAddress().getPort() + "/x");
			assertEquals(200, answer.getCode());
			assertEquals(plain, answer.getData());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aRefusedConnectionGivesCode4100() throws Exception {
		// A ServerSocket on port 0 gets a free port from the system. Closing it at once leaves a
		// port with no listener, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		assertEquals(4100, post("http://localhost:" + port + "/x").getCode());
	}

	@Test
	public void parametersReachTheServerAsGiven() throws Exception {
		// With no fixed body, the expected strings show each verb's parameters arriving unchanged,
		// non-ASCII text included.
		HttpServer http = AppTest.serve(0, null);
		ServiceCall call = new ServiceCall(RuntimeEnvironment.getApplication(),
				"http://localhost:" + http.getAddress().getPort() + "/x");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city", "北京");
		try {
			assertEquals("GET city=北京 ", call.invokeGet(params, null, null, null).getData());
			assertEquals("PUT city=北京 ", call.invokePut(params, null, null, null).getData());
			assertEquals("POST null city=北京",
					call.invokePost(params, ServiceCall.CONTENT_TYPE_APPLICATION_FORM, null, null).getData());
		} finally {
			http.stop(0);
		}
	}
}
