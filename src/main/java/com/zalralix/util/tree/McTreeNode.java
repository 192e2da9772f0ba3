package com.zalralix.util.tree;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tree node with an id and content. N is the node type the subclass presents; every node must
 * be an McTreeNode subclass instance.
 */
public abstract class McTreeNode<N, K, C> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final K id;
	private final C content;
	private final N parent;
	private final List<N> childNodes = new ArrayList<>();

	protected McTreeNode(final K id, final C content) {
		this.id = id;
		this.content = content;
		this.parent = null;
	}

	/**
	 * Creates the node as the last child of the parent.
	 */
	@SuppressWarnings("unchecked")
	protected McTreeNode(final K id, final C content, final N parent) {
		this.id = id;
		this.content = content;
		// The parent receives this node before any subclass constructor has run, so subclass
		// fields are still unset at that point. A null parent throws NullPointerException.
		this.parent = parent;
		((McTreeNode<N, K, C>) parent).addChildNode((N) this);
	}

	/**
	 * The added node's parent does not change, because it is final and set only by the
	 * constructor. Duplicates are not rejected.
	 */
	public void addChildNode(final N childNode) {
		childNodes.add(childNode);
	}

	public Iterable<N> getChildNodes() {
		// This is a read-only view, so children added later show through.
		return Collections.unmodifiableList(childNodes);
	}

	public C getContent() {
		return content;
	}

	public K getId() {
		return id;
	}

	public MiOpt<N> getParentNode() {
		// Gives none for a root node.
		return McOpt.opt(parent);
	}

	public boolean isLeaf() {
		return childNodes.isEmpty();
	}
}
