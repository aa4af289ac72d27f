/*
 * Static helpers shared across the app: building lazy values, copying maps into read-only views,
 * summing protobuf varint sizes with extra byte counts, and adding numbered fields to a builder.
 * Others append config entries to lists, concatenate strings, wrap one key and value in a new
 * HashMap, close several kinds of resources, and fail a CompletableValue with a
 * CameraOperationException. The methods share no state and can be called in any order. The class
 * is abstract, so these helpers are reached through the class name.
 */
package app;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import bindings.EntryFactory;

import camera.CameraOperationException;

import camerainternal.ConfigEntry;
import camerainternal.ConfigKey;
import camerainternal.ConfigList;
import camerainternal.ConfigScope;
import camerainternal.DefaultConfigEntry;

import com.google.protobuf.CodedOutputStream;

import coroutines.CompletableValue;

import encoding.EntryValue;
import encoding.NumberedEntry;

import futures.FutureResolver;

import handlers.ClassHandler;

import helpers.FieldValue;
import helpers.NumberedField;

import init.LazyInitializer;

import lazy.LazyValue;
import lazy.LazyValues;

import products.BuildResult;

import state.StateSink;
import state.StateSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class CommonUtils implements FutureResolver {

    public static LazyValue createFromPair(StateSource one, StateSink two, int size) {
        return LazyValues.of(new LazyInitializer(size, 5, one, two));
    }

    public static Map makeUnmodifiable(HashMap source) {
        // The map is copied first, so later changes to source do not show through the returned
        // read-only view.
        return Collections.unmodifiableMap(new HashMap<>(source));
    }

    public static int varintSize3(int a, int b, int c) {
        // Gives the unsigned varint length of a plus two byte counts already computed; e.g. a =
        // 300 takes 2 bytes, so (300, 1, 4) gives 7.
        return CodedOutputStream.computeUInt32SizeNoTag(a) + b + c;
    }

    public static int varintSize4(int a, int b, int c, int d) {
        // Unlike the other sums, a is measured with computeInt32SizeNoTag, which counts any
        // negative value as 10 bytes; e.g. (-1, 1, 0, 0) gives 11, while (127, 1, 0, 0) gives 2.
        return CodedOutputStream.computeInt32SizeNoTag(a) + b + c + d;
    }

    public static int sumVarint3(int a, int b, int c) {
        return CodedOutputStream.computeUInt32SizeNoTag(a) + b + c;
    }

    public static int sumVarint4(int a, int b, int c, int d) {
        // Same as sumVarint3 with one more count; e.g. (1, 2, 3, 4) gives 1 + 2 + 3 + 4 = 10.
        return CodedOutputStream.computeUInt32SizeNoTag(a) + b + c + d;
    }

    public static BuildResult build(int fieldNumber, FieldValue value, com.it_nomads.fluttersecurestorage.ciphers.MethodCall builder) {
        // The field is added before build is called, so the returned result includes it. The
        // builder itself is changed in place.
        builder.addField(new NumberedField(fieldNumber, value));
        return builder.build();
    }

    public static BuildResult buildWithMapper(int fieldNumber, EntryValue value, com.it_nomads.fluttersecurestorage.ciphers.MethodCall builder) {
        builder.addField(new NumberedEntry(fieldNumber, value));
        return builder.build();
    }

    public static void addPairedListener(ConfigList list, DefaultConfigEntry defaultEntry, ConfigScope scope, ConfigKey key, ConfigEntry entry) {
        // The default entry goes in first, then the entry made from scope, key and entry, so the
        // two sit next to each other in that order.
        list.add(defaultEntry);
        list.add(EntryFactory.create(scope, key, entry));
    }

    public static void addDualListeners(ConfigScope scope, ConfigKey key, ConfigList list, ConfigScope secondScope, ConfigKey secondKey) {
        ConfigEntry defaultEntry = DefaultConfigEntry.DEFAULT;
        // Both entries share the same DefaultConfigEntry.DEFAULT, one for each scope and key pair.
        list.add(EntryFactory.create(scope, key, defaultEntry));
        list.add(EntryFactory.create(secondScope, secondKey, defaultEntry));
    }

    public static ConfigList registerHandler(ConfigScope scope, ConfigKey key, ConfigList list, ArrayList builders, ConfigList next) {
        // Adds a default entry for scope and key to list, queues next in builders, and returns a
        // fresh empty ConfigList. The returned list has not been added anywhere yet.
        list.add(EntryFactory.create(scope, key, DefaultConfigEntry.DEFAULT));
        builders.add(next);
        return new ConfigList();
    }

    public static ConfigList appendAndReset(ArrayList list, ConfigList builder) {
        // The finished builder is stored and a new empty one is returned, so the caller can keep
        // filling the returned list while the old one stays in list.
        list.add(builder);
        return new ConfigList();
    }

    public static ClassCastException castFailure(Object instance) {
        // The getClass call throws NullPointerException when instance is null, so only a non-null
        // instance yields the returned ClassCastException, which has no message.
        instance.getClass();
        return new ClassCastException();
    }

    public static String concatWithInt(String prefix, int value) {
        // For example, ("size=", 3) gives "size=3".
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatWithIntPair(String prefix, int first, String middle, int second) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).toString();
    }

    public static String concatTwo(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static String concatWithIntSuffix(String prefix, String suffix, int value) {
        // The int goes between prefix and suffix despite the parameter order: ("a", "b", 7) gives
        // "a7b".
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatWithThrowable(String prefix, Throwable cause, String middle, String suffix) {
        // A null cause is appended as the text null.
        return new StringBuilder(prefix).append(cause).append(middle).append(suffix).toString();
    }

    public static String appendTwoStrings(StringBuilder stringBuilder, String first, String second) {
        // The builder is changed in place and still holds the appended text after the string is
        // returned.
        stringBuilder.append(first);
        stringBuilder.append(second);
        return stringBuilder.toString();
    }

    public static String appendIntAndString(StringBuilder stringBuilder, int value, String suffix) {
        stringBuilder.append(value);
        stringBuilder.append(suffix);
        return stringBuilder.toString();
    }

    public static StringBuilder newBuilderWithInt(String prefix, String suffix, int value) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static HashMap mapOfClassHandler(Class key, NumberedField value) {
        // Each call makes a new mutable one-entry map. The three mapOf helpers differ only in the
        // type of the value.
        HashMap hashMap = new HashMap();
        hashMap.put(key, value);
        return hashMap;
    }

    public static HashMap mapOfClassMapper(Class key, NumberedEntry value) {
        HashMap hashMap = new HashMap();
        hashMap.put(key, value);
        return hashMap;
    }

    public static HashMap mapOfClassFactory(Class key, ClassHandler value) {
        HashMap result = new HashMap();
        result.put(key, value);
        return result;
    }

    public static Map unmodifiableCopyOf(HashMap source) {
        // Same as makeUnmodifiable: the copy keeps the view independent of later changes to
        // source.
        return Collections.unmodifiableMap(new HashMap(source));
    }

    public static void closeResource(AutoCloseable resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            resource.close();
            return;
        }
        if (resource instanceof ExecutorService) {
            ExecutorService executor = (ExecutorService) resource;
            // The common ForkJoinPool is never shut down here, and an executor that has already
            // terminated is left alone.
            if (executor != ForkJoinPool.commonPool()) {
                boolean terminated = executor.isTerminated();
                if (!terminated) {
                    executor.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            // Waits in one-day slices until termination is reported, so this loop
                            // can block for as long as tasks keep running.
                            terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            // Only the first interrupt escalates to shutdownNow. Later interrupts
                            // are absorbed, and the wait continues.
                            if (!interrupted) {
                                executor.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        // The interrupt swallowed above is restored on the current thread once the
                        // executor has terminated.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
            return;
        }
        if (resource instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) resource).release();
        } else if (resource instanceof MediaDrm) {
            ((MediaDrm) resource).release();
        } else {
            androidx.lifecycle.Failures.throwIllegalArgument();
        }
    }

    public static void requireNull(Object obj) {
        // A null argument returns at once; any other value goes to Failures.throwIllegalState.
        if (obj == null) {
            return;
        }
        androidx.lifecycle.Failures.throwIllegalState();
    }

    public static void failWithMessage(String message, CompletableValue continuation) {
        // The message is wrapped in a new CameraOperationException, which becomes the
        // continuation's failure.
        continuation.completeExceptionally(new CameraOperationException(message));
    }

}
