/*
 * Base visitor for the semantic tree, with one visit/visitEnd pair per node class, chosen at
 * compile time by the static type of the node that a traverse method passes. The nodes drive the
 * walk: a traverse that calls visit walks its children only when visit returns true, then calls
 * visitEnd either way, passing the same scope down. Subclasses override just the pairs they need,
 * and defaultVisit answers for the rest. A node class with no pair here, such as ValueWhenBlock or
 * the plain WhenBlock, cannot call visit on itself, so its traverse goes straight to its children.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AdditionalInfo;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.EmptyReferenceExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfBlockStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.SwitchStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.TypeWhenBlock;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhenCases;

/** Visits the semantic tree; children are walked only when visit answers true. */
public class AstVisitor<T extends Scope> {
    /**
     * This is the answer of every visit that is not overridden. With false, a visitor that
     * overrides nothing gets visit and visitEnd for the node it starts at but never descends past
     * a visit check. A subclass returning true here lets every visit check descend without
     * overriding each visit.
     */
    protected boolean defaultVisit() {
        return false;
    }

    /**
     * Every pair has one shape: visit returns defaultVisit() and visitEnd does nothing, so either
     * half can be overridden alone. visitEnd returns void, so only visit can stop a walk.
     */
    public boolean visit(UserEnum node, T scope) { return defaultVisit(); }
    public void visitEnd(UserEnum node, T scope) {}

    public boolean visit(UserClass node, T scope) { return defaultVisit(); }
    public void visitEnd(UserClass node, T scope) {}

    public boolean visit(UserInterface node, T scope) { return defaultVisit(); }
    public void visitEnd(UserInterface node, T scope) {}

    public boolean visit(UserTrigger node, T scope) { return defaultVisit(); }
    public void visitEnd(UserTrigger node, T scope) {}

    public boolean visit(AdditionalInfo node, T scope) { return defaultVisit(); }
    public void visitEnd(AdditionalInfo node, T scope) {}

    /**
     * Overloads are picked by the argument's compile-time type, not its runtime class. Each
     * traverse shown passes this, so its own class selects the pair. A node class therefore needs
     * both its own pair here and a traverse that calls it before a visitor can see it.
     */
    public boolean visit(Field node, T scope) { return defaultVisit(); }
    public void visitEnd(Field node, T scope) {}

    public boolean visit(Method node, T scope) { return defaultVisit(); }
    public void visitEnd(Method node, T scope) {}

    public boolean visit(Parameter node, T scope) { return defaultVisit(); }
    public void visitEnd(Parameter node, T scope) {}

    public boolean visit(Property node, T scope) { return defaultVisit(); }
    public void visitEnd(Property node, T scope) {}

    /**
     * Modifiers, annotations and annotation parameters each have their own pair, so overriding
     * visit for Annotation leaves the other two at defaultVisit.
     */
    public boolean visit(ModifierNode node, T scope) { return defaultVisit(); }
    public void visitEnd(ModifierNode node, T scope) {}

    public boolean visit(Annotation node, T scope) { return defaultVisit(); }
    public void visitEnd(Annotation node, T scope) {}

    public boolean visit(AnnotationParameter node, T scope) { return defaultVisit(); }
    public void visitEnd(AnnotationParameter node, T scope) {}

    /**
     * Expression pairs are listed by name, but the order has no effect on which overload runs,
     * since Java selects by parameter type alone.
     */
    public boolean visit(ArrayLoadExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(ArrayLoadExpression node, T scope) {}

    public boolean visit(ArrayStoreExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(ArrayStoreExpression node, T scope) {}

    public boolean visit(AssignmentExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(AssignmentExpression node, T scope) {}

    public boolean visit(BinaryExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(BinaryExpression node, T scope) {}

    public boolean visit(BooleanExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(BooleanExpression node, T scope) {}

    public boolean visit(CastExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(CastExpression node, T scope) {}

    public boolean visit(ClassRefExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(ClassRefExpression node, T scope) {}

    public boolean visit(EmptyReferenceExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(EmptyReferenceExpression node, T scope) {}

    public boolean visit(InstanceOfExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(InstanceOfExpression node, T scope) {}

    public boolean visit(JavaVariableExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(JavaVariableExpression node, T scope) {}

    public boolean visit(LiteralExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(LiteralExpression node, T scope) {}

    /**
     * Overriding one of the plain, super or this method call overloads leaves the other two at
     * defaultVisit; a visitor that wants all three kinds must override each.
     */
    public boolean visit(MethodCallExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(MethodCallExpression node, T scope) {}

    /**
     * Lists, maps and sets each have an init form and a literal form, giving six separate
     * overloads that are each overridden on their own.
     */
    public boolean visit(NewListInitExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(NewListInitExpression node, T scope) {}

    public boolean visit(NewListLiteralExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(NewListLiteralExpression node, T scope) {}

    public boolean visit(NewMapInitExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(NewMapInitExpression node, T scope) {}

    public boolean visit(NewMapLiteralExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(NewMapLiteralExpression node, T scope) {}

    public boolean visit(NewObjectExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(NewObjectExpression node, T scope) {}

    public boolean visit(NewSetInitExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(NewSetInitExpression node, T scope) {}

    public boolean visit(NewSetLiteralExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(NewSetLiteralExpression node, T scope) {}

    public boolean visit(PostfixExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(PostfixExpression node, T scope) {}

    public boolean visit(PrefixExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(PrefixExpression node, T scope) {}

    public boolean visit(ReferenceExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(ReferenceExpression node, T scope) {}

    /**
     * SOQL and SOSL query expressions each get a separate pair.
     */
    public boolean visit(SoqlExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(SoqlExpression node, T scope) {}

    public boolean visit(SoslExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(SoslExpression node, T scope) {}

    public boolean visit(SuperMethodCallExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(SuperMethodCallExpression node, T scope) {}

    public boolean visit(SuperVariableExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(SuperVariableExpression node, T scope) {}

    public boolean visit(TernaryExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(TernaryExpression node, T scope) {}

    public boolean visit(ThisMethodCallExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(ThisMethodCallExpression node, T scope) {}

    public boolean visit(ThisVariableExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(ThisVariableExpression node, T scope) {}

    public boolean visit(TriggerVariableExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(TriggerVariableExpression node, T scope) {}

    public boolean visit(VariableExpression node, T scope) { return defaultVisit(); }
    public void visitEnd(VariableExpression node, T scope) {}

    /**
     * Also reached for the empty block that TryCatchFinallyBlockStatement builds when no finally
     * clause is written; its traverse walks that block after the catches.
     */
    public boolean visit(BlockStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(BlockStatement node, T scope) {}

    public boolean visit(BreakStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(BreakStatement node, T scope) {}

    /**
     * Reached from TryCatchFinallyBlockStatement.traverse once per catch, in source order, after
     * the try block and before the finally block, and only when that statement's visit returned
     * true.
     */
    public boolean visit(CatchBlockStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(CatchBlockStatement node, T scope) {}

    public boolean visit(ContinueStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(ContinueStatement node, T scope) {}

    public boolean visit(ExpressionStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(ExpressionStatement node, T scope) {}

    /**
     * Field declarations have pairs separate from VariableDeclaration and
     * VariableDeclarationStatements below, so a visitor overriding only the local variable pairs
     * does not see field declarators through them.
     */
    public boolean visit(FieldDeclaration node, T scope) { return defaultVisit(); }
    public void visitEnd(FieldDeclaration node, T scope) {}

    public boolean visit(FieldDeclarationStatements node, T scope) { return defaultVisit(); }
    public void visitEnd(FieldDeclarationStatements node, T scope) {}

    public boolean visit(ForEachStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(ForEachStatement node, T scope) {}

    public boolean visit(ForLoopStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(ForLoopStatement node, T scope) {}

    /**
     * if with else and if without else have separate pairs; a visitor must override both to cover
     * both forms.
     */
    public boolean visit(IfBlockStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(IfBlockStatement node, T scope) {}

    public boolean visit(IfElseBlockStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(IfElseBlockStatement node, T scope) {}

    public boolean visit(ReturnStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(ReturnStatement node, T scope) {}

    public boolean visit(SwitchStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(SwitchStatement node, T scope) {}

    /**
     * visitEnd runs even when visit returned false, so a visitor keeping a stack per node must
     * push in visit whatever it answers.
     */
    public boolean visit(TryCatchFinallyBlockStatement node, T scope) { return defaultVisit(); }
    public void visitEnd(TryCatchFinallyBlockStatement node, T scope) {}

    /**
     * TypeWhenBlock.traverse walks only the body, so the declared type reaches a visitor only
     * through getTypeRef and getType, not through a pair.
     */
    public boolean visit(TypeWhenBlock node, T scope) { return defaultVisit(); }
    public void visitEnd(TypeWhenBlock node, T scope) {}

    /**
     * The initializer is walked before the declared name, the same order validate uses, so a
     * visitor sees the initializer's nodes first.
     */
    public boolean visit(VariableDeclaration node, T scope) { return defaultVisit(); }
    public void visitEnd(VariableDeclaration node, T scope) {}

    /**
     * This pair brackets the VariableDeclaration pairs of its declarators, which are walked in
     * list order.
     */
    public boolean visit(VariableDeclarationStatements node, T scope) { return defaultVisit(); }
    public void visitEnd(VariableDeclarationStatements node, T scope) {}

    /**
     * Reached from ValueWhenBlock.traverse, which walks each case and then the body with no visit
     * check of its own, so nothing returned here can skip the other cases or the body.
     */
    public boolean visit(WhenCases.LiteralCase node, T scope) { return defaultVisit(); }
    public void visitEnd(WhenCases.LiteralCase node, T scope) {}

    /**
     * Identifier cases get this pair and literal cases the one above; overriding one leaves the
     * other at defaultVisit.
     */
    public boolean visit(WhenCases.IdentifierCase node, T scope) { return defaultVisit(); }
    public void visitEnd(WhenCases.IdentifierCase node, T scope) {}
}
