package com.zalralix.util.tree;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree given by its root node (may be null: an empty tree). Iterates over all nodes depth
 * first, parents before children.
 */
public abstract class McTree<N, K, C> implements Iterable<N>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A null root stands for an empty tree: iteration yields nothing and findNode gives none.
	 */
	private final N node;

	protected McTree(final N node) {
		this.node = node;
	}

	/**
	 * @return the root node
	 */
	public N getNode() {
		return node;
	}

	/**
	 * @return the first node (depth first) with the given id
	 */
	public MiOpt<N> findNode(final K id) {
		for (final N candidate : this) {
			// Node ids must not be null, or getId().equals throws NullPointerException.
			if (asTreeNode(candidate).getId().equals(id)) {
				return McOpt.opt(candidate);
			}
		}
		return McOpt.none();
	}

	@Override
	public Iterator<N> iterator() {
		// Each call builds a fresh depth-first list, so nodes added afterwards are not seen by
		// that iterator.
		final List<N> nodes = new ArrayList<>();
		if (node != null) {
			collect(node, nodes);
		}
		return nodes.iterator();
	}

	private void collect(final N current, final List<N> nodes) {
		nodes.add(current);
		for (final N child : asTreeNode(current).getChildNodes()) {
			collect(child, nodes);
		}
	}

	@SuppressWarnings("unchecked")
	private McTreeNode<N, K, C> asTreeNode(final N treeNode) {
		return (McTreeNode<N, K, C>) treeNode;
	}
}
