// Stand-in for Minecraft 1.19.2's ClassInstanceMultiMap (test host; not the game's code).
package net.minecraft.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The entities of one section, in insertion order. */
public class ClassInstanceMultiMap<T> extends AbstractCollection<T> {
	private final List<T> all = new ArrayList<>();

	@Override
	public boolean add(T value) {
		return this.all.add(value);
	}

	@Override
	public boolean remove(Object value) {
		return this.all.remove(value);
	}

	@Override
	public Iterator<T> iterator() {
		return this.all.iterator();
	}

	@Override
	public int size() {
		return this.all.size();
	}
}
