// Stand-in for the host's protocol library: reads maps and lists from a message body.
package com.yy.mobile.yyprotocol.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what ProtoMapWriter wrote: a Uint32 count, then the elements. Entries are added to the
 * collection the caller passes in.
 */
public class ProtoMapReader {

    private static int count(ProtoReader reader) {
        return (int) reader.readUint32().longValue();
    }

    public static void readStringMap(ProtoReader reader, Map<String, String> map) {
        for (int i = count(reader); i > 0; i--) {
            String key = reader.readString();
            map.put(key, reader.readString());
        }
    }

    public static void readMap(ProtoReader reader, Map<String, String> map) {
        readStringMap(reader, map);
    }

    public static void popStringMap(ProtoReader reader, Map<String, String> map) {
        readStringMap(reader, map);
    }

    public static void unmarshallMap(ProtoReader reader, Map<String, String> map) {
        readStringMap(reader, map);
    }

    public static void readStringStringMap(ProtoReader reader, Map<String, String> map) {
        readStringMap(reader, map);
    }

    public static void readStringMapList(ProtoReader reader, Collection<Map<String, String>> list) {
        for (int i = count(reader); i > 0; i--) {
            Map<String, String> map = new HashMap<>();
            readStringMap(reader, map);
            list.add(map);
        }
    }

    public static void readUint32StringMap(ProtoReader reader, Map<Uint32, String> map) {
        for (int i = count(reader); i > 0; i--) {
            Uint32 key = reader.readUint32();
            map.put(key, reader.readString());
        }
    }

    public static void readUint32StringMapList(ProtoReader reader, Collection<Map<Uint32, String>> list) {
        for (int i = count(reader); i > 0; i--) {
            Map<Uint32, String> map = new HashMap<>();
            readUint32StringMap(reader, map);
            list.add(map);
        }
    }

    public static void readMapList(ProtoReader reader, Collection<Map<Uint32, String>> list) {
        readUint32StringMapList(reader, list);
    }

    public static void readUint32KeyMapList(ProtoReader reader, Collection<Map<Uint32, String>> list) {
        readUint32StringMapList(reader, list);
    }

    public static void readMapOfStringMaps(ProtoReader reader, Map<Uint32, Map<String, String>> map) {
        for (int i = count(reader); i > 0; i--) {
            Uint32 key = reader.readUint32();
            Map<String, String> value = new HashMap<>();
            readStringMap(reader, value);
            map.put(key, value);
        }
    }

    public static void readNumberMap(ProtoReader reader, Map<String, Uint32> map) {
        for (int i = count(reader); i > 0; i--) {
            String key = reader.readString();
            map.put(key, reader.readUint32());
        }
    }

    public static void readUint32Map(ProtoReader reader, Map<Uint32, Uint32> map) {
        for (int i = count(reader); i > 0; i--) {
            Uint32 key = reader.readUint32();
            map.put(key, reader.readUint32());
        }
    }

    public static void readUint32NestedMap(ProtoReader reader, Map<Uint32, Map<Uint32, Uint32>> map) {
        for (int i = count(reader); i > 0; i--) {
            Uint32 key = reader.readUint32();
            Map<Uint32, Uint32> value = new HashMap<>();
            readUint32Map(reader, value);
            map.put(key, value);
        }
    }

    public static void readUint32List(ProtoReader reader, Collection<Uint32> list) {
        for (int i = count(reader); i > 0; i--) {
            list.add(reader.readUint32());
        }
    }

    public static void readUint32Set(ProtoReader reader, Collection<Uint32> set) {
        readUint32List(reader, set);
    }

    public static void readUint32ListMap(ProtoReader reader, Map<Uint32, List<Uint32>> map) {
        for (int i = count(reader); i > 0; i--) {
            Uint32 key = reader.readUint32();
            List<Uint32> value = new ArrayList<>();
            readUint32List(reader, value);
            map.put(key, value);
        }
    }

    public static void popUint8Uint32Map(ProtoReader reader, Map<Uint8, Uint32> map) {
        for (int i = count(reader); i > 0; i--) {
            Uint8 key = reader.readUint8();
            map.put(key, reader.readUint32());
        }
    }

    private static <T extends Marshallable> T readMarshallable(ProtoReader reader, Class<T> cls) {
        try {
            java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            item.unmarshall(reader);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
    }

    public static <T extends Marshallable> void readMarshallableList(ProtoReader reader, Collection<T> list, Class<T> cls) {
        for (int i = count(reader); i > 0; i--) {
            list.add(readMarshallable(reader, cls));
        }
    }

    public static <T extends Marshallable> void popMarshallableCollection(ProtoReader reader, Collection<T> list, Class<T> cls) {
        readMarshallableList(reader, list, cls);
    }

    public static <T extends Marshallable> void unmarshallList(ProtoReader reader, Collection<T> list, Class<T> cls) {
        readMarshallableList(reader, list, cls);
    }

    public static <T extends Marshallable> void readMessageMap(ProtoReader reader, Map<Uint32, T> map, Class<T> cls) {
        for (int i = count(reader); i > 0; i--) {
            Uint32 key = reader.readUint32();
            map.put(key, readMarshallable(reader, cls));
        }
    }

    public static <T extends Marshallable> void readUint32KeyMap(ProtoReader reader, Map<Uint32, T> map, Class<T> cls) {
        readMessageMap(reader, map, cls);
    }

    public static <T extends Marshallable> void readStringMessageMap(ProtoReader reader, Map<String, T> map, Class<T> cls) {
        for (int i = count(reader); i > 0; i--) {
            String key = reader.readString();
            map.put(key, readMarshallable(reader, cls));
        }
    }
}
