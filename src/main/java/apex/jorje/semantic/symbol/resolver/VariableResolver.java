/*
 * Resolves variable names and keeps the stack of local scopes used during a compile. Unqualified
 * names try locals of the referencing type, then its own and inherited fields, then static fields
 * of enclosing types. Qualified names search a given type and its superclass chain. Dotted names
 * chain these, using each found variable's type as the start for the next name. The static lookup
 * splits names into a leading type, found through lookupTypeInfoIdentifiers, and trailing
 * variables.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/** The variable half of the resolver; a local is visible only to code of the type that declared it. */
public abstract class VariableResolver implements SymbolResolver {
    /**
     * This is a stack with the newest scope at the head; pushLocalScope must come before any
     * declareLocal.
     */
    private final Deque<List<LocalInfo>> scopes = new ArrayDeque<>();

    @Override
    public void pushLocalScope() {
        scopes.push(new ArrayList<>());
    }

    @Override
    public void popLocalScope() {
        // ArrayDeque.pop throws when no scope is open, so pops must match pushes.
        scopes.pop();
    }

    @Override
    public boolean declareLocal(LocalInfo local) {
        if (scopes.isEmpty()) {
            throw new IllegalStateException("no local scope is open for " + local.getName());
        }
        // The duplicate search covers every open scope, not just the newest. It ignores case and
        // counts only locals of the same defining type.
        if (findLocal(local.getDefiningType(), local.getName()) != null) {
            return false;
        }
        scopes.peek().add(local);
        return true;
    }

    private LocalInfo findLocal(TypeInfo referencingType, String name) {
        // The deque streams head first, so the newest scope wins; defining types are compared by
        // identity.
        return scopes.stream()
                .flatMap(List::stream)
                .filter(local -> local.getDefiningType() == referencingType && local.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    @Override
    public List<Variable> lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo startType, List<Identifier> names) {
        List<Variable> variables = new ArrayList<>();
        Variable variable = lookupVariableInfo(referencingType, referenceType, context, startType, names.get(0));
        // The loop stops at the first name that finds no variable, or after the last name; e.g.
        // for a.b.c where b is not a field of a's type, the result is just [a]. Later names are
        // looked up as instance fields of the previous variable's type.
        for (int i = 1; variable != null; i++) {
            variables.add(variable);
            variable = i < names.size()
                    ? lookupVariableInfo(referencingType, referenceType, IdentifierContext.OBJECT, variable.getType(), names.get(i))
                    : null;
        }
        return ImmutableList.copyOf(variables);
    }

    @Override
    public Variable lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo type, Identifier name) {
        // NONE ignores the type argument and searches from the referencing type; STATIC and every
        // other context search the given type.
        return switch (context) {
            case NONE -> lookupUnqualified(referencingType, name.getValue());
            case STATIC -> findField(referencingType, type, name.getValue(), FieldTable.LookupMode.STATIC_VARIABLE);
            default -> findField(referencingType, type, name.getValue(), FieldTable.LookupMode.INSTANCE_VARIABLE);
        };
    }

    private Variable lookupUnqualified(TypeInfo referencingType, String name) {
        Variable local = findLocal(referencingType, name);
        if (local != null) {
            return local;
        }
        // The referencing type and its superclasses match any field kind, but enclosing types
        // match only static ones, nearest enclosing type first.
        FieldInfo field = findField(referencingType, referencingType, name, FieldTable.LookupMode.ANY);
        for (TypeInfo enclosing = referencingType.getEnclosingType(); field == null && enclosing != null;
                enclosing = enclosing.getEnclosingType()) {
            field = findField(referencingType, enclosing, name, FieldTable.LookupMode.STATIC_VARIABLE);
        }
        return field;
    }

    /** The seen set stops at a cyclic hierarchy. */
    private FieldInfo findField(TypeInfo referencingType, TypeInfo type, String name, FieldTable.LookupMode mode) {
        Set<TypeInfo> seen = new HashSet<>();
        // The walk ends at null, an unresolved type, a missing parent table or a type already
        // visited.
        for (TypeInfo current = type; current != null && current.isResolved() && seen.add(current);
                current = current.parents() == null ? null : current.parents().superType()) {
            FieldInfo field = current.fields().get(this, referencingType, name, mode);
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    /** Tries ever longer leading names as a type until the next name is a static variable of it. */
    @Override
    public StaticResult lookupStaticVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            List<Identifier> names) {
        // position runs from 1 to size minus 1, so at least one name is left for the variable. For
        // a.b.c it tries type a with b.c, then type a.b with c, so the shortest working type wins.
        for (int position = 1; position < names.size(); position++) {
            TypeInfo type = lookupTypeInfoIdentifiers(referencingType, names.subList(0, position), referenceType);
            if (type.isResolved()) {
                List<Variable> variables = lookupVariableInfo(referencingType, referenceType, IdentifierContext.STATIC,
                        type, names.subList(position, names.size()));
                if (!variables.isEmpty()) {
                    return new StaticResult(variables, position);
                }
            }
        }
        // When no split works, the result has no variables and position 0.
        return new StaticResult(ImmutableList.of(), 0);
    }

    /** position: how many leading names form the type. */
    public record StaticResult(List<Variable> variables, int position) {
        public List<Variable> getVariables() {
            return variables;
        }

        public int getPosition() {
            return position;
        }

        /** The type old code bound such names to; this compiler keeps none. */
        public Optional<TypeInfo> getLegacyEarlyBoundType() {
            return Optional.empty();
        }
    }
}
