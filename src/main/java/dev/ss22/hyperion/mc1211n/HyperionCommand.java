/*
 * Keeps the collapse chance as a share from 0 to 1 and persists it in a properties file in the
 * config directory. register must run before collapse() is meaningful: it fixes the file, loads
 * the saved value and adds the /ss22hyperion command. That command has a help branch for everyone
 * and an op-only collapse branch that reports, resets or sets the chance as a percent. A failed
 * read falls back to the default, and a failed write is only logged.
 */
package dev.ss22.hyperion.mc1211n;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class HyperionCommand {

    public static final float DEFAULT_COLLAPSE = 0.10f;

    public static final String ROOT = "ss22hyperion";

    private static final String FILE = "ss22-hyperion.properties";
    private static final String KEY = "collapse_chance";

    /**
     * The field is volatile so that a value set by the command is visible to any thread reading
     * collapse().
     */
    private static volatile float collapse = DEFAULT_COLLAPSE;

    private static File file;

    private HyperionCommand() { }

    public static float collapse() { return collapse; }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                File configDir, Predicate<CommandSourceStack> op) {
        // A null config directory turns off persistence: load() keeps the default and save() does
        // nothing.
        file = configDir == null ? null : new File(configDir, FILE);
        load();
        dispatcher.register(Commands.literal(ROOT)
                .then(Commands.literal("help")
                        .executes(ctx -> help(ctx.getSource())))
                .then(Commands.literal("collapse")
                        .requires(op)
                        .executes(ctx -> report(ctx.getSource()))
                        .then(Commands.literal("reset")
                                .executes(ctx -> apply(ctx.getSource(), DEFAULT_COLLAPSE)))
                        .then(Commands.argument("percent", FloatArgumentType.floatArg(0f, 100f))
                                .executes(ctx -> apply(ctx.getSource(),
                                        FloatArgumentType.getFloat(ctx, "percent") / 100f)))));
    }

    private static int help(CommandSourceStack source) {
        for (String line : HyperionText.TIPS) {
            source.sendSuccess(() -> Component.translatable(line), false);
        }
        return com.mojang.brigadier.Command.SINGLE_SUCCESS;
    }

    private static int report(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable(
                "ss22.hyperion.command.collapse.get", percent(collapse)), false);
        return com.mojang.brigadier.Command.SINGLE_SUCCESS;
    }

    private static int apply(CommandSourceStack source, float share) {
        // The value is clamped and saved before the reply, and the reply's true flag also
        // broadcasts the change to other operators.
        collapse = Math.max(0f, Math.min(1f, share));
        save();
        source.sendSuccess(() -> Component.translatable(
                "ss22.hyperion.command.collapse.set", percent(collapse)), true);
        return com.mojang.brigadier.Command.SINGLE_SUCCESS;
    }

    /**
     * A whole percent prints without a decimal and anything else prints with one. For example, 0.5
     * gives "50%" and 0.125 gives "12.5%".
     */
    private static String percent(float share) {
        float value = share * 100f;
        return (value == Math.round(value)
                ? Integer.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value)) + "%";
    }

    private static void load() {
        if (file == null || !file.isFile()) {
            collapse = DEFAULT_COLLAPSE;
            return;
        }
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (Exception ex) {
            HyperionMod.LOG.warn("SS-22 Hyperion could not read {}; the collapse chance stays at {}",
                    file, percent(DEFAULT_COLLAPSE));
            collapse = DEFAULT_COLLAPSE;
            return;
        }
        float value = DEFAULT_COLLAPSE;
        try {
            // A missing key parses the default's own string. A file value of 2 is later clamped to
            // 1, meaning 100%.
            value = Float.parseFloat(props.getProperty(KEY, Float.toString(DEFAULT_COLLAPSE)).trim());
        } catch (NumberFormatException ex) {
            HyperionMod.LOG.warn("SS-22 Hyperion found no usable {} in {}; using {}",
                    KEY, file, percent(DEFAULT_COLLAPSE));
        }
        collapse = Math.max(0f, Math.min(1f, value));
    }

    /**
     * Only the collapse key is written, replacing the whole file.
     */
    private static void save() {
        if (file == null) return;
        Properties props = new Properties();
        props.setProperty(KEY, Float.toString(collapse));
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) parent.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                props.store(out, "SS-22 Hyperion - see /ss22hyperion collapse");
            }
        } catch (Exception ex) {
            HyperionMod.LOG.warn("SS-22 Hyperion could not write {}; the collapse chance will not survive a restart", file);
        }
    }
}
