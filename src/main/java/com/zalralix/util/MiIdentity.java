package com.zalralix.util;

import java.io.Serializable;

/**
 * The identity of a client request stream; UUID gives a fresh one, undefined() the undefined one.
 */
public interface MiIdentity {

	static MiIdentity undefined() {
		// The same instance on every call; it holds no UUID.
		return UUID.UNDEFINED;
	}

	boolean isDefined();

	/**
	 * An identity backed by a random UUID; equal by value.
	 */
	class UUID implements MiIdentity, Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Compared by its null id, so a deserialised copy still equals it.
		 */
		private static final UUID UNDEFINED = new UUID(null);

		/**
		 * Fully qualified, because the nested class name hides java.util.UUID.
		 */
		private final java.util.UUID id;

		public UUID() {
			this(java.util.UUID.randomUUID());
		}

		private UUID(final java.util.UUID id) {
			this.id = id;
		}

		@Override
		public boolean isDefined() {
			return id != null;
		}

		@Override
		public boolean equals(final Object obj) {
			// Equal only to another UUID with the same id. An undefined one equals only undefined
			// ones.
			return obj instanceof UUID && java.util.Objects.equals(id, ((UUID) obj).id);
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hashCode(id);
		}

		@Override
		public String toString() {
			return id != null ? id.toString() : "<undefined>";
		}
	}
}
