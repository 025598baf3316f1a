/*
 * Walks a compiled AST and records, as ExternalDependency values, each type or member that it
 * names whose top-level type comes from a source other than the one given. Each visit method hands
 * the resolved type to a shared helper, together with the written TypeRef where the node has one,
 * and returns true; member uses go through a second helper. Results go into an insertion-ordered
 * set, so an equal dependency found twice is kept once, in first-seen order. A fresh collector is
 * made for each call to collect, and an immutable copy of its set is returned.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.TypeWhenBlock;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.ReferenceInfo;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Finds uses of other sources' types and members; skips parts that failed validation. */
final class ReferenceCollector extends AstVisitor<NoopScope> {
    private final SourceFile source;
    /**
     * A LinkedHashSet keeps the order in which references appear during the walk and drops
     * repeats, using ExternalDependency's own equality.
     */
    private final Set<ExternalDependency> found = new LinkedHashSet<>();

    private ReferenceCollector(SourceFile source) {
        this.source = source;
    }

    /**
     * The only way in: the constructor is private, so each collection uses its own empty set and
     * never mixes results between sources.
     */
    static List<ExternalDependency> collect(SourceFile source, Compilation node) {
        ReferenceCollector collector = new ReferenceCollector(source);
        node.traverse(collector, NoopScope.get());
        return ImmutableList.copyOf(collector.found);
    }

    @Override
    protected boolean defaultVisit() {
        // Returns true for node kinds that have no override here, the same answer every override
        // below gives.
        return true;
    }

    /**
     * Class and interface declarations record their superclass and each implemented interface, all
     * at the declaration's location.
     */
    @Override public boolean visit(UserClass node, NoopScope scope) { return parents(node); }
    @Override public boolean visit(UserInterface node, NoopScope scope) { return parents(node); }
    /**
     * Property nodes pass no TypeRef, so the dependency takes the property node's own location.
     */
    @Override public boolean visit(Property node, NoopScope scope) { return type(typeOf(node.getFieldInfo()), null, node); }
    @Override public boolean visit(Parameter node, NoopScope scope) { return type(node.getType(), node.getTypeRef(), node); }
    @Override public boolean visit(TypeWhenBlock node, NoopScope scope) { return type(node.getType(), node.getTypeRef(), node); }
    @Override public boolean visit(NewListInitExpression node, NoopScope scope) { return type(node.getType(), null, node); }
    @Override public boolean visit(NewListLiteralExpression node, NoopScope scope) { return type(node.getType(), null, node); }
    @Override public boolean visit(NewSetInitExpression node, NoopScope scope) { return type(node.getType(), null, node); }
    @Override public boolean visit(NewSetLiteralExpression node, NoopScope scope) { return type(node.getType(), null, node); }
    @Override public boolean visit(NewMapInitExpression node, NoopScope scope) { return type(node.getType(), null, node); }
    @Override public boolean visit(NewMapLiteralExpression node, NoopScope scope) { return type(node.getType(), null, node); }

    @Override
    public boolean visit(Field node, NoopScope scope) {
        return type(typeOf(node.getFieldInfo()), node.getTypeRef(), node);
    }

    @Override
    public boolean visit(CatchBlockStatement node, NoopScope scope) {
        // The catch variable's type is looked up through typeOf, which gives null when no variable
        // was resolved; add then records nothing.
        return type(typeOf(node.getVariable()), node.getTypeRef(), node);
    }

    @Override
    public boolean visit(CastExpression node, NoopScope scope) {
        return type(node.getCastType(), node.getTypeRef(), node);
    }

    @Override
    public boolean visit(InstanceOfExpression node, NoopScope scope) {
        return type(node.getInstanceOfType(), node.getTypeRef(), node);
    }

    @Override
    public boolean visit(NewObjectExpression node, NoopScope scope) {
        return type(node.getType(), node.getTypeRef(), node);
    }

    @Override
    public boolean visit(VariableDeclaration node, NoopScope scope) {
        return type(node.getTypeInfoUsed(), node.getTypeNameUsed(), node);
    }

    @Override
    public boolean visit(Method node, NoopScope scope) {
        // A method without resolved MethodInfo yields a null return type, which add ignores, while
        // traversal still goes on.
        TypeInfo returnType = node.getMethodInfo() == null ? null : node.getMethodInfo().getReturnType();
        return type(returnType, node.getReturnTypeRef(), node);
    }

    @Override
    public boolean visit(MethodCallExpression node, NoopScope scope) {
        // Only a resolved target method is recorded; an empty Optional, such as an unresolved
        // call, adds nothing.
        node.getMethod().ifPresent(method -> member(method, node.getLoc()));
        return true;
    }

    @Override
    public boolean visit(VariableExpression node, NoopScope scope) {
        if (node.getVariable() != null) {
            member(node.getVariable(), node.getLoc());
        }
        return true;
    }

    private static TypeInfo typeOf(Variable variable) {
        return variable == null ? null : variable.getType();
    }

    private boolean parents(Compilation node) {
        TypeInfo type = node.getDefiningType();
        // A null superType is ignored by add, so a type with no parent class records only its
        // interfaces.
        add(type.parents().superType(), node.getLoc());
        type.parents().interfaces().forEach(parent -> add(parent, node.getLoc()));
        return true;
    }

    private boolean type(TypeInfo type, TypeRef typeRef, AstNode node) {
        // The written type reference's location is used when there is one, since it points at the
        // type name rather than the whole node.
        add(type, typeRef != null ? typeRef.getLoc() : node.getLoc());
        return true;
    }

    // A generic type's arguments count as uses too (List<Foo> uses Foo).
    private void add(TypeInfo type, Location loc) {
        if (type == null) {
            return;
        }
        // Arguments are added before the type itself: Map<String, List<Bar>> checks String, then
        // Bar, then List, then Map, recording only those that are external.
        type.getTypeArguments().forEach(argument -> add(argument, loc));
        if (isExternal(type)) {
            // Type uses are recorded with kind TYPE and the type's Apex name.
            ReferenceInfo info = ReferenceInfo.create(ReferenceInfo.Kind.TYPE, type.getApexName());
            found.add(ExternalDependency.create(type, loc, info));
        }
    }

    private void member(Member member, Location loc) {
        Member.Type memberType = member.getMemberType();
        // Locals and parameters are never recorded; any other member kind maps to the
        // ReferenceInfo.Kind constant of the same name, and valueOf throws
        // IllegalArgumentException if Kind has no such constant.
        if (memberType != Member.Type.LOCAL && memberType != Member.Type.PARAMETER
                && isExternal(member.getDefiningType())) {
            found.add(ExternalDependency.create(member.getDefiningType(), loc,
                ReferenceInfo.create(ReferenceInfo.Kind.valueOf(memberType.name()), member.getName())));
        }
    }

    private boolean isExternal(TypeInfo type) {
        // Unresolved types never count as external, so references left unresolved add nothing.
        if (type == null || !type.isResolved()) {
            return false;
        }
        // Inner types are judged by their top-level type's source; a type counts as external only
        // when that source is known and is a different instance from this collector's source,
        // compared by reference.
        CodeUnitDetails details = TypeInfoUtil.getTopLevel(type).getCodeUnitDetails();
        return details != null && details.getSource() != null && details.getSource() != source;
    }
}
