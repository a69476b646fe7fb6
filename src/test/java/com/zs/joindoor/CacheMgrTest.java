/*
 * Checks CacheMgr's URL cache against an in-process JDK HttpServer on a free loopback port. The
 * server answers every request with "v" plus a running count, so a body shows which request
 * produced it and hits counts the server calls. Each test fetches through GetResource with an age
 * in seconds. It then expires, deletes or clears entries, or sets status to 500, and checks
 * whether a cached copy, a new body or null comes back.
 */
package com.zs.joindoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zs.joindoor.common.CacheMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of CacheMgr's URL cache that the app's screens rest on, against a small local server
 * that counts its requests and can be made to fail.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheMgrTest {
	private HttpServer http;
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Volatile because the server's handler thread reads it while the test thread changes it
	 * between fetches.
	 */
	private volatile int status = 200;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port; url() reads the chosen one back from
		// getAddress().
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// The count is raised before the body is built, so the first request answers "v1", the
			// second "v2", and so on.
			byte[] body = ("v" + hits.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
	}

	@After
	public void stop() {
		http.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
	}

	private static String get(String url, long expireSeconds) throws IOException {
		InputStream in = CacheMgr.GetResource(url, expireSeconds, RuntimeEnvironment.getApplication());
		// A null stream is passed on, so tests can assert that no copy and no answer were left.
		if (in == null) return null;
		try (in) {
			return new String(CacheMgr.InputStream2Byte(in), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void copyWithinItsAgeIsServedWithoutAServerCall() throws Exception {
		assertEquals("v1", get(url("a"), 3600));
		assertEquals("v1", get(url("a"), 3600));
		// A later call with age 0 still gets "v1" and the count stays at 1: the copy stored with
		// 3600 seconds is served.
		assertEquals("v1", get(url("a"), 0));
		assertEquals(1, hits.get());
	}

	@Test
	public void expiredCopyIsFetchedAgain() throws Exception {
		assertEquals("v1", get(url("a"), 1));
		// 1.1 s is past the 1-second age given at the first fetch, so the next read goes to the
		// server.
		Thread.sleep(1100);
		assertEquals("v2", get(url("a"), 1));
		assertEquals("v3", get(url("b"), 0));
		CacheMgr.DoExpireCache(RuntimeEnvironment.getApplication(), url("b"));
		assertEquals("v4", get(url("b"), 0));
	}

	@Test
	public void failedFetchFallsBackToTheExpiredCopy() throws Exception {
		assertEquals("v1", get(url("a"), 0));
		CacheMgr.DoExpireCache(RuntimeEnvironment.getApplication(), url("a"));
		status = 500;
		// The count reaches 2, so the failing request was made, yet its body is dropped and the
		// expired "v1" is returned.
		assertEquals("v1", get(url("a"), 0));
		assertEquals(2, hits.get());
	}

	@Test
	public void deletedCopyIsGoneForGood() throws Exception {
		assertEquals("v1", get(url("a"), 0));
		CacheMgr.DeleteSpecialCache(RuntimeEnvironment.getApplication(), url("a"));
		status = 500;
		// Once deleted, the failing server leaves nothing to fall back on, so the read gives null.
		assertNull(get(url("a"), 0));
	}

	@Test
	public void clearingExpiredCopiesKeepsTheOthers() throws Exception {
		get(url("a"), 3600);
		get(url("b"), 0);
		get(url("c"), 3600);
		CacheMgr.DoExpireCache(RuntimeEnvironment.getApplication(), url("c"));
		// Before clearing, a is within its hour, b was stored with age 0, and c was expired by
		// hand. The asserts below show that a and b survive while c is removed.
		CacheMgr.ClearExpiresCache(RuntimeEnvironment.getApplication());
		status = 500;
		assertEquals("v1", get(url("a"), 3600));
		assertEquals("v2", get(url("b"), 0));
		assertNull(get(url("c"), 3600));
	}
}
