/*
 * Gathers a unit's compilation errors in the order they are reported, together with the AST nodes
 * marked invalid. The markInvalid overloads record a node, an error or both. The addIfError
 * overloads turn a failed Result into a node mark plus an error and ignore a success. isInvalid
 * tests one node or whether any node in a collection is marked.
 */
package apex.jorje.semantic.exception;

import apex.common.base.Result;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** A unit's errors in order found, and its invalid nodes. */
public class Errors {
    private final List<CompilationException> errors = new ArrayList<>();
    /**
     * Identity-based, so two distinct nodes that are equal by equals are still marked separately.
     */
    private final Set<AstNode> invalidNodes = Sets.newIdentityHashSet();

    public List<CompilationException> get() {
        // A read-only view over the live list, so it also shows errors added later.
        return Collections.unmodifiableList(errors);
    }

    public CompilationException getFirst() {
        // Null rather than an exception when nothing has been reported.
        return errors.isEmpty() ? null : errors.get(0);
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    // Without a message of its own: the cause was reported elsewhere.
    public void markInvalid(AstNode node) {
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, String message) {
        markInvalid(node, node.getLoc(), message);
    }

    public void markInvalid(AstNode node, Location loc, String message) {
        invalidNodes.add(node);
        errors.add(new CompilationException(loc, message));
    }

    /**
     * Records an error that comes with no node, so no node is marked.
     */
    public void markInvalid(CompilationException error) {
        errors.add(error);
    }

    public boolean isInvalid(AstNode node) {
        return invalidNodes.contains(node);
    }

    public boolean isInvalid(Collection<? extends AstNode> nodes) {
        // False for an empty collection.
        return nodes.stream().anyMatch(this::isInvalid);
    }

    public void addIfError(AstNode node, Result<?> result) {
        addIfError(node, node.getLoc(), result);
    }

    public void addIfError(AstNode node, Location loc, Result<?> result) {
        // A successful result leaves both the errors and the invalid nodes unchanged.
        if (result.isError()) {
            markInvalid(node, loc, result.getError());
        }
    }
}
