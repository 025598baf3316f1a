/*
 * Checks validation of SObject field chains, addError targets and custom-setting methods by
 * compiling statements placed inside one method body.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.common.TestAccessEvaluator;
import apex.jorje.semantic.common.TestSymbolProvider;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Compile;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

/** Job C9: SObject field chains and built-in method validators. */
public class SObjectValidatorTest {
    @Test
    public void fieldChainAndAddErrorOnScalarFieldOrRecordCompile() throws Exception {
        // addError on a scalar field reached through a relationship and addError on the record
        // itself must both compile.
        CodeUnit unit = Compile.units("S", body("Contact c = new Contact(); String n = c.Account.Name.toUpperCase();"
            + " c.Account.Name.addError('x'); c.addError('x'); List_Custom_Setting__c.getAll();")).get(0);
        assertEquals(Compile.errors(unit), ImmutableList.of());
        // The compiled code must call the interop addError helper that takes an object and two
        // strings.
        assertTrue(Compile.calls(Compile.verified(unit.getOutput().getBytes())).contains(
            "com/salesforce/api/interop/SObjectMethods.addError(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V"));
    }

    @Test
    public void reportsInvalidAddErrorAndCustomSettingCalls() {
        String scalar = "addError can only be called on a scalar field of an SObject";
        assertEquals(errors(new TestAccessEvaluator(), "Contact c = new Contact(); c.Account.addError('x');"
            + " [SELECT Name FROM Account].Name.addError('y'); String s = 'a'; s.addError('z');"
            + " Map_Custom_Setting__c.getAll(); Account.getInstance();"), ImmutableList.of(
            "3:42: " + scalar, "3:89: " + scalar,
            "3:122: addError can only be called on an SObject or an SObject field",
            "3:159: This method is only supported on list custom settings: Map_Custom_Setting__c",
            "3:177: This method is only supported on custom settings"));
        TestAccessEvaluator ownNamespaceOnly = new TestAccessEvaluator() {
            @Override
            public boolean isSetupEntityVisibleToType(TypeInfo type, TypeInfo referencingType) {
                // Setup entities are visible only when the two namespaces are equal.
                return type.getNamespace().equals(referencingType.getNamespace());
            }
        };
        // Only the first call is reported, at column 41, which follows its 35-character type name
        // and the dot.
        assertEquals(errors(ownNamespaceOnly, "NamespaceA_NS_Map_Custom_Setting__c.getInstance();"
            + " Map_Custom_Setting__c.getInstance();"),
            ImmutableList.of("3:41: The custom setting is not visible from this namespace"));
    }

    private static String body(String statements) {
        return "public class S {\n  public void m() {\n    " + statements + "\n  }\n}";
    }

    /**
     * Compiles only S with the given access evaluator and copies its errors.
     */
    private static ImmutableList<String> errors(TestAccessEvaluator access, String statements) {
        CodeUnit unit = Compile.compiler(new TestSymbolProvider(), access, "S", body(statements)).compile().get(0);
        return ImmutableList.copyOf(Compile.errors(unit));
    }
}
