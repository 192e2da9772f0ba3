package com.zalralix.expression.providedfunctions;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.typesafe.MiList;

/**
 * Stand-in for the application server's provided functions: a named function whose arguments are
 * checked before its evaluation strategy runs.
 */
public final class McBaseProvidedFunction<T extends McDataValue> {

	public static final int NO_ARGUMENTS = 0;

	private final Class<T> resultType;
	private final MiEvaluationStrategy<T> strategy;
	private final MiArgumentChecker argumentChecker;

	private McBaseProvidedFunction(final Class<T> resultType, final MiEvaluationStrategy<T> strategy, final MiArgumentChecker argumentChecker) {
		this.resultType = resultType;
		this.strategy = strategy;
		this.argumentChecker = argumentChecker;
	}

	public static <T extends McDataValue> McFunctionBuilder<T> functionBuilder(final String name, final Class<T> resultType,
			final MiEvaluationStrategy<T> strategy) {
		return new McFunctionBuilder<>(resultType, strategy);
	}

	/**
	 * @return the checker that accepts exactly n arguments
	 */
	public static MiArgumentChecker nMandatoryArgumentsChecker(final String name, final int n) {
		return arguments -> {
			if (arguments.size() != n) {
				throw new McEvaluatorException(name + " takes " + n + " arguments, not " + arguments.size());
			}
		};
	}

	public MiEvaluable<T> getFunctionEvaluable() {
		return (context, arguments) -> {
			argumentChecker.check(arguments);
			return resultType.cast(strategy.evaluate(context, arguments));
		};
	}

	/**
	 * Builds a function; without an argument checker any arguments are accepted.
	 */
	public static final class McFunctionBuilder<T extends McDataValue> {
		private final Class<T> resultType;
		private final MiEvaluationStrategy<T> strategy;
		private MiArgumentChecker argumentChecker = arguments -> {
			// any arguments
		};

		private McFunctionBuilder(final Class<T> resultType, final MiEvaluationStrategy<T> strategy) {
			this.resultType = resultType;
			this.strategy = strategy;
		}

		public McFunctionBuilder<T> argChecker(final MiArgumentChecker checker) {
			this.argumentChecker = checker;
			return this;
		}

		public McBaseProvidedFunction<T> build() {
			return new McBaseProvidedFunction<>(resultType, strategy, argumentChecker);
		}
	}

	/**
	 * Checks a call's arguments.
	 */
	public interface MiArgumentChecker {

		void check(MiList<McDataValue> arguments) throws McEvaluatorException;
	}

	/**
	 * Computes a function's value from its arguments.
	 */
	public interface MiEvaluationStrategy<T extends McDataValue> {

		T evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException;
	}
}
