/*
 * Builds a type definition module for a compiled Apex code unit from its top-level static
 * @AuraEnabled methods. generateModulesIfApplicable runs AuraEnabledMethodsVisitor over the code
 * unit, renders each collected method through a StringTemplate group file, and joins the rendered
 * texts in visit order into one TypeDefinitionModule of kind APEX. The template file is chosen on
 * each render by the scoped-Apex typing option. When no method qualifies, no module is produced.
 */
package apex.jorje.lsp.impl.typings;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Optional;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.testng.collections.Lists;

/**
 * Class for generating a type definition module for an apex class
 * specifically it generates an entry for each static aura enabled method of a top-level class
 */
public class ApexModuleGenerator implements ModuleGenerator {

    /**
     * Template group resources: the 216 file is used when scoped Apex is on, otherwise the 214
     * file.
     */
    private static final String APEX_TYPE_DEFINITION_214_STG = "apex_typeDefinition_214.stg";
    private static final String APEX_TYPE_DEFINITION_216_STG = "apex_typeDefinition_216.stg";
    private static final String MODULE_RULE = "module";
    private static final String METHOD_PARAMS = "methodParams";
    private static final String CLASS_NAME = "className";
    private static final String METHOD_NAME = "methodName";

    private final CodeUnit codeUnit;

    ApexModuleGenerator(CodeUnit codeUnit) {
        this.codeUnit = codeUnit;
    }

    /**
     * Renders one method: the group is loaded afresh on each call and given the defining type's
     * Apex name, the canonical method name and one methodParams instance per parameter. Any
     * exception, including a resource that cannot be found, yields an empty string, so that method
     * adds nothing to the joined output.
     */
    private static String getModule(Method node) {
        try {
            InputStream inputStream;
            if (TypingOptions.shouldUseScopedApex()) {
                inputStream = TypeDefinitionGenerator.class.getClassLoader().getResourceAsStream(APEX_TYPE_DEFINITION_216_STG);
            } else {
                inputStream = TypeDefinitionGenerator.class.getClassLoader().getResourceAsStream(APEX_TYPE_DEFINITION_214_STG);
            }
            StringTemplateGroup group = new StringTemplateGroup(new InputStreamReader(inputStream));
            // Closed once the group has been built from it, before any template is instantiated.
            inputStream.close();

            StringTemplate module = group.getInstanceOf(MODULE_RULE);
            module.setAttribute(CLASS_NAME, node.getDefiningType().getApexName());
            module.setAttribute(METHOD_NAME, node.getMethodInfo().getCanonicalName());

            for (Parameter param : node.getMethodInfo().getParameters()) {
                StringTemplate methodParams = group.getInstanceOf(METHOD_PARAMS);
                methodParams.setAttribute("name", param.getName().getValue());
                // Setting the same attribute again adds to it in StringTemplate, so the module
                // receives the parameters as a list in the order getParameters returns them.
                module.setAttribute(METHOD_PARAMS, methodParams);
            }
            return module.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * runs the visitor and then if the resulting input has aura enabled methods
     * create a type definition module
     * */
    @Override
    public Optional<TypeDefinitionModule> generateModulesIfApplicable() {
        AuraEnabledMethodsVisitor visitor = new AuraEnabledMethodsVisitor();
        // The methods the visitor collects during this pass are read right after it.
        codeUnit.additionalValidate(visitor);

        if (!visitor.getAuraEnabledMethods().isEmpty()) {
            // The same visitor list is read twice, once for the emptiness check and once for
            // rendering.
            return Optional.of(new TypeDefinitionModule(
                TypeDefinitionGenerator.generateTypeDefinitionFileName(codeUnit),
                visitor.getAuraEnabledMethods().stream()
                    .map(ApexModuleGenerator::getModule)
                    .reduce("", String::concat),
                TypeDefinitionModule.Kind.APEX
            ));
        }

        return Optional.empty();
    }


    public static class AuraEnabledMethodsVisitor extends AstVisitor<AdditionalPassScope> {
        private final List<Method> auraEnabledMethods;

        public AuraEnabledMethodsVisitor() {
            auraEnabledMethods = Lists.newArrayList();
        }

        @Override
        protected boolean defaultVisit() {
            // Returning true from the default visit lets traversal continue, so methods nested in
            // class bodies are reached.
            return true;
        }

        @Override
        public void visitEnd(Method node, AdditionalPassScope scope) {
            super.visitEnd(node, scope);
            // all requires both the annotation and static; a method with only one of them is
            // skipped, as is one with null modifiers or null method info.
            if (node == null ||
                node.getModifiers() == null ||
                !node.getModifiers().all(AnnotationTypeInfos.AURA_ENABLED, ModifierTypeInfos.STATIC) ||
                node.getModifiers().isTest() ||
                node.getMethodInfo() == null ) {
                return; // when not a static aura enabled method, just return
            }
            TypeInfo definingType = node.getMethodInfo().getDefiningType();
            // A null defining type also leaves the method out.
            if (definingType != null && definingType.getEnclosingType() == null) {
                // it doesn't have an outer/parent type so, it's not an inner class
                auraEnabledMethods.add(node);
            }
        }

        List<Method> getAuraEnabledMethods() {
            return auraEnabledMethods;
        }
    }
}
