/*
 * Lets a tree be streamed as its nodes in pre-order: a leaf streams only itself, a parent streams
 * itself and then each child's stream in list order, and a tree streams from its root.
 */
package fr.valnoren.boot.functional;

import fr.valnoren.boot.util.Streamable;

import java.util.List;
import java.util.stream.Stream;

public interface Tree<T extends Tree.Node> extends Streamable<Tree.Node> {

	public T getRootNode();

	@Override
	public default Stream<Node> stream() {
		return this.getRootNode().stream();
	}

	public interface Node extends Streamable<Node> {

		@Override
		public default Stream<Node> stream() {
			return Stream.of(this);
		}

	}

	public interface TerminalNode extends Node {

	}

	public interface ParentNode extends Node {

		public List<? extends Node> getChildrenNodes();

		@Override
		public default Stream<Node> stream() {
			return Stream.concat(Stream.of(this), this.getChildrenNodes().stream().flatMap(Node::stream));
		}
	}
}
