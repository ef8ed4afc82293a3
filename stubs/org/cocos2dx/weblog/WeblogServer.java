package org.cocos2dx.weblog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's log server, on 127.0.0.1 at the port and path of the weblog.url setting.
 * It takes the form POST, decodes json_list and keeps each log in order; every request gets 200.
 */
public class WeblogServer {

	private final HttpServer server_;
	private final List<JSONObject> logs_ = new ArrayList<JSONObject>();

	public WeblogServer(String url) throws IOException {
		URI uri = URI.create(url);
		server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
		server_.createContext(uri.getPath(), exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				for (String field : form.split("&")) {
					String[] pair = field.split("=", 2);
					if (pair.length == 2 && "json_list".equals(URLDecoder.decode(pair[0], StandardCharsets.UTF_8))) {
						JSONArray data = new JSONObject(URLDecoder.decode(pair[1], StandardCharsets.UTF_8)).getJSONArray("data");
						synchronized (logs_) {
							for (int i = 0; i < data.length(); i++) {
								logs_.add(data.getJSONObject(i));
							}
							logs_.notifyAll();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server_.start();
	}

	/** Waits up to the timeout until count logs have arrived, and gives those received. */
	public List<JSONObject> awaitLogs(int count, long timeoutMs) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
		synchronized (logs_) {
			while (logs_.size() < count && System.nanoTime() < end) {
				logs_.wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())));
			}
			return new ArrayList<JSONObject>(logs_);
		}
	}

	public void stop() {
		server_.stop(0);
	}
}
