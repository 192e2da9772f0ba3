package com.zalralix.util;

/**
 * Type-checked casts into MiOpt. castOpt and classCastOpt are two spellings of the same cast;
 * the MiOpt overload of classCastOpt casts the option's value.
 */
public final class McClassUtil {

	private McClassUtil() {
	}

	/**
	 * @return the object cast to the type, none if it is null or of another type
	 */
	public static <T> MiOpt<T> castOpt(final Class<T> type, final Object object) {
		// A null object fails isInstance, so it gives none.
		return type.isInstance(object) ? McOpt.opt(type.cast(object)) : McOpt.none();
	}

	public static <T> MiOpt<T> classCastOpt(final Class<T> type, final Object object) {
		return castOpt(type, object);
	}

	/**
	 * Casts the option's value; none stays none.
	 */
	public static <T> MiOpt<T> classCastOpt(final Class<T> type, final MiOpt<?> opt) {
		return McOpt.safeDowncast(opt, type);
	}
}
