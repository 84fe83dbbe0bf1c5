// Stand-in for the management platform (the /mps/ web service that DAS reports to). Not the platform:
// it prints one line per request (method, path, body) and answers BaseResponse JSON, success unless
// a registration's device is named on the command line; weather queries get the asked city back.
// Run: java stubs/PlatformStub.java 8090 [refused device ids...]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformStub {

    private static List<String> refused;

    public static void main(String[] args) throws IOException {
        refused = Arrays.asList(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", PlatformStub::answer);
        server.start();
        System.out.println("platform stub listening on " + args[0]);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
        String answer = "{\"success\":true,\"retCode\":\"0\",\"retMsg\":\"\"}";
        if (path.equals("/mps/device/regist") && (refused.contains(field(body, "deviceId")) || refused.contains(field(body, "DeviceID")))) {
            answer = "{\"success\":false,\"retCode\":\"1\",\"retMsg\":\"refused\"}";
        } else if (path.startsWith("/mps/weather/")) {
            String weather = "{\"value\":{\"weatherInfo\":[{\"city\":\"" + field(body, "city") + "\"}]}}";
            answer = "{\"success\":true,\"retCode\":\"0\",\"retMsg\":\"" + weather.replace("\"", "\\\"") + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** a string field of the JSON body, or "" */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : "";
    }
}
