/*
 * Stand-in for the checks API server, which can't be reached from here. It answers
 * GET /check/<barcode text> with the receipt named by the text's fn, i and fp, taken from a data
 * file (receipts.txt beside it), as the JSON that QueryCheck reads; an unknown receipt gets 404.
 * Start: java stubs/checksapi/ChecksApiServer.java [port [data file]]
 */
package checksapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ChecksApiServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/checksapi/receipts.txt");
        System.out.println("Checks API on http://127.0.0.1:" + server.getAddress().getPort() + "/check/");
    }

    /**
     * Serves the receipts of the data file on the port of 127.0.0.1 (0 for any free one). Each
     * line of the file is: fn|i|fp|check time|description|name;price;count;category|...
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        Map<String, String> answers = new HashMap<String, String>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            StringBuilder items = new StringBuilder();
            for (int i = 5; i < fields.length; i++) {
                String[] item = fields[i].split(";");
                items.append(i > 5 ? "," : "").append("[").append(quote(item[0])).append(",")
                        .append(item[1]).append(",").append(item[2]).append(",")
                        .append(quote(item[3])).append("]");
            }
            answers.put(fields[0] + "|" + fields[1] + "|" + fields[2], "{\"items\":[" + items
                    + "],\"check_time\":" + quote(fields[3]) + ",\"check_description\":"
                    + quote(fields[4]) + "}");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/check/", exchange -> answer(exchange, answers));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, String> answers) throws IOException {
        // The barcode text, such as t=20191220T1530&s=123.45&fn=9289000100123456&i=1234&fp=987654321&n=1
        String text = exchange.getRequestURI().getPath().substring("/check/".length());
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            parameters.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String answer = answers.get(parameters.get("fn") + "|" + parameters.get("i") + "|" + parameters.get("fp"));
        byte[] body = (answer == null ? "{\"error\":\"no such receipt\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
