// Stand-in for the app's cloud account API, not the real service: accounts and devices kept in memory on 127.0.0.1.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the paths of the app's UserApi, ChargerApi and MonitorApi. Accounts have a password and a
 * token (sent back as the Authorization header); every device call answers the whole account.
 * An unknown token or a wrong password answers 401, a taken e-mail 422, an unknown e-mail or
 * device 404. Errors carry {"status": code, "error": message}; the app shows the status line.
 */
public class ApiServer {

    /** A device as the app's model.Device reads it. */
    static class Device {
        long deviceId;
        String name;
        int batteryType;
    }

    /** An account as the app's model.User reads it; the password is never sent. */
    static class Account {
        String token;
        long channelId;
        String firstName, lastName, email;
        transient String password;
        List<Device> monitors = new ArrayList<>();
        List<Device> chargers = new ArrayList<>();
    }

    /** The fields of the app's sign-up, edit and add-device bodies. */
    static class Request {
        String token, firstName, lastName, email, password, passwordConfirmation, name;
        long deviceId;
        int batteryType;
    }

    /** Thrown by a route to answer an error. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final List<String> resets = new ArrayList<>();
    private long lastChannelId = 0x0A0000000000L;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ApiServer(port).start();
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Opens an account as sign-up would; returns its token. */
    public synchronized String addAccount(String email, String password, String firstName, String lastName) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        account.channelId = ++lastChannelId;
        account.token = UUID.randomUUID().toString().replace("-", "");
        byEmail.put(email, account);
        byToken.put(account.token, account);
        return account.token;
    }

    /** The e-mail addresses a password reset was sent to. */
    public synchronized List<String> resets() {
        return new ArrayList<>(resets);
    }

    /** The account's state as the app would receive it, as JSON. */
    public synchronized String accountJson(String email) {
        return gson.toJson(byEmail.get(email));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                Object answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Authorization"), text);
                body = gson.toJson(answer);
            }
        } catch (Failure failure) {
            status = failure.status;
            JsonObject error = new JsonObject();
            error.addProperty("status", failure.status);
            error.addProperty("error", failure.getMessage());
            body = error.toString();
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("status", 400);
            error.addProperty("error", "Bad request: " + e);
            body = error.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String method, String path, String token, String body) throws Failure {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String route = method + " " + parts[0] + (parts.length > 1 ? " " + (parts[1].matches("\\d+") ? "{id}" : parts[1]) : "")
                + (parts.length > 2 ? " " + parts[2] : "");
        switch (route) {
            case "POST users login": {
                Map<String, String> form = form(body);
                Account account = byEmail.get(form.get("email"));
                if (account == null || !account.password.equals(form.get("password"))) {
                    throw new Failure(401, "Invalid email or password.");
                }
                return account;
            }
            case "POST users": {
                Request request = gson.fromJson(body, Request.class);
                if (request.email == null || request.email.isEmpty() || request.password == null || request.password.isEmpty()) {
                    throw new Failure(422, "Email and password can't be blank.");
                }
                if (!request.password.equals(request.passwordConfirmation)) {
                    throw new Failure(422, "Password confirmation doesn't match Password.");
                }
                if (byEmail.containsKey(request.email)) {
                    throw new Failure(422, "Email has already been taken.");
                }
                String newToken = addAccount(request.email, request.password, request.firstName, request.lastName);
                return byToken.get(newToken);
            }
            case "GET users me":
                return account(token);
            case "PUT users me": {
                Account account = account(token);
                Request request = gson.fromJson(body, Request.class);
                if (request.email != null && !request.email.equals(account.email)) {
                    if (byEmail.containsKey(request.email)) {
                        throw new Failure(422, "Email has already been taken.");
                    }
                    byEmail.remove(account.email);
                    account.email = request.email;
                    byEmail.put(account.email, account);
                }
                if (request.firstName != null) {
                    account.firstName = request.firstName;
                }
                if (request.lastName != null) {
                    account.lastName = request.lastName;
                }
                return account;
            }
            case "POST users password": {
                String email = form(body).get("email");
                if (!byEmail.containsKey(email)) {
                    throw new Failure(404, "No account with this email.");
                }
                resets.add(email);
                return new JsonObject();
            }
            case "POST chargers":
            case "POST monitors": {
                Request request = gson.fromJson(body, Request.class);
                Account account = account(request.token);
                List<Device> devices = parts[0].equals("chargers") ? account.chargers : account.monitors;
                Device device = find(devices, request.deviceId);
                if (device == null) {
                    device = new Device();
                    device.deviceId = request.deviceId;
                    devices.add(device);
                }
                device.name = request.name;
                return account;
            }
            case "DELETE chargers {id}":
            case "DELETE monitors {id}": {
                Account account = account(token);
                List<Device> devices = parts[0].equals("chargers") ? account.chargers : account.monitors;
                Device device = find(devices, Long.parseLong(parts[1]));
                if (device == null) {
                    throw new Failure(404, "No such device.");
                }
                devices.remove(device);
                return account;
            }
            case "PUT monitors": {
                Account account = account(token);
                Request request = gson.fromJson(body, Request.class);
                Device device = find(account.monitors, request.deviceId);
                if (device == null) {
                    throw new Failure(404, "No such device.");
                }
                if (request.name != null) {
                    device.name = request.name;
                }
                device.batteryType = request.batteryType;
                return account;
            }
            case "POST chargers {id} commands": {
                Account account = account(token);
                long id = Long.parseLong(parts[1]);
                if (find(account.chargers, id) == null) {
                    throw new Failure(404, "No such device.");
                }
                return new JsonObject();
            }
            default:
                throw new Failure(404, "Not found: " + method + " " + path);
        }
    }

    private Account account(String token) throws Failure {
        Account account = token == null ? null : byToken.get(token);
        if (account == null) {
            throw new Failure(401, "Unknown token.");
        }
        return account;
    }

    private static Device find(List<Device> devices, long deviceId) {
        for (Device device : devices) {
            if (device.deviceId == deviceId) {
                return device;
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
