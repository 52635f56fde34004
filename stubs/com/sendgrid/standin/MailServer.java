/*
 * Stand-in for the SendGrid mail service, which can't be had here: a small HTTP server on this
 * machine that accepts the sendgrid-java client's POST to /api/mail.send.json, keeps each mail
 * it receives (to, from, subject, body) and answers as the service does. The app points its
 * SendGrid client at it through the string resource sendgrid_url.
 */
package com.sendgrid.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailServer {
    public static final int DEFAULT_PORT = 8025;
    private static final Pattern PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]+)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--",
            Pattern.DOTALL);

    private final HttpServer server;
    private final List<Map<String, String>> mails = Collections.synchronizedList(new ArrayList<>());

    public MailServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/mail.send.json", this::receive);
        server.start();
    }

    /** Each mail received so far, as fields to, from, subject, text and html. */
    public List<Map<String, String>> getMails() {
        return new ArrayList<>(mails);
    }

    public void stop() {
        server.stop(0);
    }

    private void receive(HttpExchange exchange) throws IOException {
        Map<String, String> mail = new LinkedHashMap<>();
        Matcher part = PART.matcher(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        while (part.find()) {
            String name = part.group(1).replace("[]", "");
            mail.merge(name, part.group(2), (first, next) -> first + "," + next);
        }
        boolean complete = mail.containsKey("to") && mail.containsKey("from");
        if (complete) {
            mails.add(mail);
            System.out.println("mail to " + mail.get("to") + ": " + mail.get("subject") + "\n" + mail.get("text"));
        }
        byte[] answer = (complete ? "{\"message\":\"success\"}"
                : "{\"message\":\"error\",\"errors\":[\"Missing destination email\"]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(complete ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new MailServer(port);
        System.out.println("Mail stand-in listening on http://localhost:" + port);
    }
}
