/*
 * Maps each kind of reference to one of four fixed TypeNameResolutionOrder tables, each holding
 * separate ordered rule lists for names of one, two, three and four parts. DEFAULT is the base
 * table, and VARIABLE, METHOD and CLASS_REF reuse some of its lists through its getters while
 * supplying their own lists where rules are swapped or reordered. Those getters run while the
 * static fields are being initialised, so DEFAULT has to stay declared above the other three. Java
 * initialises static fields in textual order, so moving DEFAULT lower would leave it null and
 * loading the class would throw. get selects a table from a ReferenceType, and DEFAULT is also
 * public for direct use.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import com.google.common.collect.ImmutableList;

/**
 * A collection of TypeNameResolutionOrders.
 */
public final class TypeNameResolutionOrders {
    /**
     * The maximum number of parts a type can have.
     */
    public static final int MAX_PARTS = 4;

    /**
     * The default TypeNameResolutionOrder for type declarations.
     */
    public static final TypeNameResolutionOrder DEFAULT =
            new TypeNameResolutionOrder("Type Declaration",
                    ImmutableList.of(
                            OnePartTypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
                            OnePartTypeNameResolveRules.InnerTypeOfCurrentType.INSTANCE,
                            OnePartTypeNameResolveRules.InnerTypeOfParentType.INSTANCE,
                            OnePartTypeNameResolveRules.ArgumentType.INSTANCE,
                            OnePartTypeNameResolveRules.InnerTypeOfEnclosingType.INSTANCE,
                            OnePartTypeNameResolveRules.TopLevelTypeInSameNamespace.INSTANCE,
                            OnePartTypeNameResolveRules.BuiltInSystemSchema.INSTANCE,
                            OnePartTypeNameResolveRules.SObject.INSTANCE,
                            OnePartTypeNameResolveRules.FileBaseSystemNamespace.INSTANCE,
                            OnePartTypeNameResolveRules.FileBaseSchemaNamespace.INSTANCE
                    ),
                    ImmutableList.of(
                            TwoPartTypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
                            TwoPartTypeNameResolveRules.InnerTypeInSameNamespace.INSTANCE,
                            TwoPartTypeNameResolveRules.TwoPartInnerTypeViaSubType.INSTANCE,
                            TwoPartTypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE,
                            TwoPartTypeNameResolveRules.BuiltInNamespace.INSTANCE,
                            TwoPartTypeNameResolveRules.SchemaSObject.INSTANCE,
                            TwoPartTypeNameResolveRules.Pre154SystemSObject.INSTANCE,
                            TwoPartTypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
                            TwoPartTypeNameResolveRules.ApexPagesMappedTypes.INSTANCE,
                            TwoPartTypeNameResolveRules.PreCompilerReleaseInnerTypeOfAncestor.INSTANCE,
                            TwoPartTypeNameResolveRules.ExternalServiceTypeTwo.INSTANCE
                    ),
                    ImmutableList.of(
                            ThreePartTypeNameResolveRules.Pre150SystemSystemException.INSTANCE,
                            ThreePartTypeNameResolveRules.VfComponentTypeThree.INSTANCE,
                            ThreePartTypeNameResolveRules.FlowInterviewTypeThree.INSTANCE,
                            ThreePartTypeNameResolveRules.NamespaceOuterInner.INSTANCE,
                            ThreePartTypeNameResolveRules.ThreePartInnerTypeViaSubType.INSTANCE,
                            ThreePartTypeNameResolveRules.GlobalModuleOuter.INSTANCE
                    ),
                    ImmutableList.of(
                            FourPartTypeNameResolveRules.GlobalModuleOuterInner.INSTANCE,
                            FourPartTypeNameResolveRules.FourPartInnerTypeViaSubType.INSTANCE,
                            FourPartTypeNameResolveRules.FlowInterviewTypeFour.INSTANCE
                    )
            );

    /**
     * The TypeNameResolutionOrder for the type of a static variable.
     */
    private static final TypeNameResolutionOrder VARIABLE =
            new TypeNameResolutionOrder("Static Variable",
                ImmutableList.of(
                    OnePartTypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
                    OnePartTypeNameResolveRules.InnerTypeOfCurrentType.INSTANCE_CHECK_ENUMS,
                    OnePartTypeNameResolveRules.InnerTypeOfParentType.INSTANCE_CHECK_ENUMS,
                    OnePartTypeNameResolveRules.ArgumentType.INSTANCE,
                    OnePartTypeNameResolveRules.InnerTypeOfEnclosingType.INSTANCE_CHECK_ENUMS,
                    OnePartTypeNameResolveRules.TopLevelTypeInSameNamespace.INSTANCE,
                    OnePartTypeNameResolveRules.BuiltInSystemSchema.INSTANCE,
                    OnePartTypeNameResolveRules.SObject.INSTANCE,
                    OnePartTypeNameResolveRules.FileBaseSystemNamespace.INSTANCE,
                    OnePartTypeNameResolveRules.FileBaseSchemaNamespace.INSTANCE
                ),
                ImmutableList.of(
                    TwoPartTypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
                    TwoPartTypeNameResolveRules.InnerTypeInSameNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.TwoPartInnerTypeViaSubType.INSTANCE,
                    TwoPartTypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE,
                    TwoPartTypeNameResolveRules.BuiltInNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.SchemaSObject.INSTANCE,
                    TwoPartTypeNameResolveRules.Pre154SystemSObject.INSTANCE,
                    TwoPartTypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
                    TwoPartTypeNameResolveRules.ApexPagesMappedTypes.INSTANCE,
                    TwoPartTypeNameResolveRules.ExternalServiceTypeTwo.INSTANCE
                ),
                DEFAULT.getThreePartRules(),
                DEFAULT.getFourPartRules()
            );

    /**
     * The TypeNameResolutionOrder for a method expression.
     */
    private static final TypeNameResolutionOrder METHOD =
            new TypeNameResolutionOrder("Static Method",
                ImmutableList.of(
                    OnePartTypeNameResolveRules.InnerTypeOfCurrentType.INSTANCE_CHECK_ENUMS,
                    OnePartTypeNameResolveRules.InnerTypeOfParentType.INSTANCE_CHECK_ENUMS,
                    OnePartTypeNameResolveRules.InnerTypeOfEnclosingType.INSTANCE_CHECK_ENUMS,
                    OnePartTypeNameResolveRules.TopLevelTypeInSameNamespace.INSTANCE,
                    OnePartTypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
                    OnePartTypeNameResolveRules.FileBaseSystemNamespace.INSTANCE,
                    OnePartTypeNameResolveRules.FileBaseSchemaNamespace.INSTANCE,
                    OnePartTypeNameResolveRules.ArgumentType.INSTANCE,
                    OnePartTypeNameResolveRules.BuiltInMethodNamespace.INSTANCE,
                    OnePartTypeNameResolveRules.SObject.INSTANCE
                ),
                ImmutableList.of(
                    TwoPartTypeNameResolveRules.SystemNamedScalar.INSTANCE,
                    TwoPartTypeNameResolveRules.InnerTypeInSameNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.InnerClassInSystemNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.TwoPartSystemNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE,
                    TwoPartTypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
                    TwoPartTypeNameResolveRules.BuiltInNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.SchemaSObject.INSTANCE,
                    TwoPartTypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
                    TwoPartTypeNameResolveRules.ApexPagesMappedTypes.INSTANCE,
                    TwoPartTypeNameResolveRules.ExternalServiceTypeTwo.INSTANCE
                ),
                ImmutableList.of(
                    ThreePartTypeNameResolveRules.NamespaceOuterInner.INSTANCE,
                    ThreePartTypeNameResolveRules.GlobalModuleOuter.INSTANCE,
                    ThreePartTypeNameResolveRules.Pre150SystemSystemException.INSTANCE,
                    ThreePartTypeNameResolveRules.VfComponentTypeThree.INSTANCE,
                    ThreePartTypeNameResolveRules.FlowInterviewTypeThree.INSTANCE
                ),
                DEFAULT.getFourPartRules()
            );

    /**
     * The TypeNameResolutionOrder for the type of a class ref expression.
     * <p>
     * For example, "Abc.class" is a class ref expression.
     * <p>
     * This class ref expression can resolve to any part type.
     */
    private static final TypeNameResolutionOrder CLASS_REF =
        new TypeNameResolutionOrder("Class Reference Expression",
                DEFAULT.getOnePartRules(),
                ImmutableList.of(
                    TwoPartTypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
                    TwoPartTypeNameResolveRules.InnerTypeInSameNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.TwoPartInnerTypeViaSubType.INSTANCE,
                    TwoPartTypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE,
                    TwoPartTypeNameResolveRules.BuiltInNamespace.INSTANCE,
                    TwoPartTypeNameResolveRules.SchemaSObject.INSTANCE,
                    TwoPartTypeNameResolveRules.Pre154SystemSObject.INSTANCE,
                    TwoPartTypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
                    TwoPartTypeNameResolveRules.ApexPagesMappedTypes.INSTANCE,
                    TwoPartTypeNameResolveRules.ExternalServiceTypeTwo.INSTANCE
                ),
                DEFAULT.getThreePartRules(),
                DEFAULT.getFourPartRules()
            );

    /**
     * The private constructor stops code outside the class from creating instances, since every
     * member is static.
     */
    private TypeNameResolutionOrders() {}

    /**
     * Get the order for the reference type.
     * @throws apex.jorje.semantic.exception.UnexpectedCodePathException if the reference type is not recognized.
     */
    public static TypeNameResolutionOrder get(ReferenceType reference) {
        // This switches on an enum value, so a null reference throws NullPointerException before
        // any case is tried.
        switch (reference) {
            // LOAD and STORE fall through to the same table, so reading and writing a static
            // variable resolve its type through identical rules.
            case LOAD:
            case STORE:
                // VARIABLE differs from DEFAULT only in its first two lists. Its three one-part
                // inner-type rules use INSTANCE_CHECK_ENUMS, and its two-part list leaves out
                // PreCompilerReleaseInnerTypeOfAncestor. Its three- and four-part lists are
                // DEFAULT's own.
                return VARIABLE;
            case METHOD:
                // In METHOD's one-part list, the three enum-checking inner-type rules and
                // TopLevelTypeInSameNamespace come before NamedScalarOrVoid, and
                // BuiltInMethodNamespace takes the place of BuiltInSystemSchema. Its two-part list
                // begins with SystemNamedScalar and adds InnerClassInSystemNamespace and
                // TwoPartSystemNamespace. It drops TwoPartInnerTypeViaSubType, Pre154SystemSObject
                // and PreCompilerReleaseInnerTypeOfAncestor. Its three-part list reorders the
                // rules and omits ThreePartInnerTypeViaSubType, so only the four-part list is
                // shared with DEFAULT.
                return METHOD;
            case CLASS:
                // CLASS_REF keeps DEFAULT's one-, three- and four-part lists, so its one-part
                // inner-type rules are the plain INSTANCE variants that do not check enums. Its
                // two-part list matches VARIABLE's, which is DEFAULT's list without
                // PreCompilerReleaseInnerTypeOfAncestor.
                return CLASS_REF;
            // NONE is the only case that receives the unmodified base table, including
            // PreCompilerReleaseInnerTypeOfAncestor in its two-part rules.
            case NONE:
                return DEFAULT;
            // Any ReferenceType constant without a case above ends up here. Adding a constant to
            // that enum compiles without complaint but makes get throw at run time until a case is
            // added.
            default:
                throw new UnexpectedCodePathException();
        }
    }
}
