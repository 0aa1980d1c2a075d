package com.renbevex.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The unit of traffic between the SMM engine and the handlers: a name (B2D_* from the engine,
 * D2B_* back to it) and typed variables. {@link #toByteArray()} and {@link #Event(byte[])} carry
 * it through Intent extras ("serviceStartMsg", "eventMsg").
 */
public class Event {

    private final String mName;
    private final List<EventVar> mVars = new ArrayList<>();

    public Event(String name) {
        mName = name;
    }

    /**
     * This reads the layout that toByteArray writes. First comes the name and then the variable
     * count. Each variable then has its name, a type byte, and either an int length followed by
     * bytes (-1 for null) or an 8-byte number.
     */
    public Event(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no event data");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        mName = in.readUTF();
        // A count larger than the data ends in an EOFException from one of the reads below.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            byte type = in.readByte();
            if (type == EventVar.TYPE_STRING) {
                int len = in.readInt();
                byte[] value = null;
                // A negative length means a null String, and no bytes follow it.
                if (len >= 0) {
                    value = new byte[len];
                    in.readFully(value);
                }
                mVars.add(new EventVar(name, type, 0, value));
            } else if (type == EventVar.TYPE_INT || type == EventVar.TYPE_LONG) {
                // An int is stored in 8 bytes as well, because toByteArray writes every number as
                // a long.
                mVars.add(new EventVar(name, type, in.readLong(), null));
            } else {
                throw new IOException("bad variable type " + type);
            }
        }
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF accepts at most 65535 encoded bytes and throws UTFDataFormatException beyond
        // that.
        out.writeUTF(mName);
        out.writeInt(mVars.size());
        for (EventVar v : mVars) {
            out.writeUTF(v.getName());
            out.writeByte(v.getType());
            if (v.getType() == EventVar.TYPE_STRING) {
                byte[] value = v.getStrValue();
                // -1 marks a null String, which keeps null and "" apart after decoding.
                out.writeInt(value == null ? -1 : value.length);
                if (value != null) out.write(value);
            } else {
                out.writeLong(v.getLongValue());
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    public String getName() {
        return mName;
    }

    /** Adds a variable; a later one with the same name replaces the earlier one. */
    public Event addVar(EventVar v) {
        // Replacing a variable moves its name to the end of the order.
        EventVar old = getVar(v.getName());
        if (old != null) mVars.remove(old);
        mVars.add(v);
        return this;
    }

    public EventVar getVar(String name) {
        for (EventVar v : mVars) {
            if (v.getName().equals(name)) return v;
        }
        return null;
    }

    /** The int value of the variable, 0 when it is absent. */
    public int getVarValue(String name) {
        EventVar v = getVar(name);
        return v == null ? 0 : v.getValue();
    }

    /** The String value of the variable as bytes, null when it is absent. */
    public byte[] getVarStrValue(String name) {
        EventVar v = getVar(name);
        return v == null ? null : v.getStrValue();
    }

    public List<EventVar> getVars() {
        // The list is read-only, so changes go through addVar.
        return Collections.unmodifiableList(mVars);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(mName);
        for (EventVar v : mVars) sb.append(' ').append(v);
        return sb.toString();
    }
}
