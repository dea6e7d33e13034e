// Stand-in for the mail web service that com.welvelix.common.MailSender posts to (not reachable
// here). It takes the same form at the same path, /api/mail/send_plain_email, keeps every mail it
// receives and answers the JSON the sender reads ({"Status":"Success"}). Point the app at it with
// the system property welvelix.mail.url (MailSender.MAIL_URL_PROPERTY).
package com.welvelix.stubs.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MailStandInServer {
    public static final String PATH = "/api/mail/send_plain_email";

    private final HttpServer server;
    private final List<Map<String, String>> mails = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /**
     * Port 0 picks a free port; getUrl() tells the address to post to.
     */
    public MailStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                int code;
                if ("POST".equals(exchange.getRequestMethod())) {
                    Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                    mails.add(form);
                    System.out.println("mail stand-in: mail to " + form.get("ToAddress") + ": " + form.get("Subject"));
                    answer = "{\"Status\":\"Success\"}";
                    code = 200;
                } else {
                    answer = "{\"Status\":\"Failed\"}";
                    code = 405;
                }
                byte[] body = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(code, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /**
     * The mails received so far, oldest first; each maps the form fields (Subject, ToAddress,
     * MailBody, InternalAppName, VersionName) to their values.
     */
    public List<Map<String, String>> getMails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /**
     * Runs the stand-in on the port given (default 8025) until the process is stopped.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        MailStandInServer server = new MailStandInServer(port);
        server.start();
        System.out.println("mail stand-in listening at " + server.getUrl());
    }
}
