// Stand-in for the mixin service NeoForge's loader gives Mixin. Mixin finds it through META-INF/services
// and asks it (through its platform agent) for the side it runs on: the loader's dist, CLIENT or SERVER;
// it reads classes, their bytecode and resources from the class path. The loader's own side: bootstrap()
// starts Mixin with the mods' mixin configs and moves it to its default phase; transform() is what
// Mixin's transformer makes of a class as the game's class loader would load it.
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
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformManager;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public class FMLMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {
	private static IMixinTransformerFactory factory;
	private static IMixinTransformer transformer;
	private static IConsumer<MixinEnvironment.Phase> phases;
	private final IContainerHandle container = new ContainerHandleVirtual(getName());

	private static ClassLoader loader() {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		return context != null ? context : FMLMixinService.class.getClassLoader();
	}

	/** Starts Mixin as the loader does: the service, the mods' mixin configs, then the default phase. */
	public static synchronized void bootstrap(String... configs) {
		MixinBootstrap.init();
		for (String config : configs) Mixins.addConfiguration(config);
		if (phases != null) phases.accept(MixinEnvironment.Phase.DEFAULT);
	}

	/** The bytes of a class as Mixin's transformer gives them to the game's class loader. */
	public static synchronized byte[] transform(String className) throws IOException {
		if (transformer == null) transformer = factory.createTransformer();
		try (InputStream in = loader().getResourceAsStream(className.replace('.', '/') + ".class")) {
			if (in == null) throw new IOException("No class " + className);
			return transformer.transformClassBytes(className, className, in.readAllBytes());
		}
	}

	@Override public String getName() { return "FML"; }

	@Override public boolean isValid() { return true; }

	@Override
	public void offer(IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory made) factory = made;
		super.offer(internal);
	}

	@Override public IClassProvider getClassProvider() { return this; }

	@Override public IClassBytecodeProvider getBytecodeProvider() { return this; }

	@Override public ITransformerProvider getTransformerProvider() { return this; }

	@Override public IClassTracker getClassTracker() { return this; }

	@Override public IMixinAuditTrail getAuditTrail() { return null; }

	@Override public Collection<String> getPlatformAgents() { return List.of(Agent.class.getName()); }

	@Override public IContainerHandle getPrimaryContainer() { return container; }

	@Override public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }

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

	/** The loader's platform agent: the side it runs on, and Mixin's phase switch. */
	public static class Agent implements IMixinPlatformServiceAgent {
		@Override public AcceptResult accept(MixinPlatformManager manager, IContainerHandle handle) { return AcceptResult.REJECTED; }

		@Override public String getPhaseProvider() { return null; }

		@Override public void prepare() {}

		@Override public void initPrimaryContainer() {}

		@Override public void inject() {}

		@Override public void init() {}

		@Override public String getSideName() { return FMLEnvironment.dist.isClient() ? "CLIENT" : "SERVER"; }

		@Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }

		@Override public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) { phases = phaseConsumer; }

		@Override public void unwire() { phases = null; }
	}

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
