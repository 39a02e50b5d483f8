// Stand-in for the bank's server that the tasks talk to (ServiceGateway over HttpTransport): a small
// HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 and a free port, which start() sets as
// the server host of the configuration (the "{server}" marker of its addresses). It answers from
// what it is sent and what it holds: the users it enrolled (their activation data and token, checked
// with the app's own token rules, SessionInfo), their pending transactions and the messages posted
// to it. Answers are JSON objects under the keys the tasks read; a refusal is {"error": key}.
package server;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.zaltenor.client.exceptions.ZALTENORException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sdk.core.display.detail.DisplayDetail;
import strings.StringDecoder;
import zaltenor.crypto.util.CipherHelper;
import zaltenor.crypto.util.KeyCodec;

public final class BankServer {
    /** A user as enrolled: what they are given to activate the app (id, PIN, password, code). */
    public static final class User {
        public final String id;
        public final String pin;
        public final String password;
        public final String code;
        final String activationData;
        final SessionInfo token;
        boolean activated;
        final List<Pending> pending = new ArrayList<>();

        User(String id, String pin, String password, String code, String activationData) throws Exception {
            this.id = id;
            this.pin = pin;
            this.password = password;
            this.code = code;
            this.activationData = activationData;
            this.token = new SessionInfo(activationData);
        }

        /** Whether the code is this user's one-time password now (one time step either side). */
        boolean isPassword(String otp) throws Exception {
            for (long step = token.getSequence() - 1; step <= token.getSequence() + 1; step++) {
                if (token.generate(0, pin, null, step, false).equals(otp)) {
                    return true;
                }
            }
            return false;
        }
    }

    static final class Pending {
        final String id;
        final String name;
        final String[] fields;

        Pending(String id, String name, String[] fields) {
            this.id = id;
            this.name = name;
            this.fields = fields;
        }
    }

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Deque<String> messages = new ArrayDeque<>();
    private final Map<String, User> blocked = new HashMap<>();
    /** The secure-channel messages sent and not yet answered: the message, its header and text. */
    private final Map<String, String[]> sent = new HashMap<>();
    private int serials;

    private BankServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on a free port of 127.0.0.1 and points the configuration at it. */
    public static BankServer start() throws IOException {
        BankServer server = new BankServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.http.createContext("/", server::handle);
        server.http.start();
        AppContext.getServerConfiguration().setHost("127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Enrols a user with a token whose one-time passwords take the given PIN; data is the text the
     * app shows after activation (may be empty). Rule 1 signs two fields of 1 to 20 characters.
     */
    public synchronized User enrol(String userId, String pin, String data) throws Exception {
        // a serial the secure-channel codes carry: three characters of the codec's alphabet and 7 digits
        String serial = "000" + (1000000 + ++serials);
        String key = ByteStringUtils.toHex(CipherHelper.randomBytes(16));
        String activationData = serial + ";0;1;" + pin.length() + ";8;/1-20.1-20;" + key + ";" + userId + ";" + data;
        User user = new User(userId, pin, ByteStringUtils.toHex(CipherHelper.randomBytes(4)),
                ByteStringUtils.toHex(CipherHelper.randomBytes(8)), activationData);
        users.put(userId, user);
        return user;
    }

    /** A transaction for the user to sign (its fields under token rule 1); returns its id. */
    public synchronized String submit(String userId, String name, String... fields) {
        String id = ByteStringUtils.toHex(CipherHelper.randomBytes(4));
        users.get(userId).pending.add(new Pending(id, name, fields));
        return id;
    }

    /**
     * A secure-channel message (a transaction to confirm) for the user's token, sealed with the
     * token's rules, as the app scans or receives it; pairs are label and value lines.
     */
    public synchronized String send(String userId, String header, String text, String... pairs) throws Exception {
        User user = users.get(userId);
        byte[] lines = (header + "\n" + text + "\n" + (pairs.length > 0 ? "\n" + String.join("\n", pairs) : ""))
                .getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[3 + lines.length];
        body[1] = DisplayDetail.TRANSACTION | DisplayDetail.CONFIRMABLE;
        System.arraycopy(lines, 0, body, 3, lines.length);
        String message = user.token.seal(3, body).encoded;
        sent.put(message, new String[] {userId, header, text});
        return message;
    }

    /** Posts a message, handed out once to the next info request. */
    public synchronized void post(String message) {
        messages.add(message);
    }

    /** The service check reports this user's session as blocked from now on, or again as known. */
    public synchronized void block(String userId, boolean block) {
        if (block) {
            blocked.put(users.get(userId).token.getSerialNumber(), users.get(userId));
        } else {
            blocked.remove(users.get(userId).token.getSerialNumber());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int status = 200;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), query);
            }
        } catch (Exception e) {
            answer = new JSONObject();
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> query) throws Exception {
        JSONObject answer = new JSONObject();
        if (path.equals("/" + AppContext.getServerConfiguration().getPath())) {
            return activate(query);
        }
        switch (path) {
            case "/info": {
                // the service check: an active session known here is fine, a blocked one is refused
                String id = query.get(key(4094));
                User user = blocked.get(id);
                answer.put(key(4096), user != null ? key(4098) : known(id) ? key(4097) : "unknown");
                return answer;
            }
            case "/details": {
                // contact details: the activated user of this name gets a challenge for the token
                User user = users.get(query.get(key(4475)));
                if (user == null || !user.activated) {
                    return answer.put("error", "refused");
                }
                return answer.put(key(4480), challenge(user)).put(key(4481), user.token.getSerialNumber())
                        .put(key(4482), user.id);
            }
            case "/message":
                return messages.isEmpty() ? answer : answer.put(key(4345), messages.poll());
            case "/transactions": {
                // the pending transactions of the user whose one-time password this is
                for (User user : users.values()) {
                    if (user.activated && user.isPassword(query.get("otp"))) {
                        return answer.put(key(4374), user.token.getSerialNumber()).put(key(4376), list(user));
                    }
                }
                return answer.put("error", key(4373));
            }
            case "/transaction":
                return sign(query.get("id"), query.get("response"));
            case "/channel/reply": {
                // the answer to a secure-channel message: the response must sign the message
                String[] message = sent.get(query.get(key(792)));
                User user = message == null ? null : users.get(message[0]);
                if (user == null || !user.token.generate(0, user.pin, new String[] {query.get(key(792))}, 0, false)
                        .equals(query.get(key(793)))) {
                    return answer.put("error", "refused");
                }
                sent.remove(query.get(key(792)));
                return answer.put(key(4367), message[1]).put(key(4368), message[2]);
            }
            case "/login": {
                // challenge login: the response must sign the challenge with a user's token
                for (User user : users.values()) {
                    if (user.activated && user.token.generate(0, user.pin, new String[] {query.get("challenge")}, 0, false)
                            .equals(query.get("response"))) {
                        return answer.put(key(4250), key(4252)).put(key(4251), user.id);
                    }
                }
                return answer.put(key(4250), "refused");
            }
            default:
                throw new IllegalArgumentException(path);
        }
    }

    /**
     * Activation: the user id, the password and the code (plain), or a key envelope made from the
     * code, its cyp and iv, with the device (secure). The answer is the user's activation data, in
     * secure mode sealed under the key agreed from the envelope (ZaltenorCrypto's exchange). A
     * secure signing (an activated user's one-time password instead of the password) is answered
     * with a challenge for the token, sealed the same way.
     */
    private JSONObject activate(Map<String, String> query) throws Exception {
        User user = users.get(query.get("user"));
        String cyp = query.get("cyp");
        try {
            if (user != null && cyp != null && user.activated && user.isPassword(query.get("otp"))) {
                return seal(user.code, cyp, query.get("iv"), challenge(user));
            }
            if (user == null || !user.password.equals(query.get("otp")) || (cyp == null && !user.code.equals(query.get("key")))) {
                return new JSONObject().put("error", "refused");
            }
            JSONObject answer = cyp == null ? new JSONObject().put("fad", user.activationData)
                    : seal(user.code, cyp, query.get("iv"), user.activationData);
            user.activated = true;
            return answer;
        } catch (ZALTENORException e) {
            // an envelope made from another code than the user's does not open
            return new JSONObject().put("error", "refused");
        }
    }

    /** The answer of the envelope exchange: the server's public key, the key check and the result. */
    private static JSONObject seal(String code, String cyp, String ivHex, String result) throws Exception {
        byte[] iv = ByteStringUtils.decodeHex(ivHex);
        byte[] opened = CipherHelper.assemble(false, CipherHelper.buildPayload(code, true),
                ByteStringUtils.decodeHex(cyp), iv);
        AsymmetricCipherKeyPair pair = CipherHelper.generateKeyPair();
        String pk = KeyCodec.encodePublicKey((ECPublicKeyParameters) pair.getPublic());
        byte[] k = CipherHelper.wrap(KeyCodec.decodePublicKey(pk), opened);
        byte[] check = CipherHelper.randomBytes(8);
        System.arraycopy(opened, 32, check, 4, 4);
        return new JSONObject().put("pk", pk)
                .put("sk", ByteStringUtils.toHex(CipherHelper.transform(true, k, check, iv)))
                .put("ev2", ByteStringUtils.toHex(CipherHelper.transform(true, k,
                        result.getBytes(StandardCharsets.UTF_8), iv)));
    }

    /**
     * The answer to one transaction: with a response that signs its fields (token rule 1) it is
     * signed and leaves the list, with a wrong one it stays and the refusal is the second message;
     * the list that is left comes back either way.
     */
    private JSONObject sign(String id, String response) throws Exception {
        for (User user : users.values()) {
            for (Pending pending : user.pending) {
                if (pending.id.equals(id)) {
                    JSONObject answer = new JSONObject().put(key(1527), user.token.getSerialNumber());
                    if (response != null && user.token.generate(0, user.pin, pending.fields, 0, false).equals(response)) {
                        user.pending.remove(pending);
                        answer.put(key(1530), pending.name);
                    } else if (response != null) {
                        answer.put(key(1531), pending.name);
                    }
                    return answer.put(key(1529), list(user));
                }
            }
        }
        return new JSONObject().put("error", key(1526));
    }

    /** A record sealed for the user's token whose body is the challenge for its next code. */
    private static String challenge(User user) throws Exception {
        return user.token.seal(3, CipherHelper.randomBytes(8)).encoded;
    }

    private boolean known(String serial) {
        for (User user : users.values()) {
            if (user.activated && user.token.getSerialNumber().equals(serial)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray list(User user) throws Exception {
        JSONArray list = new JSONArray();
        for (Pending pending : user.pending) {
            JSONArray fields = new JSONArray();
            for (String field : pending.fields) {
                fields.put(field);
            }
            list.put(new JSONObject().put("id", pending.id).put("name", pending.name)
                    .put("items", fields).put("lines", fields));
        }
        return list;
    }

    private static String key(int number) {
        return StringDecoder.decode(number);
    }
}
