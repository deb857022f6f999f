package apputils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of services, keyed by their class. Putting a service of a class that is
 * already registered replaces it.
 */
public class Lookup {

	private static final Lookup instance = new Lookup();

	private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	public static Lookup getInstance() {
		return instance;
	}

	public void put(Object service) {
		services.put(service.getClass(), service);
	}

	public <T> T lookup(Class<T> type) {
		return type.cast(services.get(type));
	}
}
