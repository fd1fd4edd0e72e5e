// Stand-in for the host's protocol library: writes maps and lists into a message body.
package com.yy.mobile.yyprotocol.core;

import java.util.Collection;
import java.util.Map;

/**
 * Each collection is a Uint32 count followed by its elements; ProtoMapReader reads them back.
 */
public class ProtoMapWriter {

    public static void writeStringMap(ProtoWriter writer, Map<String, String> map) {
        writer.writeInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                writer.writeString(entry.getKey());
                writer.writeString(entry.getValue());
            }
        }
    }

    public static void writeMap(ProtoWriter writer, Map<String, String> map) {
        writeStringMap(writer, map);
    }

    public static void pushStringMap(ProtoWriter writer, Map<String, String> map) {
        writeStringMap(writer, map);
    }

    public static void marshallMap(ProtoWriter writer, Map<String, String> map) {
        writeStringMap(writer, map);
    }

    public static void writeStringStringMap(ProtoWriter writer, Map<String, String> map) {
        writeStringMap(writer, map);
    }

    public static void pushUint8Uint32Map(ProtoWriter writer, Map<Uint8, Uint32> map) {
        writer.writeInt(map.size());
        for (Map.Entry<Uint8, Uint32> entry : map.entrySet()) {
            writer.writeUint8(entry.getKey());
            writer.writeUint32(entry.getValue());
        }
    }

    public static void writeMarshallableList(ProtoWriter writer, Collection<? extends Marshallable> list) {
        writer.writeInt(list.size());
        for (Marshallable item : list) {
            item.marshall(writer);
        }
    }

    public static void writeUint32Collection(ProtoWriter writer, Collection<Uint32> list) {
        writer.writeInt(list.size());
        for (Uint32 item : list) {
            writer.writeUint32(item);
        }
    }

    public static void writeUint32List(ProtoWriter writer, Collection<Uint32> list) {
        writeUint32Collection(writer, list);
    }

    public static void writeUint32NestedMap(ProtoWriter writer, Map<Uint32, Map<Uint32, Uint32>> map) {
        writer.writeInt(map.size());
        for (Map.Entry<Uint32, Map<Uint32, Uint32>> entry : map.entrySet()) {
            writer.writeUint32(entry.getKey());
            writer.writeInt(entry.getValue().size());
            for (Map.Entry<Uint32, Uint32> inner : entry.getValue().entrySet()) {
                writer.writeUint32(inner.getKey());
                writer.writeUint32(inner.getValue());
            }
        }
    }
}
