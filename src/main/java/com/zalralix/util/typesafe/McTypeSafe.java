/*
 * Static factories for the Mi collection types. Lists, stacks and hash maps come from the Mc
 * subclasses of the JDK collections, while sets, empty collections and views pass a JDK collection
 * to McTypeSafeList, McTypeSafeSet or McTypeSafeMap. The one-element and varargs factories build
 * on the general ones, for example singletonSet through hashSet and createHashSet.
 */
package com.zalralix.util.typesafe;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Factories of the type-safe collections. The created collections are mutable and
 * Serializable, except the empty ones and unmodifiableList. Some factories have two spellings
 * (createArrayList/arrayList, createHashSet/hashSet, createHashMap/hashMap).
 */
public final class McTypeSafe {

	private McTypeSafe() {
	}

	public static <T> MiList<T> createArrayList() {
		return new McArrayList<>();
	}

	public static <T> MiList<T> arrayList() {
		return createArrayList();
	}

	public static <T> MiList<T> createArrayList(final int initialCapacity) {
		return new McArrayList<>(initialCapacity);
	}

	public static <T> MiList<T> createArrayList(final Collection<? extends T> elements) {
		return new McArrayList<>(elements);
	}

	public static <T> MiList<T> createSingletonList(final T element) {
		// Copies the element into a new modifiable ArrayList, unlike Collections.singletonList; a
		// null element gives a list holding null.
		return createArrayList(Collections.singletonList(element));
	}

	public static <T> MiList<T> emptyList() {
		return new McTypeSafeList<>(Collections.<T> emptyList());
	}

	public static <T> MiList<T> unmodifiableList(final List<T> list) {
		return new McTypeSafeList<>(list);
	}

	public static <T> MiSet<T> createHashSet() {
		return new McTypeSafeSet<>(new HashSet<>());
	}

	public static <T> MiSet<T> createHashSet(final Iterable<? extends T> elements) {
		final MiSet<T> set = createHashSet();
		// Adds the elements one by one, so duplicates collapse: an input of 1, 1, 2 gives a
		// two-element set.
		for (final T element : elements) {
			set.add(element);
		}
		return set;
	}

	@SafeVarargs
	public static <T> MiSet<T> hashSet(final T... elements) {
		return createHashSet(Arrays.asList(elements));
	}

	@SafeVarargs
	public static <T> MiSet<T> createLinkedHashSet(final T... elements) {
		// Iteration keeps the order of the varargs, and later duplicates are dropped.
		return new McTypeSafeSet<>(new LinkedHashSet<>(Arrays.asList(elements)));
	}

	public static <E extends Enum<E>> MiSet<E> createEnumSet(final Class<E> enumType) {
		// Starts empty; enumType fixes which constants the set may hold.
		return new McTypeSafeSet<>(EnumSet.noneOf(enumType));
	}

	public static <T> MiSet<T> singletonSet(final T element) {
		// Builds a hash set through hashSet instead of using Collections.singleton.
		return hashSet(element);
	}

	public static <T> MiSet<T> emptySet() {
		return new McTypeSafeSet<>(Collections.<T> emptySet());
	}

	public static <K, V> MiMap<K, V> createHashMap() {
		return new McHashMap<>();
	}

	public static <K, V> MiMap<K, V> hashMap() {
		return createHashMap();
	}

	public static <K, V> MiMap<K, V> singletonMap(final K key, final V value) {
		final MiMap<K, V> map = new McHashMap<>();
		// A new McHashMap instead of Collections.singletonMap, so more entries may be added later.
		map.put(key, value);
		return map;
	}

	public static <K, V> MiMap<K, V> emptyMap() {
		return new McTypeSafeMap<>(Collections.<K, V> emptyMap());
	}

	/**
	 * @return an MiMap view of the map
	 */
	public static <K, V> MiMap<K, V> convertMap(final Map<K, V> map) {
		return new McTypeSafeMap<>(map);
	}

	public static <T> MiStack<T> createStack() {
		return new McStack<>();
	}
}
