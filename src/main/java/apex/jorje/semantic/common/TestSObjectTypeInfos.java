/*
 * Holds a fixed catalogue of SObject type descriptors. Each one is a public static final constant
 * built with SObjectTypeInfo.builder(), given an SObjectMetadata built in place, and finished with
 * buildResolved(). Types that expose fields pass setFields a lambda wrapped in
 * Initializers.memoize. That lambda receives the type being built, fills a StandardFieldTable or
 * MultipleFieldTable through repeated add calls, and returns fields.resolve(). Constants point at
 * one another: fields target OWNER, ACCOUNT, CONTACT and USER_PREFERENCE, two account variants
 * name ACCOUNT as union parent, and ACCOUNT_LIST wraps ACCOUNT. Textual declaration order
 * therefore matters wherever a constant is read eagerly during class initialization.
 */
package apex.jorje.semantic.common;

import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.BiPredicates;

import com.google.common.collect.ImmutableList;

/**
 * Contains the standard SObject type descriptors that we will be using in our
 * tests.  A nice way to organize all of them instead of having these defined in
 * a lot of different places.
 */
public final class TestSObjectTypeInfos {

    /**
     * BusinessHours has no field table. Its metadata marks it triggerable and sets supported DML
     * to DmlOperation.EMPTY, the same setting CUSTOM_OBJECT_NOT_ALLOWED_FOR_DML uses for an object
     * that disallows DML.
     */
    public static final SObjectTypeInfo BUSINESS_HOURS = SObjectTypeInfo.builder()
            .setApexBytecodeName("BusinessHours")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .setSupportedDml(DmlOperation.EMPTY)
                    .build())
            .buildResolved();

    /**
     * Owner is the type of Account's Owner foreign key, so it is a resolved type of its own and
     * must be declared before ACCOUNT reads it. Like BusinessHours, its supported DML is
     * DmlOperation.EMPTY.
     */
    public static final SObjectTypeInfo OWNER = SObjectTypeInfo.builder()
            .setApexBytecodeName("Owner")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .setSupportedDml(DmlOperation.EMPTY)
                    .build())
            .setFields(Initializers.memoize(type -> {
                // A StandardFieldTable holding Owner's single Name field.
                FieldTable fields = new StandardFieldTable();
                // Name is an instance String field with global-only modifiers.
                // setDefiningType(type) ties it to the Owner type handed to the lambda rather than
                // to the OWNER constant.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Name")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build());
                // resolve() turns the filled table into the value the memoized lambda returns as
                // this type's fields.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * UserPreference sets no supported DML, so it keeps whatever SObjectMetadata's builder
     * defaults to. It is the element type of User's UserPreferences list.
     */
    public static final SObjectTypeInfo USER_PREFERENCE = SObjectTypeInfo.builder()
            .setApexBytecodeName("UserPreference")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // One Value field of type String is the whole table.
                FieldTable fields = new StandardFieldTable();

                // add returns a result on which throwIfError is called before the table is
                // resolved. Most adds in this class follow the same pattern.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Value")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build())
                        .throwIfError();

                // The resolved table becomes UserPreference's field set the first time the
                // memoized lambda is run.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * User is the only constant here marked as a customizable setup entity.
     */
    public static final SObjectTypeInfo USER = SObjectTypeInfo.builder()
            .setApexBytecodeName("User")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .setCustomizableSetupEntity(true)
                    .build())
            .setFields(Initializers.memoize(type -> {
                // A StandardFieldTable with one list-valued field.
                FieldTable fields = new StandardFieldTable();

                // UserPreferences is a list of USER_PREFERENCE built by
                // GenericTypeInfoFactory.createList. It is tagged AGGREGATE, unlike the
                // single-record FOREIGN_KEY fields elsewhere in this class. USER_PREFERENCE is
                // declared above, so the constant is already assigned when this lambda reads it.
                fields.add(SObjectFieldInfo.builder()
                        .setName("UserPreferences")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(GenericTypeInfoFactory.createList(USER_PREFERENCE))
                        .setCategory(SObjectFieldInfo.Category.AGGREGATE)
                        .build())
                        .throwIfError();

                // Returns User's resolved table with UserPreferences as its only entry.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * UserProfileFeed is a plain triggerable type with an always-true lookup predicate, no
     * explicit DML setting and no field table.
     */
    public static final SObjectTypeInfo USER_PROFILE_FEED = SObjectTypeInfo.builder()
            .setApexBytecodeName("UserProfileFeed")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .buildResolved();

    /**
     * Opportunity has the same minimal setup as UserProfileFeed: triggerable, always-true lookup
     * predicate, no fields.
     */
    public static final SObjectTypeInfo OPPORTUNITY = SObjectTypeInfo.builder()
            .setApexBytecodeName("Opportunity")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .buildResolved();

    /**
     * KnowledgeArticleVersion differs from the minimal types only in being non-triggerable. This
     * gives tests a type to check trigger rejection against.
     */
    public static final SObjectTypeInfo KNOWLEDGE_ARTICLE_VERSION = SObjectTypeInfo.builder()
            .setApexBytecodeName("KnowledgeArticleVersion")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(false)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .buildResolved();

    /**
     * AggregateResult is the only type here with setEditable(false). Otherwise it matches the
     * minimal triggerable setup.
     */
    public static final SObjectTypeInfo AGGREGATE_RESULT = SObjectTypeInfo.builder()
            .setApexBytecodeName("AggregateResult")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .setEditable(false)
                    .build())
            .buildResolved();

    /**
     * Lead has the same minimal setup as Opportunity.
     */
    public static final SObjectTypeInfo LEAD = SObjectTypeInfo.builder()
            .setApexBytecodeName("Lead")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .buildResolved();

    /**
     * This RowCause SObject is a separate constant from TestStandardTypeInfos.ROW_CAUSE. Account's
     * dynamic RowCause field uses the TestStandardTypeInfos one, not this one.
     */
    public static final SObjectTypeInfo ROW_CAUSE = SObjectTypeInfo.builder()
            .setApexBytecodeName("RowCause")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .buildResolved();

    /**
     * Account carries the largest field table. It is read by Contact's fields, by the union-parent
     * links of PersonAccount and BusinessAccount, and by ACCOUNT_LIST.
     */
    public static final SObjectTypeInfo ACCOUNT = SObjectTypeInfo.builder()
            .setApexBytecodeName("Account")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // This table receives two entries named Name, which differ only in modifiers and
                // type, followed by seven more distinct fields.
                FieldTable fields = new MultipleFieldTable();
                // The instance Name field: global-only modifiers and type String.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Name")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build());

                // The static Name entry: GLOBAL_STATIC modifiers and type
                // TestStandardTypeInfos.SOBJECT_FIELD. This lets Name be looked up both as an
                // instance member and as a static member on the type.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Name")
                        .setModifiers(ModifierGroups.GLOBAL_STATIC)
                        .setDefiningType(type)
                        .setType(TestStandardTypeInfos.SOBJECT_FIELD)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build());

                // Id is the only field in this class flagged setPrimaryKey(true); its type is
                // TypeInfos.ID.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Id")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.ID)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .setPrimaryKey(true)
                        .build())
                        .throwIfError();

                // Parent is a FOREIGN_KEY whose type is the lambda's type parameter, so Account
                // refers to itself. Using the parameter avoids reading the ACCOUNT constant from
                // inside its own initializer.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Parent")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(type)
                        .setCategory(SObjectFieldInfo.Category.FOREIGN_KEY)
                        .build())
                        .throwIfError();

                // BillingCity, CreatedDate and NumberOfEmployees are plain REGULAR fields. Their
                // types are String, DATE_TIME and INTEGER respectively.
                fields.add(SObjectFieldInfo.builder()
                        .setName("BillingCity")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build())
                        .throwIfError();

                // CreatedDate uses TypeInfos.DATE_TIME.
                fields.add(SObjectFieldInfo.builder()
                        .setName("CreatedDate")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.DATE_TIME)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build())
                        .throwIfError();

                // NumberOfEmployees uses TypeInfos.INTEGER.
                fields.add(SObjectFieldInfo.builder()
                        .setName("NumberOfEmployees")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.INTEGER)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build())
                        .throwIfError();

                // Owner is a FOREIGN_KEY to the OWNER constant, which is declared and assigned
                // earlier in the class.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Owner")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(OWNER)
                        .setCategory(SObjectFieldInfo.Category.FOREIGN_KEY)
                        .build())
                        .throwIfError();

                // A dynamic field, which is different than an SObjectFieldInfo
                fields.add(DynamicFieldInfo.builder()
                        .setName("RowCause")
                        .setModifiers(ModifierGroups.GLOBAL_STATIC)
                        .setDefiningType(type)
                        .setType(TestStandardTypeInfos.ROW_CAUSE)
                        .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
                        .setStoreEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
                        .build())
                        .throwIfError();

                // At this point the table holds nine entries: both Name entries, Id, Parent,
                // BillingCity, CreatedDate, NumberOfEmployees, Owner and the dynamic RowCause.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * PersonAccount names ACCOUNT as its union parent. That argument is evaluated during class
     * initialization, so ACCOUNT must be declared above. Java rejects a forward reference by
     * simple name in a static field initializer.
     */
    public static final SObjectTypeInfo PERSON_ACCOUNT = SObjectTypeInfo.builder()
            .setApexBytecodeName("PersonAccount")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setUnionParent(ACCOUNT)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // PersonAccount's own table holds only LastName.
                FieldTable fields = new MultipleFieldTable();
                // LastName is a global-only String field defined on PersonAccount.
                fields.add(SObjectFieldInfo.builder()
                        .setName("LastName")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build())
                        .throwIfError();

                // Returns the single-field table for PersonAccount.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * BusinessAccount mirrors PersonAccount: same metadata and ACCOUNT as union parent. Its own
     * field is Name instead of LastName.
     */
    public static final SObjectTypeInfo BUSINESS_ACCOUNT = SObjectTypeInfo.builder()
            .setApexBytecodeName("BusinessAccount")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setUnionParent(ACCOUNT)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // BusinessAccount's own table holds one Name field.
                FieldTable fields = new MultipleFieldTable();
                // This Name is a global-only String defined on BusinessAccount, separate from
                // Account's two Name entries.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Name")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .build())
                        .throwIfError();

                // Returns BusinessAccount's one-field table.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * NAME sets only a bytecode name: no metadata, fields or lookup predicate. It serves as the
     * declared type of Contact's polymorphic Name field.
     */
    public static final SObjectTypeInfo NAME = SObjectTypeInfo.builder()
            .setApexBytecodeName("Name")
            .buildResolved();

    /**
     * Contact links to Account and carries the one polymorphic field in this class.
     */
    public static final SObjectTypeInfo CONTACT = SObjectTypeInfo.builder()
            .setApexBytecodeName("Contact")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // The table gets an Account foreign key, plus a polymorphic Name foreign key. That
                // key's declared type is NAME and its listed targets are ACCOUNT and the Contact
                // type passed in as type.
                FieldTable fields = new StandardFieldTable();

                // Account is a FOREIGN_KEY to the ACCOUNT constant. Case's Contact field then
                // gives the chain Case to Contact to Account.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Account")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(ACCOUNT)
                        .setCategory(SObjectFieldInfo.Category.FOREIGN_KEY)
                        .build())
                        .throwIfError();

                // Add a polymorphic field
                fields.add(SObjectFieldInfo.builder()
                        .setName("Name")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(NAME)
                        .setCategory(SObjectFieldInfo.Category.FOREIGN_KEY)
                        .setPolymorphicTypes(ImmutableList.of(ACCOUNT, type))
                        .build())
                        .throwIfError();

                // Returns Contact's resolved table with Account and the polymorphic Name.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * Task exposes one ID-list field.
     */
    public static final SObjectTypeInfo TASK = SObjectTypeInfo.builder()
            .setApexBytecodeName("Task")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // A StandardFieldTable holding TaskWhoIds only.
                FieldTable fields = new StandardFieldTable();

                // TaskWhoIds pairs type ReifiedTypeInfos.ID_LIST with category ID_LIST, the same
                // pairing FtestAccountChild uses for JunctionContactIds.
                fields.add(SObjectFieldInfo.builder()
                        .setName("TaskWhoIds")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(ReifiedTypeInfos.ID_LIST)
                        .setCategory(SObjectFieldInfo.Category.ID_LIST)
                        .build())
                        .throwIfError();

                // Returns Task's one-field table.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * Case adds a single foreign key to CONTACT, declared above.
     */
    public static final SObjectTypeInfo CASE = SObjectTypeInfo.builder()
            .setApexBytecodeName("Case")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // A StandardFieldTable holding the Contact foreign key only.
                FieldTable fields = new StandardFieldTable();

                // Contact is a FOREIGN_KEY typed as the CONTACT constant.
                fields.add(SObjectFieldInfo.builder()
                        .setName("Contact")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(CONTACT)
                        .setCategory(SObjectFieldInfo.Category.FOREIGN_KEY)
                        .build())
                        .throwIfError();

                // Returns Case's resolved table.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * A LIST custom setting that is triggerable. Its bytecode name ends in __c.
     */
    public static final SObjectTypeInfo LIST_CUSTOM_SETTING = SObjectTypeInfo.builder()
            .setApexBytecodeName("List_Custom_Setting__c")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .setCustomSettingType(SObjectMetadata.CustomSettingType.LIST)
                    .build())
            .buildResolved();

    /**
     * A HIERARCHY custom setting that, unlike the LIST one, is not triggerable.
     */
    public static final SObjectTypeInfo MAP_CUSTOM_SETTING = SObjectTypeInfo.builder()
            .setApexBytecodeName("Map_Custom_Setting__c")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(false)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .setCustomSettingType(SObjectMetadata.CustomSettingType.HIERARCHY)
                    .build())
            .buildResolved();

    /**
     * Same metadata as MAP_CUSTOM_SETTING, plus setNamespace(Namespaces.create("NamespaceA")). Its
     * bytecode name carries that namespace text and _NS_ before the setting's own name.
     */
    public static final SObjectTypeInfo NAMESPACED_MAP_SETTING = SObjectTypeInfo.builder()
            .setApexBytecodeName("NamespaceA_NS_Map_Custom_Setting__c")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(false)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .setCustomSettingType(SObjectMetadata.CustomSettingType.HIERARCHY)
                    .build())
            .setNamespace(Namespaces.create("NamespaceA"))
            .buildResolved();

    /**
     * A custom object whose only field is built with setColumnInfo(false).
     */
    public static final SObjectTypeInfo SOBJECT_WITH_CUSTOM_DATA_TYPE_FIELD = SObjectTypeInfo.builder()
            .setApexBytecodeName("SObjectWithCustomDataTypeField__c")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // A StandardFieldTable with one String field.
                FieldTable fields = new StandardFieldTable();

                // CustomDataTypeField__c is the only field in this class built with
                // setColumnInfo(false). All its other settings match an ordinary global String
                // field.
                fields.add(SObjectFieldInfo.builder()
                        .setName("CustomDataTypeField__c")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setCategory(SObjectFieldInfo.Category.REGULAR)
                        .setColumnInfo(false)
                        .build());

                // Returns the resolved one-field table.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * FtestAccountChild carries a single ID-list field, like Task.
     */
    public static final SObjectTypeInfo FTEST_ACCOUNT_CHILD = SObjectTypeInfo.builder()
            .setApexBytecodeName("FtestAccountChild")
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .setFields(Initializers.memoize(type -> {
                // A StandardFieldTable holding JunctionContactIds only.
                FieldTable fields = new StandardFieldTable();
                // JunctionContactIds uses ReifiedTypeInfos.ID_LIST as both its type source and,
                // through Category.ID_LIST, its category.
                fields.add(SObjectFieldInfo.builder()
                        .setName("JunctionContactIds")
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .setDefiningType(type)
                        .setType(ReifiedTypeInfos.ID_LIST)
                        .setCategory(SObjectFieldInfo.Category.ID_LIST)
                        .build());

                // Returns FtestAccountChild's one-field table. Constants declared after this point
                // are built without field tables.
                return fields.resolve();
            }))
            .buildResolved();

    /**
     * Account's query result list type
     */
    public static final GenericTypeInfo ACCOUNT_LIST = GenericTypeInfoFactory.createQueryResultList(ACCOUNT);

    /**
     * An SObject for which is explicitly disallowed for DML to be used.
     */
    public static final SObjectTypeInfo CUSTOM_OBJECT_NOT_ALLOWED_FOR_DML = SObjectTypeInfo.builder()
            .setApexBytecodeName("CUSTOM_OBJECT_NOT_ALLOWED_FOR_DML")
            .setBasicType(BasicType.SOBJECT)
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setSupportedDml(DmlOperation.EMPTY)
                    .setLookupFieldPredicate(BiPredicates.alwaysTrue())
                    .build())
            .buildResolved();

    /**
     * An SObject whose LOOKUP field predicate is guaranteed to return false for any invocation.
     */
    public static final SObjectTypeInfo CUSTOM_OBJECT_WITH_INVALID_LOOKUP_FIELD = SObjectTypeInfo.builder()
            .setApexBytecodeName("CUSTOM_OBJECT_WITH_INVALID_LOOKUP_FIELD")
            .setBasicType(BasicType.SOBJECT)
            .setMetadata(SObjectMetadata.builder()
                    .setTriggerable(true)
                    .setSupportedDml(DmlOperation.EMPTY)
                    .setLookupFieldPredicate(BiPredicates.alwaysFalse())
                    .build())
            .buildResolved();
}
