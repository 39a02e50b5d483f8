package com.cyvevex.dp4mobile.common.managers;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values handed between flows, tasks and screens, kept per Type and per Origin (where the value
 * came from). A read without an origin gives the value stored last for the type, whatever its
 * origin. Shared by the UI thread and the command threads, so every member is synchronized.
 */
public final class ContextDataManager {

    public enum Type {
        SECURE_CHANNEL_MESSAGE, SECURE_CHANNEL_ACTION_ID, CHALLENGE_KEY, CHALLENGE, DATA_FIELDS,
        RESPONSE, TRANSACTION_LIST, SELECTED_TRANSACTION, USER_ID, FULL_ACTIVATION_DATA
    }

    public enum Origin {
        NOTIFICATION, SERVER, UI, SCANNER, AUTOLAUNCH, UNDEFINED
    }

    /**
     * The point of a flow a read is made for; a value set without an origin (UNDEFINED) is the
     * one kept for SIGNATURE_BACKUP.
     */
    public enum FlowStep {
        SIGNATURE_BACKUP
    }

    private static final Map<Type, LinkedHashMap<Origin, Object>> values = new EnumMap<>(Type.class);

    private ContextDataManager() {
    }

    public static synchronized void initialize() {
        values.clear();
    }

    public static synchronized void clear() {
        values.clear();
    }

    /** Clears every value but those of the origin. */
    public static synchronized void clearExcept(Origin origin) {
        for (LinkedHashMap<Origin, Object> byOrigin : values.values()) {
            byOrigin.keySet().retainAll(Collections.singleton(origin));
        }
    }

    public static synchronized void clear(Type type) {
        values.remove(type);
    }

    public static void remove(Type type) {
        clear(type);
    }

    /**
     * Stores the value for the type and origin; it becomes the type's latest value. A null value
     * removes the entry.
     */
    public static synchronized void put(Object value, Type type, Origin origin) {
        LinkedHashMap<Origin, Object> byOrigin = values.get(type);
        if (byOrigin == null) {
            byOrigin = new LinkedHashMap<>();
            values.put(type, byOrigin);
        }
        byOrigin.remove(origin);
        if (value != null) {
            byOrigin.put(origin, value);
        }
    }

    public static void put(Object value, Type type) {
        put(value, type, Origin.UNDEFINED);
    }

    public static void store(Object value, Type type, Origin origin) {
        put(value, type, origin);
    }

    public static void setFrom(Object value, Type type, Origin origin) {
        put(value, type, origin);
    }

    public static void set(Object value, Type type) {
        put(value, type, Origin.UNDEFINED);
    }

    public static synchronized Object get(Type type) {
        LinkedHashMap<Origin, Object> byOrigin = values.get(type);
        Object latest = null;
        if (byOrigin != null) {
            for (Object value : byOrigin.values()) {
                latest = value;
            }
        }
        return latest;
    }

    public static Object lookup(Type type) {
        return get(type);
    }

    public static synchronized Object get(Type type, Origin origin) {
        LinkedHashMap<Origin, Object> byOrigin = values.get(type);
        return byOrigin == null ? null : byOrigin.get(origin);
    }

    public static Object getFrom(Type type, Origin origin) {
        return get(type, origin);
    }

    public static Object getAt(Type type, Origin origin, FlowStep step) {
        return get(type, origin);
    }

    /**
     * The value of the first origin, in the order given, that has one.
     */
    public static synchronized Object get(Type type, Origin[] origins) {
        for (Origin origin : origins) {
            Object value = get(type, origin);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
