/*
 * Resolves three-part type names such as a.b.c against a referencing type through stateless
 * singleton rules, each returning a TypeInfo, or null when its pattern does not apply. Some rules
 * recognise special forms (VF component names, flow interviews, System-prefixed exceptions up to
 * V148) and hand them to the symbol provider, or to a two-part rule with the first part dropped.
 * Others build a candidate name and ask symbols.find. Two rules call into the two-part rules, and
 * NamespaceOuterInner is itself reused by the four-part via-subtype rule, so changing its matching
 * changes four-part resolution too.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.Objects;

final class ThreePartTypeNameResolveRules {
    private ThreePartTypeNameResolveRules() {
    }

    static class VfComponentTypeThree implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new ThreePartTypeNameResolveRules.VfComponentTypeThree();

        private VfComponentTypeThree() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart) {
            Namespace outerNamespace = Namespaces.parse(firstPart);
            // Applies only when the referencing type has VF component types available and the
            // first part parses to the VF component namespace; the comparison is between parsed
            // Namespace objects, not raw strings.
            if (TypeNameResolveUtil.hasVfComponentTypes(symbols, referencingType) && Objects.equals(Namespaces.VF_COMPONENT, outerNamespace)) {
                Namespace myNamespace = Namespaces.parse(secondPart);
                // A middle part that parses to the VF namespace stands for the referencing type's
                // own namespace; any other middle part is used as the component's namespace
                // directly.
                Namespace innerNamespace = Objects.equals(Namespaces.VF, myNamespace) ? referencingType.getNamespace() : myNamespace;
                return symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, innerNamespace, thirdPart);
            } else {
                return null;
            }
        }
    }

    static class FlowInterviewTypeThree implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new ThreePartTypeNameResolveRules.FlowInterviewTypeThree();

        private FlowInterviewTypeThree() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart) {
            Namespace outerNamespace = Namespaces.parse(firstPart);
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && Objects.equals("interview", secondPart)) {
                // The three-part form names no namespace of its own, so the referencing type's
                // namespace is used.
                Namespace namespace = referencingType.getNamespace();
                // If the third part equals that namespace's global name ignoring case, null is
                // returned, so flow.interview followed by the caller's own namespace name does not
                // resolve as an interview type here.
                return !namespace.getGlobal().equalsIgnoreCase(thirdPart)
                        ? symbols.getSymbolProvider().getFlowInterviewType(symbols, referencingType, namespace, thirdPart)
                        : null;
            } else {
                return null;
            }
        }
    }

    static class ThreePartInnerTypeViaSubType implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new ThreePartTypeNameResolveRules.ThreePartInnerTypeViaSubType();

        private ThreePartInnerTypeViaSubType() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart) {
            // Same guard as the other via-subtype rules: null while the referencing type's parents
            // are unresolved.
            if (!referencingType.parents().isResolved()) {
                return null;
            } else {
                // The first two parts are resolved as a namespace and top-level type, and the
                // third part is then sought as an inner type reachable via that type.
                TypeInfo subType = TwoPartTypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE.lookup(symbols, referencingType, firstPart, secondPart);
                if (subType == null) {
                    return null;
                } else {
                    return TypeNameResolveUtil.InnerTypeViaSubTypeUtil.lookup(symbols, referencingType, subType, thirdPart);
                }
            }
        }
    }

    /**
     * Delegates System.x.y to the two-part system exceptions rule with x and y; it applies only
     * when the first part exactly equals the SYSTEM constant.
     */
    static class Pre150SystemSystemException implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new ThreePartTypeNameResolveRules.Pre150SystemSystemException();

        @Override
        public Version getMaxVersion() {
            return Version.V148;
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart) {
            return Objects.equals(TypeNameResolveUtil.SYSTEM, firstPart)
                    ? TwoPartTypeNameResolveRules.TwoPartSystemExceptions.INSTANCE.lookup(symbols, referencingType, secondPart, thirdPart)
                    : null;
        }
    }

    static class NamespaceOuterInner implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new ThreePartTypeNameResolveRules.NamespaceOuterInner();

        private NamespaceOuterInner() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart) {
            // The first part is parsed as a namespace and the second and third become outer and
            // inner names, e.g. ns.Outer.Inner; the four-part via-subtype rule also calls this
            // rule directly.
            String candidateName = TypeNameResolveUtil.createInnerTypeWithNamespace(Namespaces.parse(firstPart), secondPart, thirdPart);
            return symbols.find(referencingType, candidateName);
        }
    }

    static class GlobalModuleOuter implements ThreePartTypeNameResolveRule {
        static final ThreePartTypeNameResolveRule INSTANCE = new ThreePartTypeNameResolveRules.GlobalModuleOuter();

        private GlobalModuleOuter() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart, String thirdPart) {
            // Unlike NamespaceOuterInner, the first part is not parsed as a namespace; the three
            // raw parts go into the candidate name as given.
            String candidateName = TypeNameResolveUtil.createTypeWithThreeParts(firstPart, secondPart, thirdPart);
            return symbols.find(referencingType, candidateName);
        }
    }
}
