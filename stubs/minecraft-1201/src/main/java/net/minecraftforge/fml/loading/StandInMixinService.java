// Stand-in for the mixin service Forge's loader gives Mixin (not a Forge class): it tells Mixin which
// side the game runs as, from FMLEnvironment.dist, and finds classes and resources on the class path.
// The loader that would apply mixins can't be had, so it offers Mixin no transformer: configs and
// their plugins can be read and asked, but nothing is woven.
package net.minecraftforge.fml.loading;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import net.minecraftforge.api.distmarker.Dist;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * Gives Mixin fixed answers: PREINIT as the first phase, Java 8 to 17 as the compatibility range,
 * no agents or containers beyond a virtual primary one, and classes and resources found through
 * this class's own loader.
 */
public class StandInMixinService implements IMixinService, IClassProvider {
  private final ReEntranceLock lock = new ReEntranceLock(1);

  @Override
  public String getName() {
    return "Forge stand-in";
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public void prepare() {}

  @Override
  public MixinEnvironment.Phase getInitialPhase() {
    return MixinEnvironment.Phase.PREINIT;
  }

  @Override
  public void offer(IMixinInternal internal) {}

  @Override
  public void init() {}

  @Override
  public void beginPhase() {}

  @Override
  public void checkEnv(Object bootSource) {}

  @Override
  public ReEntranceLock getReEntranceLock() {
    return lock;
  }

  @Override
  public IClassProvider getClassProvider() {
    return this;
  }

  @Override
  public IClassBytecodeProvider getBytecodeProvider() {
    return null;
  }

  @Override
  public ITransformerProvider getTransformerProvider() {
    return null;
  }

  @Override
  public IClassTracker getClassTracker() {
    return null;
  }

  @Override
  public IMixinAuditTrail getAuditTrail() {
    return null;
  }

  @Override
  public Collection<String> getPlatformAgents() {
    return List.of();
  }

  @Override
  public IContainerHandle getPrimaryContainer() {
    return new ContainerHandleVirtual(getName());
  }

  @Override
  public Collection<IContainerHandle> getMixinContainers() {
    return List.of();
  }

  @Override
  public InputStream getResourceAsStream(String name) {
    return StandInMixinService.class.getClassLoader().getResourceAsStream(name);
  }

  /** The side the loader runs the game as. */
  @Override
  public String getSideName() {
    return FMLEnvironment.dist == Dist.CLIENT ? "CLIENT" : "SERVER";
  }

  @Override
  public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() {
    return MixinEnvironment.CompatibilityLevel.JAVA_8;
  }

  @Override
  public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
    return MixinEnvironment.CompatibilityLevel.JAVA_17;
  }

  @Override
  public ILogger getLogger(String name) {
    return new Slf4jLogger(name);
  }

  /** Mixin's log, written to the game's (SLF4J) log. */
  private static final class Slf4jLogger extends LoggerAdapterAbstract {
    private final Logger log;

    Slf4jLogger(String name) {
      super(name);
      this.log = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
      return "SLF4J";
    }

    @Override
    public void catching(Level level, Throwable t) {
      log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
      switch (level) {
        // Mixin's FATAL has no SLF4J level, so it logs as error; TRACE and any other level fall to
        // trace.
        case FATAL, ERROR -> log.error(message, params);
        case WARN -> log.warn(message, params);
        case INFO -> log.info(message, params);
        case DEBUG -> log.debug(message, params);
        default -> log.trace(message, params);
      }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
      // Passes the throwable as the only parameter; SLF4J takes a trailing Throwable that no
      // placeholder uses as the logged exception, so its stack trace is kept.
      log(level, message, new Object[] {t});
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
      log.debug("Throwing", t);
      return t;
    }
  }

  @Override
  public URL[] getClassPath() {
    return new URL[0];
  }

  @Override
  public Class<?> findClass(String name) throws ClassNotFoundException {
    return Class.forName(name, true, StandInMixinService.class.getClassLoader());
  }

  @Override
  public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
    return Class.forName(name, initialize, StandInMixinService.class.getClassLoader());
  }

  @Override
  public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
    return findClass(name, initialize);
  }
}
