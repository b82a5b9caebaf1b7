// A stand-in for SnappyDB's DBFactory: the served snappydb-lib opens its store through a native
// library built for Android devices only, which cannot load on the JVM. This one opens the store as
// one file in the app's files directory, holding a sorted key -> value map written with Kryo (as the
// real library stores its values, so values need not be java.io.Serializable all through, e.g. the
// androidx ArrayMap under patched.ArrayMap), with only the DB members the app calls (get, getArray,
// put, del, findKeys, isOpen, close, destroy).
package com.snappydb;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.TreeMap;

public class DBFactory {

    public static DB open(Context context, String dbName, Kryo... kryo) throws SnappydbException {
        Kryo serializer = kryo.length > 0 ? kryo[0] : new Kryo();
        if (kryo.length == 0) {
            // classes without a no-argument constructor are made without calling one
            Kryo.DefaultInstantiatorStrategy instantiators = new Kryo.DefaultInstantiatorStrategy();
            instantiators.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
            serializer.setInstantiatorStrategy(instantiators);
        }
        return (DB) Proxy.newProxyInstance(DB.class.getClassLoader(), new Class<?>[]{DB.class},
                (proxy, method, args) -> {
                    synchronized (DBFactory.class) {
                        return call(serializer, new File(filesDir(context), dbName + ".kv"), method.getName(), args);
                    }
                });
    }

    /**
     * The files directory of the application that runs now: a store opened once stays with the
     * process's current application, as the on-device store stays with the app's data.
     */
    private static File filesDir(Context opener) {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return ((Context) app).getFilesDir();
            }
        } catch (ReflectiveOperationException e) {
            // fall back to the context the store was opened with
        }
        return opener.getFilesDir();
    }

    private static Object call(Kryo kryo, File file, String name, Object[] args) throws SnappydbException {
        TreeMap<String, Object> map = read(kryo, file);
        switch (name) {
            // isOpen is always true and close does nothing here, so calls after close still work;
            // a closed SnappyDB store reports false from isOpen.
            case "isOpen":
                return true;
            case "close":
                return null;
            case "destroy":
                file.delete();
                return null;
            case "put":
                map.put((String) args[0], args[1]);
                write(kryo, file, map);
                return null;
            case "del":
                map.remove((String) args[0]);
                write(kryo, file, map);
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
    private static TreeMap<String, Object> read(Kryo kryo, File file) throws SnappydbException {
        if (!file.exists()) {
            return new TreeMap<>();
        }
        try (Input in = new Input(new FileInputStream(file))) {
            return kryo.readObject(in, TreeMap.class);
        } catch (IOException | KryoException e) {
            throw new SnappydbException(e.getMessage());
        }
    }

    private static void write(Kryo kryo, File file, TreeMap<String, Object> map) throws SnappydbException {
        file.getParentFile().mkdirs();
        try {
            // the whole map is serialised before the file is touched, so a failed put leaves it whole
            Output out = new Output(4096, -1);
            kryo.writeObject(out, map);
            Files.write(file.toPath(), out.toBytes());
        } catch (IOException | KryoException e) {
            throw new SnappydbException(e.getMessage());
        }
    }
}
