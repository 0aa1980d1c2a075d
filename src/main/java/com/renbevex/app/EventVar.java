package com.renbevex.app;

import java.nio.charset.StandardCharsets;

/**
 * A named, typed variable of an {@link Event}: an int, a long or a String (which may be null).
 */
public class EventVar {

    /**
     * These values are written into the byte form as they are. Changing one breaks the decoding of
     * bytes made with the old value.
     */
    static final byte TYPE_INT = 0;
    static final byte TYPE_LONG = 1;
    static final byte TYPE_STRING = 2;

    private final String mName;
    private final byte mType;
    private final long mValue;
    private final byte[] mStrValue;

    EventVar(String name, byte type, long value, byte[] strValue) {
        mName = name;
        mType = type;
        mValue = value;
        mStrValue = strValue;
    }

    public EventVar(String name, int value) {
        this(name, TYPE_INT, value, null);
    }

    public EventVar(String name, long value) {
        this(name, TYPE_LONG, value, null);
    }

    public EventVar(String name, String value) {
        // A null String stays null and does not become "".
        this(name, TYPE_STRING, 0, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return mName;
    }

    /** The numeric value (a long is cut to int); 0 for a String variable. */
    public int getValue() {
        // A long outside the int range wraps. For example, 4294967297L gives 1.
        return (int) mValue;
    }

    /** The String value as UTF-8 bytes; null for a numeric variable or a null String. */
    public byte[] getStrValue() {
        // The stored array itself is returned, so callers must not change it.
        return mStrValue;
    }

    /** The value as an Integer, Long or String (null for a null String). */
    public Object get() {
        if (mType == TYPE_INT) return (int) mValue;
        if (mType == TYPE_LONG) return mValue;
        return mStrValue == null ? null : new String(mStrValue, StandardCharsets.UTF_8);
    }

    byte getType() {
        return mType;
    }

    long getLongValue() {
        return mValue;
    }

    @Override
    public String toString() {
        Object v = get();
        // Strings are quoted and longs end in L, so x="5", x=5L and x=5 stay distinct in logs.
        return mName + "=" + (v instanceof String ? "\"" + v + "\"" : v instanceof Long ? v + "L" : String.valueOf(v));
    }
}
