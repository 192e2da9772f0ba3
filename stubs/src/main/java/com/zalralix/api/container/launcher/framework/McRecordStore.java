package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.McCallException;
import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.cache.McCachingResourceProvider;
import com.zalralix.api.container.McContainerSpec;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordSpec;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.McQueryRestriction;
import com.zalralix.api.restrictions.McReadTypeRestriction;
import com.zalralix.api.restrictions.McTableRowKeyRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.lib.parser.mdsl.McMdslUtils;
import com.zalralix.server.McSampleData;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jaxb.mdsl.structure.XField;

/**
 * Stand-in for the application server's container data: the records of one container, held in
 * memory in the order of the sample file records/&lt;ContainerName&gt;.csv (first line = field
 * names, ';' between values), with a lock token per locked record. The fields and key fields come
 * from the container definition (MDSL). Changes live in memory only.
 */
final class McRecordStore {

	private static final String RECORDS_FOLDER = "records";
	private static final String SEPARATOR = ";";

	private static final Map<MiContainerName, McRecordStore> STORES = new HashMap<>();

	private final MiContainerName containerName;
	private final MiRecordSpec recordSpec;
	private final MiCollection<MiKey> keyFields;
	private final List<MiRecordValue> records = new ArrayList<>();
	private final Map<MiDataValueMap, String> lockTokens = new HashMap<>();
	private final List<String> outputs = new ArrayList<>();

	private McRecordStore(final MiContainerName containerName, final MiRecordSpec recordSpec, final MiCollection<MiKey> keyFields) {
		this.containerName = containerName;
		this.recordSpec = recordSpec;
		this.keyFields = keyFields;
	}

	/**
	 * @return the container's store, loaded on first use
	 * @throws McResourceNotFoundException when the container has no definition
	 */
	static synchronized McRecordStore get(final MiContainerName containerName) throws McCallException {
		McRecordStore store = STORES.get(containerName);
		if (store == null) {
			store = load(containerName);
			STORES.put(containerName, store);
		}
		return store;
	}

	/**
	 * @return the popup containers: the records files without a container definition whose only
	 *         field is Literal
	 */
	static MiSet<MiContainerName> getPopupContainerNames() {
		final MiSet<MiContainerName> names = McTypeSafe.createHashSet();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(McSampleData.file(RECORDS_FOLDER), "*.csv")) {
			for (final Path file : files) {
				final String fileName = file.getFileName().toString();
				final MiContainerName name = McContainerName.create(fileName.substring(0, fileName.length() - ".csv".length()));
				if (findSpec(name).isNone() && readLines(file).get(0).equals("Literal")) {
					names.add(name);
				}
			}
		} catch (final IOException e) {
			throw McError.create("Cannot list the records files", e);
		}
		return names;
	}

	private static McRecordStore load(final MiContainerName containerName) throws McCallException {
		final MiOpt<MiContainerSpec> spec = findSpec(containerName);
		if (spec.isNone()) {
			throw new McResourceNotFoundException("Unknown container '" + containerName + "'");
		}
		final MiList<MiKey> fieldNames = McTypeSafe.createArrayList();
		for (final XField field : spec.get().getXContainer().getDefine().getFields()) {
			fieldNames.add(McKey.key(field.getName()));
		}
		final McRecordStore store = new McRecordStore(containerName, new McRecordSpec(fieldNames),
				McMdslUtils.getContainerKeyFieldNames(spec.get().getXContainer()));
		final List<String> lines = readLines(McSampleData.file(RECORDS_FOLDER).resolve(containerName.asString() + ".csv"));
		final String[] header = lines.get(0).split(SEPARATOR);
		for (final String line : lines.subList(1, lines.size())) {
			final String[] values = line.split(SEPARATOR, -1);
			final MiRecordValue record = store.emptyRecord();
			for (int i = 0; i < header.length; i++) {
				record.put(McKey.key(header[i]), McStringDataValue.createRawUnlimited(values[i]));
			}
			store.records.add(record);
		}
		return store;
	}

	private static MiOpt<MiContainerSpec> findSpec(final MiContainerName containerName) {
		try {
			return McOpt.opt(McContainerSpec.create(McCachingResourceProvider.getResourceProvider().getResource(containerName.asKey(), MeResourceType.MDSL)));
		} catch (final McResourceNotFoundException e) {
			return McOpt.none();
		}
	}

	private static List<String> readLines(final Path file) {
		try {
			return Files.readAllLines(file);
		} catch (final IOException e) {
			throw McError.create("Cannot read " + file, e);
		}
	}

	MiContainerName getContainerName() {
		return containerName;
	}

	/**
	 * @return the container definition as the resource provider serves it now
	 */
	MiContainerSpec getSpec() {
		return findSpec(containerName).get();
	}

	MiRecordSpec getRecordSpec() {
		return recordSpec;
	}

	/**
	 * @return a new record with an empty value for every field
	 */
	MiRecordValue emptyRecord() {
		final MiRecordValue record = McRecordValue.create();
		for (final MiKey field : recordSpec) {
			record.put(field, McStringDataValue.createRawUnlimited(""));
		}
		return record;
	}

	/**
	 * @return the key field values of the record
	 */
	MiDataValueMap keyOf(final MiDataValueMap record) {
		final MiDataValueMap key = new McDataValueMap();
		for (final MiKey field : keyFields) {
			key.put(field, record.get(field));
		}
		return key;
	}

	// Reading

	/**
	 * Selects records, in store order: a key-values restriction by the values of the container's
	 * fields it holds (none of them: no record); a query by evaluating its condition with the
	 * record's fields as variables; FIRST_RECORD the first record; a table row the row of the
	 * records its pane restriction selects.
	 *
	 * @return copies of the selected records
	 */
	synchronized List<MiRecordValue> select(final MiRestriction restriction) throws McCallException {
		final List<MiRecordValue> selection = new ArrayList<>();
		for (final MiRecordValue record : selectStored(restriction)) {
			selection.add(copy(record));
		}
		return selection;
	}

	private List<MiRecordValue> selectStored(final MiRestriction restriction) throws McCallException {
		final List<MiRecordValue> selection = new ArrayList<>();
		if (restriction instanceof McTableRowKeyRestriction) {
			final McTableRowKeyRestriction rowRestriction = (McTableRowKeyRestriction) restriction;
			final List<MiRecordValue> rows = selectStored(rowRestriction.getPaneRestriction());
			if (rowRestriction.getRowNumber() >= 0 && rowRestriction.getRowNumber() < rows.size()) {
				selection.add(rows.get(rowRestriction.getRowNumber()));
			}
		} else if (restriction instanceof McReadTypeRestriction) {
			// FIRST_RECORD is the only read type.
			if (!records.isEmpty()) {
				selection.add(records.get(0));
			}
		} else if (restriction instanceof McKeyValuesRestriction) {
			final MiDataValueMap values = ((McKeyValuesRestriction) restriction).getKeyValues().getSubSet(recordSpec, MiDataValueMap.Mode.LOOSE);
			if (values.isEmpty() && !((McKeyValuesRestriction) restriction).getKeyValues().isEmpty()) {
				return selection;
			}
			for (final MiRecordValue record : records) {
				if (values.isSubSetOf(record)) {
					selection.add(record);
				}
			}
		} else if (restriction instanceof McQueryRestriction) {
			final MiOpt<MiExpression<McBooleanDataValue>> condition = ((McQuery) ((McQueryRestriction) restriction).getQuery()).getExpression();
			for (final MiRecordValue record : records) {
				if (condition.isNone() || matches(condition.get(), record)) {
					selection.add(record);
				}
			}
		} else {
			throw new McCallException("Container " + containerName + " cannot select records by " + restriction);
		}
		return selection;
	}

	private boolean matches(final MiExpression<McBooleanDataValue> condition, final MiRecordValue record) throws McCallException {
		final MiEvaluationContext context = McEvaluationContext.outermostContext().bindVariables(name -> McLookupResult.value(record.get(name)));
		try {
			return McBooleanDataValue.TRUE.equals(condition.evaluate(context));
		} catch (final McEvaluatorException e) {
			throw new McCallException("Cannot evaluate a query on container " + containerName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @return the record's position among the records the restriction selects, none if it is not
	 *         one of them
	 */
	synchronized MiOpt<Integer> rowOf(final MiDataValueMap key, final MiRestriction restriction) throws McCallException {
		final List<MiRecordValue> selection = selectStored(restriction);
		for (int row = 0; row < selection.size(); row++) {
			if (keyOf(selection.get(row)).equals(key)) {
				return McOpt.opt(row);
			}
		}
		return McOpt.none();
	}

	synchronized MiOpt<String> getLockToken(final MiDataValueMap key) {
		return McOpt.opt(lockTokens.get(key));
	}

	// Changing

	/**
	 * Adds a record made of the given values (empty for missing fields) before the record at the
	 * given key, or at the end.
	 *
	 * @return the stored copy
	 */
	synchronized MiRecordValue insert(final MiDataValueMap values, final MiOpt<MiDataValueMap> beforeKey) throws McCallException {
		final MiRecordValue record = emptyRecord();
		record.putAll(values);
		final MiDataValueMap key = keyOf(record);
		if (find(key).isDefined()) {
			throw new McCallException("Container " + containerName + " already has a record with key " + key);
		}
		final int position = beforeKey.isDefined() ? find(beforeKey.get()).getElse(records.size()) : records.size();
		records.add(position, record);
		return copy(record);
	}

	/**
	 * Sets the given values in the record with the key; a new key must not be taken.
	 *
	 * @return the changed copy
	 */
	synchronized MiRecordValue update(final MiDataValueMap key, final MiDataValueMap values) throws McCallException {
		final MiRecordValue record = getStored(key);
		final MiRecordValue changed = copy(record);
		changed.putAll(values);
		final MiDataValueMap newKey = keyOf(changed);
		if (!newKey.equals(key) && find(newKey).isDefined()) {
			throw new McCallException("Container " + containerName + " already has a record with key " + newKey);
		}
		record.putAll(changed);
		final String token = lockTokens.remove(key);
		if (token != null) {
			lockTokens.put(newKey, token);
		}
		return copy(record);
	}

	synchronized void delete(final MiDataValueMap key) throws McCallException {
		records.remove(getStored(key));
		lockTokens.remove(key);
	}

	/**
	 * Puts the record with the key before or after the record with the target key.
	 */
	synchronized void move(final MiDataValueMap key, final MeMoveOperation operation, final MiDataValueMap targetKey) throws McCallException {
		final MiRecordValue record = getStored(key);
		getStored(targetKey);
		if (key.equals(targetKey)) {
			return;
		}
		records.remove(record);
		final int targetPosition = find(targetKey).get();
		records.add(operation == MeMoveOperation.BEFORE ? targetPosition : targetPosition + 1, record);
	}

	/**
	 * @return the new lock token
	 * @throws McCallException when the record is locked already
	 */
	synchronized String lock(final MiDataValueMap key) throws McCallException {
		getStored(key);
		if (lockTokens.containsKey(key)) {
			throw new McCallException("Record " + key + " of container " + containerName + " is locked");
		}
		final String token = UUID.randomUUID().toString();
		lockTokens.put(key, token);
		return token;
	}

	synchronized void unlock(final MiDataValueMap key) throws McCallException {
		getStored(key);
		lockTokens.remove(key);
	}

	/**
	 * Keeps a document the container produced (print, report, action output).
	 */
	synchronized void addOutput(final String document) {
		outputs.add(document);
	}

	synchronized List<String> getOutputs() {
		return new ArrayList<>(outputs);
	}

	private MiOpt<Integer> find(final MiDataValueMap key) {
		for (int position = 0; position < records.size(); position++) {
			if (keyOf(records.get(position)).equals(key)) {
				return McOpt.opt(position);
			}
		}
		return McOpt.none();
	}

	private MiRecordValue getStored(final MiDataValueMap key) throws McCallException {
		final MiOpt<Integer> position = find(key);
		if (position.isNone()) {
			throw new McCallException("Container " + containerName + " has no record with key " + key);
		}
		return records.get(position.get());
	}

	private MiRecordValue copy(final MiRecordValue record) {
		final MiRecordValue copy = McRecordValue.create();
		copy.putAll(record);
		return copy;
	}

	/**
	 * @return the printable lines of the records, one line of values each
	 */
	String format(final List<MiRecordValue> selection) {
		final StringBuilder sb = new StringBuilder();
		for (final MiRecordValue record : selection) {
			final List<String> values = new ArrayList<>();
			for (final MiKey field : recordSpec) {
				values.add(record.get(field).asString());
			}
			sb.append('\n').append(String.join(SEPARATOR, values));
		}
		return sb.toString();
	}
}
