/*
 * Keeps a concurrent set of keys already logged, so each diagnostic message is written once no
 * matter how often or from which thread it is triggered. reset empties the set, and every message
 * can then be logged again.
 */
package dev.ss22.hyperion.mc1201.client;

import dev.ss22.hyperion.mc1201.HyperionMod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages logged at most once per key until {@link #reset()}.
 */
public final class HyperionDiag {
    private static final Set<String> SAID = ConcurrentHashMap.newKeySet();

    private HyperionDiag() {}

    /** Logs {@code message} the first time {@code key} comes up. */
    public static void once(String key, String message) {
        // Set.add returns true only for the thread that inserts the key first, so two threads
        // racing on the same key log once.
        if (SAID.add(key)) HyperionMod.LOG.info("[SS-22] {}", message);
    }

    /** Same, with {@code message} used as the format for one argument. */
    public static void once(String key, String message, Object arg) {
        // The message is joined to the prefix and then used as the logger's pattern, so its {}
        // placeholder receives arg.
        if (SAID.add(key)) HyperionMod.LOG.info("[SS-22] " + message, arg);
    }

    /** Forgets every key, so each message can be logged again. */
    public static void reset() { SAID.clear(); }
}
