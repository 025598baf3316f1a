/*
 * Keeps a last-in-first-out stack of values for a traversal, apart from the node push and pop it
 * inherits.
 */
package apex.jorje.semantic.ast.visitor;

import java.util.ArrayDeque;
import java.util.Deque;

/** A scope holding a stack of values. */
public class StackScope<T> extends Scope {
    private final Deque<T> stack = new ArrayDeque<>();

    public void push(T value) {
        stack.push(value);
    }

    /**
     * Throws NoSuchElementException on an empty stack, so check isEmpty first.
     */
    public T pop() {
        return stack.pop();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }
}
