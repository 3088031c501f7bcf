/*
 * Abstract base for the app's stored objects. It holds the id, description, modification and
 * deleted values they share, and prints as its description.
 */
package Objetos;

/**
 * Clase base de cualquier objeto.
 */
public abstract class BaseObject {

	public long id = 0;
	public String description = "";
	public long modification = 0;
	public int deleted = 0;
	protected boolean modificationUpdate = true;

	public abstract boolean add();

	public abstract boolean update();

	public abstract void remove();

	@Override
	public String toString() {
		return description;
	}

	public void initialize() {
		// The id comes from the clock in milliseconds, so two calls within the same millisecond
		// give equal ids.
		id = System.currentTimeMillis();
	}
}
