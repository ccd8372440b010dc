/*
 * Keeps a session-wide set of switched-off effect keys, which callers check before running an
 * effect and add to when it throws. Nothing here ever removes a key, so a switched-off effect
 * stays off until the class is reloaded.
 */
package dev.ss22.hyperion.mc1211n.client;

import dev.ss22.hyperion.mc1211n.HyperionMod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Switches off a failing effect for the rest of the session. Callers check {@link #broken} before
 * running an effect and report failures through {@link #fail}; each key is logged only once.
 */
public final class HyperionGuard {

    /** Switched-off effects this session, by key. */
    private static final Set<String> BROKEN = ConcurrentHashMap.newKeySet();

    private HyperionGuard() {}

    /** Has the effect {@code key} been switched off? */
    public static boolean broken(String key) { return BROKEN.contains(key); }

    /** Switches {@code key}'s effect off, logging the failure the first time. */
    public static void fail(String key, String name, Throwable failure) {
        // Set.add returns true only for the first insertion of a key. Even if several threads fail
        // at once, the error is logged once per key.
        if (BROKEN.add(key))
            HyperionMod.LOG.error("SS-22 Hyperion switched off {} after it failed; the rest keeps working. "
                    + "Please report this stack trace.", name, failure);
    }
}
