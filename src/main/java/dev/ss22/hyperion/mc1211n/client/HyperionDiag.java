/*
 * Logs each diagnostic key only the first time it is seen, until reset clears the record.
 */
package dev.ss22.hyperion.mc1211n.client;

import dev.ss22.hyperion.mc1211n.HyperionMod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Once-only diagnostic log lines: each key is logged the first time it is seen, until
 * {@link #reset()} clears the record.
 */
public final class HyperionDiag
{
    /**
     * A concurrent set whose add is atomic, so a key logs once even when two threads race.
     */
    private static final Set<String> SAID = ConcurrentHashMap.newKeySet();
    private HyperionDiag() {}

    public static void once(String key, String message)
    {
        if (SAID.add(key)) HyperionMod.LOG.info("[SS-22] {}", message);
    }

    public static void once(String key, String message, Object arg)
    {
        // The message is used as the format, so arg fills a {} placeholder in it.
        if (SAID.add(key)) HyperionMod.LOG.info("[SS-22] " + message, arg);
    }

    public static void reset()
    {
        SAID.clear();
    }
}
