// Stand-in for the platform library (ej.util.property): the first value its loaders give, in order.
package ej.util.property;

public class CompositePropertyLoader implements PropertyLoader {

	private final PropertyLoader[] loaders;

	public CompositePropertyLoader(PropertyLoader... loaders) {
		this.loaders = loaders;
	}

	@Override
	public String getProperty(String key) {
		for (PropertyLoader loader : this.loaders) {
			String value = loader.getProperty(key);
			if (value != null) {
				return value;
			}
		}
		return null;
	}
}
