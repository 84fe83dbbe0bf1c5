/*
 * Runs one JDK HttpServer on a fixed local port, shared by every test class in the JVM, at the
 * address the tests give DAS as das.web-service-address. Its handler records each request as "path
 * body", and await polls that list from the test thread. The list is never cleared, so distinct
 * device ids keep one test's matches apart from another's.
 */
package com.talberel.das;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.talberel.wbs.http.BaseResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: records what DAS posts to the platform and answers as the platform does
 * (a registration whose body holds "refused" is refused, weather queries get the asked city back).
 */
public class Platform {

    static final int PORT = 18090;

    /**
     * Copy-on-write, so await can iterate while the server thread appends.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    static synchronized void start() throws IOException {
        // Every test class calls start before its tests, so later calls return at once.
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path + " " + body);
            BaseResponse answer = new BaseResponse();
            answer.setSuccess(!(path.equals("/mps/device/regist") && body.contains("refused")));
            answer.setRetCode(answer.isSuccess() ? "0" : "1");
            if (path.startsWith("/mps/weather/")) {
                answer.setRetMsg("{\"value\":{\"weatherInfo\":[{\"city\":\"" + JSON.parseObject(body).getString("city") + "\"}]}}");
            }
            byte[] bytes = JSON.toJSONBytes(answer);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /** Waits for a request to path whose body holds every part, and returns that body. */
    static JSONObject await(String path, String... parts) throws InterruptedException {
        // 100 rounds of 50 ms give about five seconds before the failure is thrown.
        for (int i = 0; i < 100; i++) {
            for (String request : requests) {
                // The space after the path stops "/mps/device/status" from matching a longer path
                // that begins with it. Parts are searched in the path and the body together.
                if (request.startsWith(path + " ") && Arrays.stream(parts).allMatch(request::contains)) {
                    return JSON.parseObject(request.substring(path.length() + 1));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + path + " with " + Arrays.toString(parts) + " in " + requests);
    }
}
