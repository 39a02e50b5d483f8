package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.api.request.HttpRequest;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.recipient.RecipientLine;
import com.cyvevex.dp4mobile.common.models.response.HttpResponse;
import com.cyvevex.dp4mobile.common.models.transaction.Transaction;
import com.cyvevex.dp4mobile.common.models.transaction.TransactionEntry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import strings.StringDecoder;

/**
 * The request layer of the tasks (also called RequestManager.send). A request is sent as it was
 * built: its address (primary) with the values in the query, its body (secondary) if any, through
 * HttpManager. The answer is a JSON object (content kind 1): each member becomes a value of the
 * table, a string, or for an array the list of transactions it holds (objects with id, name,
 * record, items: the data fields, and lines: the texts shown). An answer with an "error" member
 * names the key of the error. A server that cannot be reached or answers with an error status
 * gives key 4140, an answer that cannot be read 4141; the message is the context's error text.
 */
public class ServiceGateway {
    private static final ServiceGateway instance = new ServiceGateway();

    public static ServiceGateway instance() {
        return instance;
    }

    /** One request at a time: the transport keeps the one connection it releases on close. */
    public synchronized Hashtable<String, Object> request(Coordinates request, Element context)
            throws ControllerException {
        HttpResponse response;
        try {
            response = HttpManager.instance.send(new HttpRequest(request.getPrimary(), "GET", 0,
                    request.getSecondary()), AppContext.getServerConfiguration().getApiKey());
        } catch (Exception e) {
            throw error(context, StringDecoder.decode(4140));
        }
        try {
            if (response.getStatusCode() / 100 != 2) {
                throw error(context, StringDecoder.decode(4140));
            }
            Hashtable<String, Object> values;
            try {
                values = read(response);
            } catch (Exception e) {
                throw error(context, StringDecoder.decode(4141));
            }
            if (values.containsKey("error")) {
                throw error(context, (String) values.get("error"));
            }
            return values;
        } finally {
            HttpManager.instance.close();
        }
    }

    private static ControllerException error(Element context, String key) {
        return new ControllerException(key, context.getError(key).getText());
    }

    private static Hashtable<String, Object> read(HttpResponse response) throws Exception {
        if (response.getContentKind() != 1) {
            throw new IllegalArgumentException(Integer.toString(response.getContentKind()));
        }
        InputStream in = response.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        JSONObject answer = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
        Hashtable<String, Object> values = new Hashtable<>();
        for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = answer.get(key);
            values.put(key, value instanceof JSONArray ? transactions((JSONArray) value) : value.toString());
        }
        return values;
    }

    private static List<Transaction> transactions(JSONArray array) throws Exception {
        List<Transaction> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Transaction transaction = new Transaction(item.getString("id"), item.getString("name"),
                    item.optString("record", null));
            JSONArray fields = item.getJSONArray("items");
            for (int f = 0; f < fields.length(); f++) {
                transaction.getItems().add(new TransactionEntry(f + 1, fields.getString(f)));
            }
            JSONArray lines = item.getJSONArray("lines");
            for (int l = 0; l < lines.length(); l++) {
                transaction.getLines().add(new RecipientLine(lines.getString(l)));
            }
            list.add(transaction);
        }
        return list;
    }
}
