/*
 * Holds the rules that try to resolve a four-part dotted type name against the referencing type,
 * each a stateless singleton reached through its INSTANCE field that returns a TypeInfo or null.
 * One rule hands a flow interview form to the symbol provider. Another resolves the first three
 * parts as a namespaced outer and inner type through the three-part rule, then looks for the
 * fourth part as an inner type via that subtype. The last joins all four parts into one candidate
 * name for symbols.find.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Objects;

final class FourPartTypeNameResolveRules {
    private FourPartTypeNameResolveRules() {
    }

    static class FlowInterviewTypeFour implements FourPartTypeNameResolveRule {
        static final FourPartTypeNameResolveRule INSTANCE = new FourPartTypeNameResolveRules.FlowInterviewTypeFour();

        private FlowInterviewTypeFour() {
        }

        @Override
        public TypeInfo lookup(
                StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart, String fourthPart
        ) {
            Namespace outerNamespace = Namespaces.parse(firstPart);
            // Matches only when the first part parses to the global flow namespace and the second
            // part is exactly "interview", compared case-sensitively; the third part then names
            // the namespace and the fourth the interview type.
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && Objects.equals("interview", secondPart)) {
                Namespace namespace = Namespaces.parse(thirdPart);
                return symbols.getSymbolProvider().getFlowInterviewType(symbols, referencingType, namespace, fourthPart);
            } else {
                return null;
            }
        }
    }

    static class FourPartInnerTypeViaSubType implements FourPartTypeNameResolveRule {
        static final FourPartTypeNameResolveRule INSTANCE = new FourPartTypeNameResolveRules.FourPartInnerTypeViaSubType();

        private FourPartInnerTypeViaSubType() {
        }

        @Override
        public TypeInfo lookup(
                StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart, String fourthPart
        ) {
            // Returns null while the referencing type's parents are not yet resolved; only after
            // that is the inner-type search via a subtype attempted.
            if (!referencingType.parents().isResolved()) {
                return null;
            } else {
                // Reuses the three-part NamespaceOuterInner rule on the first three parts, e.g.
                // ns.Outer.Inner, to find the type whose inner type, named by the fourth part, is
                // sought.
                TypeInfo subType = ThreePartTypeNameResolveRules.NamespaceOuterInner.INSTANCE.lookup(symbols, referencingType, firstPart, secondPart, thirdPart);
                if (subType == null) {
                    return null;
                } else {
                    return TypeNameResolveUtil.InnerTypeViaSubTypeUtil.lookup(symbols, referencingType, subType, fourthPart);
                }
            }
        }
    }

    static class GlobalModuleOuterInner implements FourPartTypeNameResolveRule {
        static final FourPartTypeNameResolveRule INSTANCE = new FourPartTypeNameResolveRules.GlobalModuleOuterInner();

        private GlobalModuleOuterInner() {
        }

        @Override
        public TypeInfo lookup(
                StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart, String fourthPart
        ) {
            // All four raw parts are combined into one candidate name by the shared helper, with
            // no namespace parsing, and the result of find is returned as is.
            String candidateName = TypeNameResolveUtil.createInnerTypeWithFourParts(firstPart, secondPart, thirdPart, fourthPart);
            return symbols.find(referencingType, candidateName);
        }
    }
}
