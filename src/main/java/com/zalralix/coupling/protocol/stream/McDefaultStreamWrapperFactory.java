/*
 * Supplies one shared stream wrapper factory that returns every input and output stream it is
 * given unchanged, for use where no wrapping is wanted.
 */
package com.zalralix.coupling.protocol.stream;

import java.io.InputStream;
import java.io.OutputStream;

public final class McDefaultStreamWrapperFactory {

	/**
	 * Being an enum, INSTANCE stays the only instance, even across serialization.
	 */
	private enum McDefaultStreamWrapperFactoryImpl implements MiStreamWrapperFactory {
		INSTANCE;

		@Override
		public InputStream wrapInputStream(InputStream innerInputStream) {
			return innerInputStream;
		}

		@Override
		public OutputStream wrapOutputStream(OutputStream innerOutputStream) {
			return innerOutputStream;
		}

		@Override
		public String toString() {
			return "pass-through stream";
		}
	}

	private McDefaultStreamWrapperFactory() {}

	public static MiStreamWrapperFactory getInstance() {
		return McDefaultStreamWrapperFactoryImpl.INSTANCE;
	}

}
