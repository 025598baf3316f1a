/*
 * Renders a semantic AST back into source-like text by a post-order walk over a string stack. Each
 * node's children are visited first, and each pushes its own text. The node's visitEnd then pops
 * exactly as many strings as its children left, in reverse order, combines them and pushes one
 * string back, so the printed subtree ends up on top of the stack. The shared instance holds no
 * state of its own, and all work lives in the StackScope passed to each traversal. Reference
 * prefixes end with a dot so names can be appended directly, and statements end with a semicolon
 * and newline so blocks can concatenate them.
 */
package apex.jorje.semantic.common;

import apex.common.base.MoreStrings;
import apex.jorje.data.Identifier;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.EmptyReferenceExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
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
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.IfBlockStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Joiner;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A simple printer.
 */
public class PrintVisitor extends AstVisitor<StackScope<String>> {
    private static final PrintVisitor INSTANCE = new PrintVisitor();

    private PrintVisitor() {}

    public static PrintVisitor get() {
        return INSTANCE;
    }

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public void visitEnd(ArrayLoadExpression node, StackScope<String> scope) {
        // The index was visited after the array expression, so it sits on top and is popped first;
        // a stack ending "arr", "i" becomes "arr[i]".
        String index = scope.pop();
        String expression = scope.pop();
        scope.push(expression + "[" + index + "]");
    }

    @Override
    public void visitEnd(ArrayStoreExpression node, StackScope<String> scope) {
        String index = scope.pop();
        String expression = scope.pop();
        scope.push(expression + "[" + index + "]");
    }

    @Override
    public void visitEnd(AssignmentExpression node, StackScope<String> scope) {
        // The right-hand side comes off first because it was pushed last.
        String rhs = scope.pop();
        String lhs = scope.pop();
        scope.push(lhs + " = " + rhs);
    }

    @Override
    public void visitEnd(BinaryExpression node, StackScope<String> scope) {
        // The operator is printed between the operands with single spaces, and no parentheses are
        // added around nested operands.
        String rhs = scope.pop();
        String lhs = scope.pop();
        scope.push(lhs + " " + node.getOp() + " " + rhs);
    }

    @Override
    public void visitEnd(BooleanExpression node, StackScope<String> scope) {
        String rhs = scope.pop();
        String lhs = scope.pop();
        scope.push(lhs + " " + node.getOp() + " " + rhs);
    }

    @Override
    public void visitEnd(ClassRefExpression node, StackScope<String> scope) {
        scope.push(node.getTypeRef() + ".class");
    }

    @Override
    public void visitEnd(CastExpression node, StackScope<String> scope) {
        // Pops the one operand string and prefixes it with the target type in parentheses.
        scope.push("(" + node.getType() + ")" + scope.pop());
    }

    @Override
    public void visitEnd(InstanceOfExpression node, StackScope<String> scope) {
        scope.push(scope.pop() + " instanceof " + node.getTypeRef());
    }

    @Override
    public void visitEnd(JavaVariableExpression node, StackScope<String> scope) {
        // Prints the identifier list with the shared dotted-identifier printer and marks it with
        // the java: prefix.
        String names = PrinterUtil.get().getFactory().dottedIdentifier()
                .print(node.getNames(), PrintContexts.empty());
        scope.push("java:" + names);
    }

    @Override
    public boolean visit(LiteralExpression node, StackScope<String> scope) {
        return false;
    }

    @Override
    public void visitEnd(LiteralExpression node, StackScope<String> scope) {
        // Objects.toString gives "null" for a null literal. Strings get single quotes, doubles get
        // a D suffix and longs an L suffix, so a LONG 5 prints as 5L; other kinds print bare.
        String value = Objects.toString(node.getLiteral());
        if (node.getLiteralType() == LiteralType.STRING) {
            scope.push("'" + value + "'");
        } else if (node.getLiteralType() == LiteralType.DOUBLE) {
            scope.push(value + "D");
        } else if (node.getLiteralType() == LiteralType.LONG) {
            scope.push(value + "L");
        } else {
            scope.push(value);
        }
    }

    @Override
    public void visitEnd(ReferenceExpression node, StackScope<String> scope) {
        // Builds a prefix ending in a dot for the name that follows. A dotted expression "x" with
        // names a and b gives "x.a.b.", a no-op dotted expression pops nothing, and an empty name
        // list adds nothing.
        String dottedExpr = node.isNoopDottedExpression() ? "" : scope.pop() + ".";
        String identifiers = node.getNames().isEmpty()
                ? ""
                : node.getNames().stream().map(Identifier::getValue)
                        .collect(Collectors.joining(".", "", "."));
        scope.push(dottedExpr + identifiers);
    }

    @Override
    public void visitEnd(EmptyReferenceExpression node, StackScope<String> scope) {
        // Pushes an empty prefix so that a following VariableExpression or MethodCallExpression
        // always has one string to pop.
        scope.push("");
    }

    @Override
    public void visitEnd(MethodCallExpression node, StackScope<String> scope) {
        // The arguments lie above the reference prefix on the stack, so they are popped first. A
        // prefix "foo." with arguments "1" and "'a'" gives foo. plus the method name plus the
        // argument tail.
        String methodCallTail = getMethodCallTail(scope, node.getInputParameters().size());
        scope.push(scope.pop() + node.getMethodName() + methodCallTail);
    }

    @Override
    public void visitEnd(NewObjectExpression node, StackScope<String> scope) {
        // No reference prefix is popped here, only the constructor arguments.
        scope.push("new " + node.getMethodName() + getMethodCallTail(scope, node.getParameters().size()));
    }

    @Override
    public void visitEnd(PostfixExpression node, StackScope<String> scope) {
        scope.push(scope.pop() + node.getOp());
    }

    @Override
    public void visitEnd(PrefixExpression node, StackScope<String> scope) {
        scope.push(node.getOp() + scope.pop());
    }

    @Override
    public void visitEnd(TernaryExpression node, StackScope<String> scope) {
        // Pops in reverse of the visit order: false branch, true branch, then condition.
        String falseExpression = scope.pop();
        String trueExpression = scope.pop();
        String condition = scope.pop();
        scope.push(condition + " ? " + trueExpression + " : " + falseExpression);
    }

    @Override
    public void visitEnd(TriggerVariableExpression node, StackScope<String> scope) {
        scope.push("Trigger." + node.getName());
    }

    @Override
    public void visitEnd(VariableExpression node, StackScope<String> scope) {
        // Appends the name to the prefix left by the reference child; "x.a." and c give "x.a.c".
        scope.push(scope.pop() + node.getIdentifier().getValue());
    }

    @Override
    public void visitEnd(BlockStatement node, StackScope<String> scope) {
        // One string is popped per statement, and pushing each onto the front of the deque
        // restores source order. An empty block prints as an opening brace, a newline and a
        // closing brace.
        int numStatements = node.getStatements().size();
        Deque<String> statements = new ArrayDeque<>();
        for (int i = 0; i < numStatements; i++) {
            statements.push(scope.pop());
        }
        scope.push(statements.stream().collect(Collectors.joining("", "{\n", "}")));
    }

    @Override
    public void visitEnd(BreakStatement node, StackScope<String> scope) {
        scope.push("break;\n");
    }

    @Override
    public void visitEnd(ContinueStatement node, StackScope<String> scope) {
        scope.push("continue;\n");
    }

    @Override
    public void visitEnd(ExpressionStatement node, StackScope<String> scope) {
        scope.push(scope.pop() + ";\n");
    }

    @Override
    public void visitEnd(FieldDeclaration node, StackScope<String> scope) {
        pushDeclaration(scope, node.getFieldInfo(), node.getAssignment());
    }

    @Override
    public void visitEnd(FieldDeclarationStatements node, StackScope<String> scope) {
        pushDeclarations(scope, node.getType(), node.getDeclarations().size());
    }

    @Override
    public void visitEnd(IfBlockStatement node, StackScope<String> scope) {
        // The body was visited after the condition, so it is popped first.
        String statement = scope.pop();
        String condition = scope.pop();
        scope.push("if (" + condition + ") " + statement);
    }

    @Override
    public void visitEnd(IfElseBlockStatement node, StackScope<String> scope) {
        StringBuilder builder = new StringBuilder();
        String elseBlock;
        // The else block was visited last, so it is popped before the if blocks. The if blocks are
        // then restored to source order and joined with " else ", so "if (a) {…}" and "if (b) {…}"
        // give "if (a) {…} else if (b) {…}".
        if (node.hasElseStatement()) {
            elseBlock = " else " + scope.pop();
        } else {
            elseBlock = "";
        }
        Deque<String> statements = new ArrayDeque<>();
        for (int i = 0; i < node.getIfBlocks().size(); i++) {
            statements.push(scope.pop());
        }
        scope.push(Joiner.on(" else ").appendTo(builder, statements)
                .append(elseBlock)
                .toString());
    }

    @Override
    public boolean visit(ReturnStatement node, StackScope<String> scope) {
        return true;
    }

    @Override
    public void visitEnd(ReturnStatement node, StackScope<String> scope) {
        // A return whose expression is the NOOP instance left no child string, so nothing is
        // popped for it.
        scope.push(node.getExpression() == Expression.NOOP ? "return;\n" : "return " + scope.pop() + ";\n");
    }

    @Override
    public void visitEnd(VariableDeclaration node, StackScope<String> scope) {
        pushDeclaration(scope, node.getLocalInfo(), node.getAssignment());
    }

    @Override
    public void visitEnd(VariableDeclarationStatements node, StackScope<String> scope) {
        pushDeclarations(scope, node.getType(), node.getDeclarations().size());
    }

    @Override
    public void visitEnd(SoqlExpression node, StackScope<String> scope) {
        scope.push("[" + node.getCanonicalQuery() + "]");
    }

    @Override
    public void visitEnd(SoslExpression node, StackScope<String> scope) {
        scope.push("[" + node.getCanonicalQuery() + "]");
    }

    @Override
    public void visitEnd(CatchBlockStatement node, StackScope<String> scope) {
        // Pops the catch body and prints it after the caught variable's type and name.
        scope.push(" catch (" + node.getVariable().getType() + " " +
                node.getVariable().getName() + ") " + scope.pop());
    }

    @Override
    public void visitEnd(TryCatchFinallyBlockStatement node, StackScope<String> scope) {
        Deque<String> statements = new ArrayDeque<>();
        // Exactly one string is popped for the finally part, then one per catch block, and the try
        // body last. Pushing each to the front of the deque puts them back in the order try,
        // catches, finally.
        statements.push(" finally " + scope.pop() + "\n");
        for (int i = 0; i < node.getCatchBlocks().size(); i++) {
            statements.push(scope.pop());
        }
        statements.push("try " + scope.pop());
        scope.push(statements.stream().collect(Collectors.joining("")));
    }

    @Override
    public void visitEnd(SuperMethodCallExpression node, StackScope<String> scope) {
        // Prints only the super keyword and its argument list, with no method name.
        scope.push("super" + getMethodCallTail(scope, node.getNumParameters()));
    }

    @Override
    public void visitEnd(ThisMethodCallExpression node, StackScope<String> scope) {
        scope.push("this" + getMethodCallTail(scope, node.getNumParameters()));
    }

    @Override
    public void visitEnd(SuperVariableExpression node, StackScope<String> scope) {
        scope.push("super");
    }

    @Override
    public void visitEnd(ThisVariableExpression node, StackScope<String> scope) {
        scope.push("this");
    }

    /**
     * With an assignment, the declaration's children leave two strings: the top one is dropped and
     * the one beneath becomes the value after " = ". Without an assignment, the single child
     * string is dropped and only the variable's name is printed.
     */
    private void pushDeclaration(StackScope<String> scope, Variable variable,
            Expression assignment) {
        String name;
        if (assignment != Expression.NOOP) {
            scope.pop();
            name = variable.getName() + " = " + scope.pop();
        } else {
            scope.pop();
            name = variable.getName();
        }
        scope.push(name);
    }

    private void pushDeclarations(StackScope<String> scope,
            TypeInfo type, int declarationSize) {
        // Pops one string per declarator and restores source order before joining. Type Integer
        // with "a = 1" and "b" gives "Integer a = 1, b;\n".
        Deque<String> declarations = new ArrayDeque<>();
        for (int i = 0; i < declarationSize; i++) {
            declarations.push(scope.pop());
        }
        scope.push(declarations.stream()
                .collect(Collectors.joining(", ", type + " ", ";\n")));
    }

    /**
     * Pops parameterSize arguments, and with zero it pops nothing. ArrayDeque.push adds at the
     * front, so popping "b" then "a" gives the order a, b before the MoreStrings collector joins
     * them.
     */
    private String getMethodCallTail(StackScope<String> scope, int parameterSize) {
        Deque<String> params = new ArrayDeque<>();
        for (int i = 0; i < parameterSize; i++) {
            params.push(scope.pop());
        }
        return params.stream().collect(MoreStrings.ON_COMMA_AND_SPACE_ENCLOSING_PARENTHESISES);
    }
}
