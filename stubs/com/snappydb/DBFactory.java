// A stand-in for SnappyDB's DBFactory: the served snappydb-lib opens its store through a native
// library built for Android devices only, which cannot load on the JVM. This one opens the store as
// one file in the app's files directory, holding a sorted key -> serialized-value map, with only the
// DB members the app calls (get, getArray, put, del, findKeys, isOpen, close, destroy).
package com.snappydb;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.TreeMap;

public class DBFactory {

    public static DB open(Context context, String dbName, Kryo... kryo) throws SnappydbException {
        File file = new File(context.getFilesDir(), dbName + ".kv");
        return (DB) Proxy.newProxyInstance(DB.class.getClassLoader(), new Class<?>[]{DB.class},
                (proxy, method, args) -> {
                    synchronized (DBFactory.class) {
                        return call(file, method.getName(), args);
                    }
                });
    }

    private static Object call(File file, String name, Object[] args) throws SnappydbException {
        TreeMap<String, Object> map = read(file);
        switch (name) {
            case "isOpen":
                return true;
            case "close":
                return null;
            case "destroy":
                file.delete();
                return null;
            case "put":
                map.put((String) args[0], args[1]);
                write(file, map);
                return null;
            case "del":
                map.remove((String) args[0]);
                write(file, map);
                return null;
            case "findKeys":
                return map.subMap((String) args[0], (String) args[0] + Character.MAX_VALUE).keySet()
                        .toArray(new String[0]);
            case "get":
            case "getArray":
                Object value = map.get((String) args[0]);
                if (value == null) {
                    throw new SnappydbException("Failed to get a value for key " + args[0] + ": NotFound");
                }
                if (args.length == 1 || "get".equals(name)) {
                    return value;
                }
                Object[] values = (Object[]) value;
                Object typed = Array.newInstance((Class<?>) args[1], values.length);
                System.arraycopy(values, 0, typed, 0, values.length);
                return typed;
            default:
                throw new UnsupportedOperationException("SnappyDB stand-in: " + name);
        }
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> read(File file) throws SnappydbException {
        if (!file.exists()) {
            return new TreeMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (TreeMap<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SnappydbException(e.getMessage());
        }
    }

    private static void write(File file, TreeMap<String, Object> map) throws SnappydbException {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(map);
        } catch (IOException e) {
            throw new SnappydbException(e.getMessage());
        }
    }
}
