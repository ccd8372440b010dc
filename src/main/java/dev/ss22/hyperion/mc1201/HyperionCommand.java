/*
 * Keeps one server-wide collapse chance in a volatile static field and exposes it through a
 * Brigadier command. register() first points the store at a properties file in the config
 * directory and loads it, then builds the command tree: help for everyone, and collapse with its
 * report, reset and percent branches behind the admin predicate. Every change goes through
 * apply(), which clamps to 0..1, writes the file and reports the new value as a percentage.
 */
package dev.ss22.hyperion.mc1201;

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

/**
 * {@code /ss22hyperion <help | collapse [percent | reset]>} — the collapse chance, saved to
 * {@code ss22-hyperion.properties} in the given config directory across restarts.
 */
public final class HyperionCommand {

  public static final float DEFAULT_COLLAPSE = 0.1f;
  /** The command root word. */
  public static final String ROOT = "ss22hyperion";

  private static final String FILE = "ss22-hyperion.properties";
  private static final String KEY = "collapse_chance";

  /**
   * volatile, so a value set by the command is seen by any thread that reads collapse().
   */
  private static volatile float collapse = DEFAULT_COLLAPSE;
  private static File file;

  /** The current collapse chance, 0..1. */
  public static float collapse() {
    return collapse;
  }

  public static void register(
      CommandDispatcher<CommandSourceStack> dispatcher,
      File configDir,
      Predicate<CommandSourceStack> canAdmin) {
    // A null directory leaves file null, which makes load() use the default and save() do nothing,
    // so changes last only until restart.
    file = configDir == null ? null : new File(configDir, FILE);
    load();
    // Brigadier limits percent to 0..100 and the value is divided by 100, so "collapse 25" stores
    // 0.25; reset stores 0.1.
    dispatcher.register(
        Commands.m_82127_(ROOT)
            .then(Commands.m_82127_("help")
                .executes(ctx -> help(ctx.getSource())))
            .then(Commands.m_82127_("collapse")
                .requires(canAdmin)
                .executes(ctx -> report(ctx.getSource()))
                .then(Commands.m_82127_("reset")
                    .executes(ctx -> apply(ctx.getSource(), DEFAULT_COLLAPSE)))
                .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(0f, 100f))
                    .executes(ctx -> apply(
                        ctx.getSource(), FloatArgumentType.getFloat(ctx, "percent") / 100f)))));
  }

  /** Sends every line of {@link HyperionText#TIPS} to the source. */
  private static int help(CommandSourceStack source) {
    for (String line : HyperionText.TIPS) {
      source.m_288197_(() -> Component.m_237115_(line), false);
    }
    return com.mojang.brigadier.Command.SINGLE_SUCCESS;
  }

  private static int report(CommandSourceStack source) {
    source.m_288197_(
        () -> Component.m_237110_("ss22.hyperion.command.collapse.get", percent(collapse)), false);
    return com.mojang.brigadier.Command.SINGLE_SUCCESS;
  }

  private static int apply(CommandSourceStack source, float chance) {
    // Clamped again here so the stored value is always 0..1, whichever branch called.
    collapse = Math.max(0f, Math.min(1f, chance));
    save();
    // Broadcast to other operators as well.
    source.m_288197_(
        () -> Component.m_237110_("ss22.hyperion.command.collapse.set", percent(collapse)), true);
    return com.mojang.brigadier.Command.SINGLE_SUCCESS;
  }

  private static String percent(float chance) {
    float pct = chance * 100f;
    // Whole percentages print without decimals and others with one: 0.1f gives "10%", 0.125 gives
    // "12.5%".
    return (pct == Math.round(pct)
            ? Integer.toString(Math.round(pct))
            : String.format(Locale.ROOT, "%.1f", pct))
        + "%";
  }

  private static void load() {
    // A missing file is not an error; the default is used without a warning.
    if (file == null || !file.isFile()) {
      collapse = DEFAULT_COLLAPSE;
      return;
    }
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(file)) {
      p.load(in);
    } catch (Exception e) {
      HyperionMod.LOG.warn(
          "SS-22 Hyperion could not read {}; the collapse chance stays at {}", file, percent(DEFAULT_COLLAPSE));
      collapse = DEFAULT_COLLAPSE;
      return;
    }
    float chance = DEFAULT_COLLAPSE;
    try {
      // An absent key parses the default's own text, so only a value that is present but not a
      // number logs the warning.
      chance = Float.parseFloat(p.getProperty(KEY, Float.toString(DEFAULT_COLLAPSE)).trim());
    } catch (NumberFormatException ignored) {
      HyperionMod.LOG.warn("SS-22 Hyperion found no usable {} in {}; using {}", KEY, file, percent(DEFAULT_COLLAPSE));
    }
    // Out-of-range values are clamped, so 1.7 in the file loads as 1.0 and -0.2 as 0.
    collapse = Math.max(0f, Math.min(1f, chance));
  }

  private static void save() {
    if (file == null) return;
    Properties p = new Properties();
    p.setProperty(KEY, Float.toString(collapse));
    try {
      File parent = file.getParentFile();
      // Missing parent directories are created; the mkdirs result is not checked, and a failure
      // shows up as the exception below.
      if (parent != null && !parent.isDirectory()) parent.mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
        p.store(out, "SS-22 Hyperion - see /ss22hyperion collapse");
      }
    } catch (Exception e) {
      // A failed write only logs; the new chance still applies in memory.
      HyperionMod.LOG.warn("SS-22 Hyperion could not write {}; the collapse chance will not survive a restart", file);
    }
  }

  private HyperionCommand() {}
}
