/*
 * Double-dispatch visitor over seven variable kinds, returning T with a caller-chosen context C.
 * Default sends every kind to one _default method, so a subclass overrides only the kinds it
 * treats specially. Context holds the per-access flags that emitting visitors read.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface VariableVisitor<T, C> {
    T visit(LocalInfo info, C context);

    T visit(StandardFieldInfo info, C context);

    T visit(StandardPropertyInfo info, C context);

    T visit(TriggerFieldInfo info, C context);

    T visit(TriggerPropertyInfo info, C context);

    T visit(SObjectFieldInfo info, C context);

    T visit(DynamicFieldInfo info, C context);

    /**
     * Subclasses must implement _default and may override any single visit.
     */
    abstract class Default<T, C> implements VariableVisitor<T, C> {
        protected abstract T _default(Variable variable, C context);

        @Override
        public T visit(LocalInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardFieldInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(StandardPropertyInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerFieldInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(TriggerPropertyInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(SObjectFieldInfo info, C context) {
            return _default(info, context);
        }

        @Override
        public T visit(DynamicFieldInfo info, C context) {
            return _default(info, context);
        }
    }

    class Context {
        /**
         * A typed null for visitors whose context type is Void.
         */
        public final static Void NONE = null;

        public final Location loc;
        /**
         * Starts as NONE, meaning no qualifier precedes the identifier, so emitters load the
         * receiver themselves.
         */
        public IdentifierContext previous;
        public boolean isInitialStore;
        /**
         * isLast marks the final identifier of a chain, and emitLast tells whether its value is
         * loaded or only its name is pushed.
         */
        public boolean emitLast;
        public boolean isLast;
        public ReferenceType referenceType;
        // may be null
        public TypeInfo firstSObjectTypeInfo;
        @SfdcCalled
        public boolean isSObjectConstruction;
        public boolean hasSObjectPrimaryKeyInit;
        /**
         * When set, the SObject field load first takes the first element of a list on the stack.
         */
        public boolean shouldPeelSObject;

        public Context(Location loc) {
            this.loc = loc;
            this.previous = IdentifierContext.NONE;
        }

        /**
         * Uses Locations.NONE when no source position applies.
         */
        public Context() {
            this(Locations.NONE);
        }
    }
}
