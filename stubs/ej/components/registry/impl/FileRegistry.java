// Stand-in for the platform library (ej.components): a bundle registry whose bundle activators are
// listed in a resource, one class name a line.
package ej.components.registry.impl;

import ej.components.registry.BundleActivator;
import ej.components.registry.BundleRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileRegistry implements BundleRegistry {

	private final List<BundleActivator> activators = new ArrayList<>();
	private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
	private State state = State.Created;

	public FileRegistry(String resource) {
		try (InputStream stream = FileRegistry.class.getResourceAsStream(resource);
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (!line.trim().isEmpty()) {
					this.activators.add((BundleActivator) Class.forName(line.trim()).getDeclaredConstructor()
							.newInstance());
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalArgumentException(resource, e);
		}
	}

	@Override
	public <T> void register(Class<T> service, T implementation) {
		this.services.put(service, implementation);
	}

	@Override
	public <T> T getService(Class<T> service) {
		return service.cast(this.services.get(service));
	}

	@Override
	public State getCurrentState() {
		return this.state;
	}

	@Override
	public void initialize() {
		for (BundleActivator activator : this.activators) {
			activator.initialize();
		}
	}

	@Override
	public void link() {
		for (BundleActivator activator : this.activators) {
			activator.link();
		}
	}

	@Override
	public void start() {
		for (BundleActivator activator : this.activators) {
			activator.start();
		}
		this.state = State.Started;
	}

	@Override
	public void stop() {
		for (int i = this.activators.size() - 1; i >= 0; i--) {
			this.activators.get(i).stop();
		}
		this.state = State.Stopped;
	}
}
