/*
 * Records feature keys that have failed, so callers can check broken() and skip them. fail() logs
 * only the first failure of each key, because adding a duplicate returns false.
 */
package dev.ss22.hyperion.mc1201.client;

import dev.ss22.hyperion.mc1201.HyperionMod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HyperionGuard {
    private static final Set<String> BROKEN = ConcurrentHashMap.newKeySet();

    private HyperionGuard() {
    }

    public static boolean broken(String key) {
        return BROKEN.contains(key);
    }

    public static void fail(String key, String onScreen, Throwable cause) {
        if (BROKEN.add(key)) {
            HyperionMod.LOG.error(
                    "SS-22 Hyperion switched off {} after it failed; the rest keeps working. "
                            + "Please report this stack trace.", onScreen, cause);
        }
    }
}
