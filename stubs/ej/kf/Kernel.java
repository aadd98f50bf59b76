// Stand-in for the device's virtual machine (ej.kf): the kernel with its resident features (listed
// in /properties/kernel.features, name=entry point class, in order), the JAR features installed
// at run time and the context (kernel or one feature) of each thread.
package ej.kf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class Kernel extends Module {

	/** Manifest attribute naming the {@link FeatureEntryPoint} class of a JAR feature. */
	public static final String ENTRY_POINT_ATTRIBUTE = "Feature-Entry-Point";

	private static final Kernel KERNEL = new Kernel();
	/** A thread runs in the context of the thread that created it. */
	private static final InheritableThreadLocal<Module> CONTEXT = new InheritableThreadLocal<Module>() {
		@Override
		protected Module initialValue() {
			return KERNEL;
		}
	};
	private static final List<Feature> FEATURES = new CopyOnWriteArrayList<>();
	private static final List<FeatureStateListener> LISTENERS = new CopyOnWriteArrayList<>();
	private static final List<Object> CONVERTERS = new CopyOnWriteArrayList<>();

	static {
		try (InputStream list = Kernel.class.getResourceAsStream("/properties/kernel.features");
				BufferedReader reader = new BufferedReader(new InputStreamReader(list, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				int equals = line.indexOf('=');
				if (equals > 0) {
					FEATURES.add(new Feature(line.substring(0, equals).trim(),
							System.getProperty("ej.wadapps.firmware.version"), Kernel.class.getClassLoader(),
							line.substring(equals + 1).trim()));
				}
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private Kernel() {
		super("KERNEL");
	}

	public static Feature[] getAllLoadedFeatures() {
		return FEATURES.toArray(new Feature[0]);
	}

	public static Module getContextOwner() {
		return CONTEXT.get();
	}

	public static boolean isInKernelMode() {
		return CONTEXT.get() == KERNEL;
	}

	/** Moves the calling thread to the kernel context. */
	public static void enter() {
		CONTEXT.set(KERNEL);
	}

	/**
	 * Moves the calling thread to the context of the given module.
	 *
	 * @return the context the thread was in.
	 */
	public static Module switchContext(Module module) {
		Module previous = CONTEXT.get();
		CONTEXT.set(module);
		return previous;
	}

	/**
	 * @return the feature whose class loader defined the class of the object, else the kernel.
	 */
	public static Module getOwner(Object object) {
		ClassLoader loader = object.getClass().getClassLoader();
		for (Feature feature : FEATURES) {
			if (feature.loader == loader && loader != Kernel.class.getClassLoader()) {
				return feature;
			}
		}
		return KERNEL;
	}

	public static void addConverter(Object converter) {
		CONVERTERS.add(converter);
	}

	public static void addFeatureStateListener(FeatureStateListener listener) {
		LISTENERS.add(listener);
	}

	/**
	 * Installs a JAR whose manifest names its entry point; its classes are loaded by a class
	 * loader of its own, that looks in the JAR first, then in the firmware.
	 */
	public static Feature install(InputStream binary, String name, String version)
			throws IncompatibleFeatureException {
		try {
			File jar = File.createTempFile("feature", ".jar");
			jar.deleteOnExit();
			Files.copy(binary, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			String entryPoint;
			try (JarFile jarFile = new JarFile(jar)) {
				Manifest manifest = jarFile.getManifest();
				entryPoint = manifest == null ? null : manifest.getMainAttributes().getValue(ENTRY_POINT_ATTRIBUTE);
			}
			if (entryPoint == null) {
				throw new IncompatibleFeatureException("No " + ENTRY_POINT_ATTRIBUTE + " in the manifest", null);
			}
			ClassLoader loader = new FeatureClassLoader(jar.toURI().toURL());
			if (!FeatureEntryPoint.class.isAssignableFrom(Class.forName(entryPoint, false, loader))) {
				throw new IncompatibleFeatureException(entryPoint + " is no FeatureEntryPoint", null);
			}
			Feature feature = new Feature(name, version, loader, entryPoint);
			FEATURES.add(feature);
			stateChanged(feature, null);
			return feature;
		} catch (IOException | ClassNotFoundException e) {
			throw new IncompatibleFeatureException("Not a feature: " + e, e);
		}
	}

	/**
	 * @throws IllegalStateException
	 *             if the feature is not in the installed state.
	 */
	public static void uninstall(Feature feature) {
		if (feature.getState() != Feature.State.INSTALLED) {
			throw new IllegalStateException(feature.getName() + " is " + feature.getState());
		}
		FEATURES.remove(feature);
		try {
			feature.uninstalled();
		} catch (IOException e) {
			// The JAR stays open until the virtual machine exits.
		}
	}

	static void stateChanged(Feature feature, Feature.State previousState) {
		for (FeatureStateListener listener : LISTENERS) {
			listener.stateChanged(feature, previousState);
		}
	}

	/** Looks in the feature's JAR first, then in the firmware. */
	private static final class FeatureClassLoader extends URLClassLoader {

		FeatureClassLoader(URL jar) {
			super(new URL[] { jar }, Kernel.class.getClassLoader());
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded == null) {
					try {
						loaded = findClass(name);
					} catch (ClassNotFoundException e) {
						loaded = super.loadClass(name, false);
					}
				}
				if (resolve) {
					resolveClass(loaded);
				}
				return loaded;
			}
		}
	}
}
