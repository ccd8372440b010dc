// Stand-in for Minecraft 1.21.1's OptionInstance: one option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
	private final T value;

	public OptionInstance(T value) {
		this.value = value;
	}

	public T get() { return value; }
}
