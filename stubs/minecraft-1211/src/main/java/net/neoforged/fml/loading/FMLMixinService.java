// Stand-in for the mixin service NeoForge's loader gives Mixin: Mixin finds it through
// META-INF/services and asks it for the side it runs on (the loader's dist: CLIENT or SERVER), for
// classes, their bytecode and resources (from the class path), and for its logger.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterJava;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

public class FMLMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {
	private static IMixinTransformerFactory factory;
	private static IMixinTransformer transformer;
	private final ReEntranceLock lock = new ReEntranceLock(1);
	private final IContainerHandle container = new ContainerHandleVirtual(getName());

	private static ClassLoader loader() {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		return context != null ? context : FMLMixinService.class.getClassLoader();
	}

	@Override public String getName() { return "FML"; }

	@Override public boolean isValid() { return true; }

	@Override public void prepare() {}

	/** The game is loaded in one go, so Mixin starts in its default phase. */
	@Override public MixinEnvironment.Phase getInitialPhase() { return MixinEnvironment.Phase.DEFAULT; }

	/** Mixin hands its transformer factory over here; the loader's class loader transforms with it. */
	@Override
	public void offer(IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory factory) FMLMixinService.factory = factory;
	}

	/** Mixin's transformer (after MixinBootstrap.init), or null. */
	public static IMixinTransformer transformer() {
		if (transformer == null && factory != null) transformer = factory.createTransformer();
		return transformer;
	}

	@Override public void init() {}

	@Override public void beginPhase() {}

	@Override public void checkEnv(Object bootSource) {}

	@Override public ReEntranceLock getReEntranceLock() { return lock; }

	@Override public IClassProvider getClassProvider() { return this; }

	@Override public IClassBytecodeProvider getBytecodeProvider() { return this; }

	@Override public ITransformerProvider getTransformerProvider() { return this; }

	@Override public IClassTracker getClassTracker() { return this; }

	@Override public IMixinAuditTrail getAuditTrail() { return null; }

	@Override public Collection<String> getPlatformAgents() { return List.of(); }

	@Override public IContainerHandle getPrimaryContainer() { return container; }

	@Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }

	@Override public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }

	/** The side the loader runs on. */
	@Override public String getSideName() { return FMLEnvironment.dist.isClient() ? "CLIENT" : "SERVER"; }

	@Override public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_8; }

	@Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_17; }

	@Override public ILogger getLogger(String name) { return new LoggerAdapterJava(name); }

	// ---- classes and bytecode, from the class path

	@Override @Deprecated public URL[] getClassPath() { return new URL[0]; }

	@Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader()); }

	@Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, loader()); }

	@Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return findClass(name, initialize); }

	@Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }

	@Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
		try (InputStream in = loader().getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) throw new ClassNotFoundException(name);
			ClassNode node = new ClassNode();
			new ClassReader(in).accept(node, readerFlags);
			return node;
		}
	}

	// ---- no other transformers; nothing tracked

	@Override public Collection<ITransformer> getTransformers() { return List.of(); }

	@Override public Collection<ITransformer> getDelegatedTransformers() { return List.of(); }

	@Override public void addTransformerExclusion(String name) {}

	@Override public void registerInvalidClass(String className) {}

	@Override public boolean isClassLoaded(String className) { return false; }

	@Override public String getClassRestrictions(String className) { return ""; }

	/** The loader's global properties Mixin keeps its state in. */
	public static class Properties implements IGlobalPropertyService {
		private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

		private record Key(String name) implements IPropertyKey {}

		@Override public IPropertyKey resolveKey(String name) { return new Key(name); }

		@Override @SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key) { return (T) VALUES.get(((Key) key).name()); }

		@Override public void setProperty(IPropertyKey key, Object value) { VALUES.put(((Key) key).name(), value); }

		@Override @SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key, T fallback) { return (T) VALUES.getOrDefault(((Key) key).name(), fallback); }

		@Override
		public String getPropertyString(IPropertyKey key, String fallback) {
			Object value = VALUES.get(((Key) key).name());
			return value == null ? fallback : value.toString();
		}
	}
}
