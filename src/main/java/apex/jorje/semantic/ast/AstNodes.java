/*
 * Translates parser data-tree nodes into semantic tree nodes through one shared, stateless
 * instance. Each factory method matches on the data node's variant and calls the constructor of
 * the corresponding semantic class, passing the parent node. Compilation units, expressions,
 * object creators and statements each have their own dispatch. Expressions can be built either for
 * reading or as assignment targets. Parenthesized expressions get no node of their own: they are
 * unwrapped, and their contents are built directly under the given parent.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.compilation.Compilation;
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
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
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
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.SwitchStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

/** Builds semantic nodes from data AST nodes. */
public final class AstNodes {
    /**
     * The class holds no fields besides this instance, so one object serves all callers.
     */
    private static final AstNodes INSTANCE = new AstNodes();

    private AstNodes() {}

    /**
     * The only way to reach the instance methods, since the constructor is private.
     */
    public static AstNodes get() {
        return INSTANCE;
    }

    /**
     * Returns an immutable list that keeps order and drops nulls. An empty or all-null list gives
     * an empty list.
     */
    public static <T> List<T> filterNotNull(List<T> list) {
        return list.stream().filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
    }

    /**
     * Accepts null: a missing node gives a null type instead of throwing.
     */
    public static TypeInfo getDefiningType(AstNode node) {
        return node == null ? null : node.getDefiningType();
    }

    /**
     * Each of the four unit kinds maps to its own compilation class, and each is given the source
     * file. The enum, class and interface constructors get null as their middle argument, while
     * the trigger constructor takes only the source and unit.
     */
    public Compilation create(SourceFile source, CompilationUnit unit) {
        return unit.match(new CompilationUnit.MatchBlock<Compilation>() {
            @Override public Compilation _case(CompilationUnit.EnumDeclUnit x) { return new UserEnum(source, null, x); }
            @Override public Compilation _case(CompilationUnit.ClassDeclUnit x) { return new UserClass(source, null, x); }
            @Override public Compilation _case(CompilationUnit.InterfaceDeclUnit x) { return new UserInterface(source, null, x); }
            @Override public Compilation _case(CompilationUnit.TriggerDeclUnit x) { return new UserTrigger(source, x); }
        });
    }

    /** Non-assignable expressions are built as loads, which validation reports. */
    public Expression createStore(AstNode parent, Expr expr) {
        // Only variables and array elements become store nodes. Example: in (a[i]) = x, the
        // parentheses are stripped and an ArrayStoreExpression results, while foo() = x goes to
        // create and becomes a MethodCallExpression load.
        return expr.match(new Expr.MatchBlockWithDefault<Expression>() {
            // Same data node as the load case in create, but built through the store factory.
            @Override public Expression _case(Expr.VariableExpr x) { return VariableExpression.createStore(parent, x); }
            @Override public Expression _case(Expr.ArrayExpr x) { return new ArrayStoreExpression(parent, x); }
            // Recursing through createStore, not create, keeps a parenthesized variable or element
            // as a store target at any nesting depth.
            @Override public Expression _case(Expr.NestedExpr x) { return createStore(parent, x.expr); }
            // Every other kind is built exactly as create would build it.
            @Override protected Expression _default(Expr x) { return create(parent, x); }
        });
    }

    /**
     * Builds an expression for reading. Each data expression kind maps to one semantic class,
     * except new and parentheses, which are delegated.
     */
    public Expression create(AstNode parent, Expr expr) {
        return expr.match(new Expr.MatchBlock<Expression>() {
            @Override public Expression _case(Expr.LiteralExpr x) { return new LiteralExpression(parent, x); }
            // A bare variable is built as a load here, whereas createStore builds it as a store.
            @Override public Expression _case(Expr.VariableExpr x) { return VariableExpression.createLoad(parent, x); }
            @Override public Expression _case(Expr.MethodCallExpr x) { return new MethodCallExpression(parent, x); }
            @Override public Expression _case(Expr.ThisMethodCallExpr x) { return new ThisMethodCallExpression(parent, x); }
            @Override public Expression _case(Expr.SuperMethodCallExpr x) { return new SuperMethodCallExpression(parent, x); }
            // Only the creator part of new is passed on; createNew chooses the class by creator
            // kind.
            @Override public Expression _case(Expr.NewExpr x) { return createNew(parent, x.creator); }
            @Override public Expression _case(Expr.ArrayExpr x) { return new ArrayLoadExpression(parent, x); }
            @Override public Expression _case(Expr.BinaryExpr x) { return new BinaryExpression(parent, x); }
            @Override public Expression _case(Expr.BooleanExpr x) { return new BooleanExpression(parent, x); }
            @Override public Expression _case(Expr.AssignmentExpr x) { return new AssignmentExpression(parent, x); }
            @Override public Expression _case(Expr.PrefixExpr x) { return new PrefixExpression(parent, x); }
            @Override public Expression _case(Expr.PostfixExpr x) { return new PostfixExpression(parent, x); }
            @Override public Expression _case(Expr.TernaryExpr x) { return new TernaryExpression(parent, x); }
            @Override public Expression _case(Expr.CastExpr x) { return new CastExpression(parent, x); }
            @Override public Expression _case(Expr.InstanceOf x) { return new InstanceOfExpression(parent, x); }
            @Override public Expression _case(Expr.ClassRefExpr x) { return new ClassRefExpression(parent, x); }
            @Override public Expression _case(Expr.ThisVariableExpr x) { return new ThisVariableExpression(parent, x); }
            @Override public Expression _case(Expr.SuperVariableExpr x) { return new SuperVariableExpression(parent, x); }
            @Override public Expression _case(Expr.TriggerVariableExpr x) { return new TriggerVariableExpression(parent, x); }
            @Override public Expression _case(Expr.SoqlExpr x) { return new SoqlExpression(parent, x); }
            @Override public Expression _case(Expr.SoslExpr x) { return new SoslExpression(parent, x); }
            // No node of its own: the inner expression receives this parent directly, so (a + b)
            // yields the BinaryExpression itself.
            @Override public Expression _case(Expr.NestedExpr x) { return create(parent, x.expr); }
        });
    }

    /**
     * Standard and key-value creators share NewObjectExpression. List, set and map each have an
     * init form and a literal form, each with its own class.
     */
    private Expression createNew(AstNode parent, NewObject creator) {
        return creator.match(new NewObject.MatchBlock<Expression>() {
            @Override public Expression _case(NewObject.NewStandard x) { return new NewObjectExpression(parent, x); }
            @Override public Expression _case(NewObject.NewKeyValue x) { return new NewObjectExpression(parent, x); }
            @Override public Expression _case(NewObject.NewListInit x) { return new NewListInitExpression(parent, x); }
            @Override public Expression _case(NewObject.NewListLiteral x) { return new NewListLiteralExpression(parent, x); }
            @Override public Expression _case(NewObject.NewSetInit x) { return new NewSetInitExpression(parent, x); }
            @Override public Expression _case(NewObject.NewSetLiteral x) { return new NewSetLiteralExpression(parent, x); }
            @Override public Expression _case(NewObject.NewMapInit x) { return new NewMapInitExpression(parent, x); }
            @Override public Expression _case(NewObject.NewMapLiteral x) { return new NewMapLiteralExpression(parent, x); }
        });
    }

    /**
     * Builds the semantic statement for each data statement kind, each with the given parent.
     */
    public Statement create(AstNode parent, Stmnt stmnt) {
        return stmnt.match(new Stmnt.MatchBlock<Statement>() {
            @Override public Statement _case(Stmnt.BlockStmnt x) { return new BlockStatement(parent, x); }
            @Override public Statement _case(Stmnt.ExpressionStmnt x) { return new ExpressionStatement(parent, x); }
            @Override public Statement _case(Stmnt.VariableDeclStmnt x) { return new VariableDeclarationStatements(parent, x); }
            @Override public Statement _case(Stmnt.IfElseStmnt x) { return new IfElseBlockStatement(parent, x); }
            @Override
            public Statement _case(Stmnt.ForLoop x) {
                // A single data ForLoop covers both loop forms. An EnhancedForControl, as in for
                // (X x : xs), becomes ForEachStatement, and any other control becomes
                // ForLoopStatement.
                return x.forControl instanceof ForControl.EnhancedForControl
                        ? new ForEachStatement(parent, x)
                        : new ForLoopStatement(parent, x);
            }

            // Switch, try and the jump statements map one to one with no further inspection.
            @Override public Statement _case(Stmnt.SwitchStmnt x) { return new SwitchStatement(parent, x); }
            @Override public Statement _case(Stmnt.TryCatchFinallyBlock x) { return new TryCatchFinallyBlockStatement(parent, x); }
            @Override public Statement _case(Stmnt.ReturnStmnt x) { return new ReturnStatement(parent, x); }
            @Override public Statement _case(Stmnt.BreakStmnt x) { return new BreakStatement(parent, x); }
            @Override public Statement _case(Stmnt.ContinueStmnt x) { return new ContinueStatement(parent, x); }
        });
    }
}
