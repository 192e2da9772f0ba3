/*
 * Wraps the raw bytes of an XMQL expression so they can be serialized. The array is stored and
 * returned as given, without copying.
 */
package com.zalralix.coupling.protocol.dialog;

import java.io.Serializable;
import java.nio.charset.Charset;

/*
 * Representation of XMQL Expression
 */
public final class McXmqlExpression implements Serializable {
	private static final long serialVersionUID = 1L;

	private final byte[] expression;

	public McXmqlExpression(final byte[] expression) {
		this.expression = expression;
	}

	public byte[] getExpression() {
		return this.expression;
	}

	@Override
	public String toString() {
		// The bytes are decoded as UTF-8 for display only.
		return new StringBuilder("McXmqlExpression [expression=").append(new String(this.expression, Charset.forName("UTF-8"))).append("]").toString();
	}
}
