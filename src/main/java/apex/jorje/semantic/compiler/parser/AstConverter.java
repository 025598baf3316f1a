/*
 * Turns an apex-parser (ANTLR) tree for a class, interface, enum or trigger into the immutable
 * data AST, recursing from unit or trigger through members, statements, expressions and literals.
 * Syntax the converter does not handle, malformed numbers and bad string escapes are added to
 * errors as CompilationExceptions, and a placeholder node (an empty block, a break or a null
 * literal) is returned so conversion carries on. Annotation values and query text are read from
 * the original CharStream rather than from token text. Errors build up over every call on one
 * converter, so they are complete only after conversion ends.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyAccessor;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.ast.WhenBlock;
import apex.jorje.data.ast.WhenCase;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import io.github.apexdevtools.apexparser.ApexParser;
import io.github.apexdevtools.apexparser.ApexParser.*;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

/** Converts an apex-parser tree into the data AST; unsupported syntax goes to {@link #errors}. */
final class AstConverter {
    final List<CompilationException> errors = new ArrayList<>();
    private final CharStream chars;

    AstConverter(CharStream chars) {
        this.chars = chars;
    }

    /**
     * Columns are 1-based and the end offset is exclusive: a three-character token at start index
     * 10 has stop index 12 and ends at 13.
     */
    static Location loc(Token token) {
        return new Location(token.getLine(), token.getCharPositionInLine() + 1, token.getStartIndex(),
                token.getStopIndex() + 1);
    }

    /**
     * Falls back to the start token when no stop token is set; taking the larger stop index keeps
     * the end after the start even when an empty rule's stop token comes before its start.
     */
    private static Location loc(ParserRuleContext ctx) {
        Token start = ctx.getStart();
        Token stop = ctx.getStop() == null ? start : ctx.getStop();
        return new Location(start.getLine(), start.getCharPositionInLine() + 1, start.getStartIndex(),
                Math.max(start.getStopIndex(), stop.getStopIndex()) + 1);
    }

    private void unsupported(ParserRuleContext ctx, String what) {
        // The caller's fragment ends in "is" or "are", so "While loops are" becomes "While loops
        // are not supported."
        errors.add(new CompilationException(loc(ctx), what + " not supported."));
    }

    private static <C, T> List<T> map(List<C> items, Function<C, T> f) {
        // Collects into an ImmutableList, which rejects nulls, so f must never return null.
        return items.stream().map(f).collect(ImmutableList.toImmutableList());
    }

    private static <T> List<T> append(List<T> items, T item) {
        return ImmutableList.<T>builder().addAll(items).add(item).build();
    }

    private static <E extends Enum<E>> E symbol(E[] values, String text) {
        // Finds the constant whose toString equals the token text exactly; orElseThrow raises
        // NoSuchElementException when none matches, so every operator text the grammar can produce
        // needs a matching constant.
        return Arrays.stream(values).filter(value -> value.toString().equals(text)).findFirst().orElseThrow();
    }

    CompilationUnit unit(CompilationUnitContext ctx) {
        // Modifiers sit on the type declaration and are passed down; when the declaration is
        // neither a class nor an interface it is taken to be an enum.
        TypeDeclarationContext type = ctx.typeDeclaration();
        List<Modifier> modifiers = modifiers(type.modifier());
        if (type.classDeclaration() != null) {
            return new CompilationUnit.ClassDeclUnit(classDecl(modifiers, type.classDeclaration()));
        }
        if (type.interfaceDeclaration() != null) {
            return new CompilationUnit.InterfaceDeclUnit(interfaceDecl(modifiers, type.interfaceDeclaration()));
        }
        return new CompilationUnit.EnumDeclUnit(enumDecl(modifiers, type.enumDeclaration()));
    }

    CompilationUnit trigger(TriggerUnitContext ctx) {
        // Each trigger case's two words are uppercased and joined, so "before insert" becomes
        // BEFORE_INSERT; valueOf throws IllegalArgumentException for any pair with no such
        // constant.
        List<TriggerUsage> usages = map(ctx.triggerCase(), c -> TriggerUsage.valueOf(
                c.getChild(0).getText().toUpperCase(Locale.ROOT) + "_" + c.getChild(1).getText().toUpperCase(Locale.ROOT)));
        TriggerBlockContext block = ctx.triggerBlock();
        List<Stmnt> stmnts = map(block.triggerBlockMember(), m -> {
            FieldDeclarationContext f = m.statement() == null ? m.triggerMemberDeclaration().fieldDeclaration() : null;
            if (f != null) {
                // The grammar reads a trigger body's local declarations as fields.
                return new Stmnt.VariableDeclStmnt(new VariableDecls(modifiers(m.modifier()), typeRef(f.typeRef()),
                        decls(f.variableDeclarators())));
            }
            if (m.statement() == null) {
                // Other member declarations are reported, and a BreakStmnt at the member's
                // location stands in, so the body still has one statement per member.
                unsupported(m, "Declarations in triggers are");
                return new Stmnt.BreakStmnt(loc(m));
            }
            return stmnt(m.statement());
        });
        return new CompilationUnit.TriggerDeclUnit(id(ctx.id(0)), id(ctx.id(1)), usages,
                new Stmnt.BlockStmnt(loc(block), stmnts));
    }

    private ClassDecl classDecl(List<Modifier> modifiers, ClassDeclarationContext ctx) {
        ImmutableList.Builder<BlockMember> members = ImmutableList.builder();
        for (ClassBodyDeclarationContext d : ctx.classBody().classBodyDeclaration()) {
            if (d.memberDeclaration() != null) {
                members.add(member(modifiers(d.modifier()), d.memberDeclaration()));
            } else if (d.block() != null) {
                // Initializer blocks are reported and left out; a body declaration that is neither
                // a member nor a block is skipped without an error.
                unsupported(d, "Initializer blocks are");
            }
        }
        // The superclass is optional and the interface list is empty when the class implements
        // none.
        return new ClassDecl(modifiers, id(ctx.id()),
                Optional.ofNullable(ctx.typeRef()).map(this::typeRef), typeRefs(ctx.typeList()), members.build());
    }

    private InterfaceDecl interfaceDecl(List<Modifier> modifiers, InterfaceDeclarationContext ctx) {
        // Interface methods pass a null body, so each MethodDecl gets an empty body Optional.
        List<BlockMember> members = map(ctx.interfaceBody().interfaceMethodDeclaration(), m -> method(modifiers(m.modifier()),
                m.id(), returnType(m.typeRef(), m.VOID()), m.formalParameters(), null));
        return new InterfaceDecl(modifiers, id(ctx.id()), typeRefs(ctx.typeList()), members);
    }

    private EnumDecl enumDecl(List<Modifier> modifiers, EnumDeclarationContext ctx) {
        // An enum with no constants gets an empty list rather than failing on the missing
        // enumConstants rule.
        return new EnumDecl(modifiers, id(ctx.id()), ctx.enumConstants() == null ? ImmutableList.of() : map(ctx.enumConstants().id(), this::id));
    }

    private BlockMember member(List<Modifier> modifiers, MemberDeclarationContext ctx) {
        if (ctx.methodDeclaration() != null) {
            MethodDeclarationContext m = ctx.methodDeclaration();
            return method(modifiers, m.id(), returnType(m.typeRef(), m.VOID()), m.formalParameters(), m.block());
        }
        if (ctx.constructorDeclaration() != null) {
            ConstructorDeclarationContext c = ctx.constructorDeclaration();
            // The constructor's name is the last part of its qualified name, and the null return
            // type marks it as a constructor.
            return method(modifiers, Iterables.getLast(c.qualifiedName().id()), null, c.formalParameters(), c.block());
        }
        if (ctx.classDeclaration() != null) {
            return new BlockMember.InnerClassMember(classDecl(modifiers, ctx.classDeclaration()));
        }
        if (ctx.interfaceDeclaration() != null) {
            return new BlockMember.InnerInterfaceMember(interfaceDecl(modifiers, ctx.interfaceDeclaration()));
        }
        if (ctx.enumDeclaration() != null) {
            return new BlockMember.InnerEnumMember(enumDecl(modifiers, ctx.enumDeclaration()));
        }
        if (ctx.propertyDeclaration() != null) {
            return new BlockMember.PropertyMember(property(modifiers, ctx.propertyDeclaration()));
        }
        // Any member that none of the checks above matched is treated as a field declaration.
        FieldDeclarationContext f = ctx.fieldDeclaration();
        return new BlockMember.FieldMember(new VariableDecls(modifiers, typeRef(f.typeRef()), decls(f.variableDeclarators())));
    }

    /** A constructor when returnType is null. */
    private BlockMember method(List<Modifier> modifiers, IdContext name, TypeRef returnType, FormalParametersContext parameters,
            BlockContext body) {
        return new BlockMember.MethodMember(new MethodDecl(modifiers, Optional.ofNullable(returnType), id(name),
                parameters(parameters), Optional.ofNullable(body).map(this::block)));
    }

    private PropertyDecl property(List<Modifier> modifiers, PropertyDeclarationContext ctx) {
        Optional<PropertyAccessor> getter = Optional.empty();
        Optional<PropertyAccessor> setter = Optional.empty();
        for (PropertyBlockContext b : ctx.propertyBlock()) {
            // Each property block holds either a getter or a setter; a later block of the same
            // kind replaces an earlier one.
            ParserRuleContext accessor = b.getter() != null ? b.getter() : b.setter();
            Optional<PropertyAccessor> converted = Optional.of(new PropertyAccessor(loc(accessor), modifiers(b.modifier()),
                    Optional.ofNullable(accessor.getRuleContext(BlockContext.class, 0)).map(this::block)));
            if (b.getter() != null) {
                getter = converted;
            } else {
                setter = converted;
            }
        }
        return new PropertyDecl(modifiers, typeRef(ctx.typeRef()), id(ctx.id()), getter, setter);
    }

    private List<ParameterRef> parameters(FormalParametersContext ctx) {
        // A method with no parameter list gets an empty parameter list.
        return ctx.formalParameterList() == null ? ImmutableList.of() : map(ctx.formalParameterList().formalParameter(),
                p -> new ParameterRef(modifiers(p.modifier()), typeRef(p.typeRef()), id(p.id())));
    }

    private List<VariableDecl> decls(VariableDeclaratorsContext ctx) {
        // Each declarator's initializer is optional: "Integer a, b = 2" gives one declaration
        // without a value and one with the expression 2.
        return map(ctx.variableDeclarator(), d -> new VariableDecl(id(d.id()), Optional.ofNullable(d.expression()).map(this::expr)));
    }

    private List<Modifier> modifiers(List<ModifierContext> ctxs) {
        return map(ctxs, this::modifier);
    }

    private Modifier modifier(ModifierContext ctx) {
        if (ctx.annotation() != null) {
            return annotation(ctx.annotation());
        }
        Location l = loc(ctx);
        // Keyword modifiers are chosen by the type of their first token, so "with sharing" is
        // recognized by WITH; any token type not listed becomes InheritedSharingModifier.
        switch (ctx.getStart().getType()) {
            case ApexParser.GLOBAL: return new Modifier.GlobalModifier(l);
            case ApexParser.PUBLIC: return new Modifier.PublicModifier(l);
            case ApexParser.PROTECTED: return new Modifier.ProtectedModifier(l);
            case ApexParser.PRIVATE: return new Modifier.PrivateModifier(l);
            case ApexParser.TRANSIENT: return new Modifier.TransientModifier(l);
            case ApexParser.STATIC: return new Modifier.StaticModifier(l);
            case ApexParser.ABSTRACT: return new Modifier.AbstractModifier(l);
            case ApexParser.FINAL: return new Modifier.FinalModifier(l);
            case ApexParser.WEBSERVICE: return new Modifier.WebServiceModifier(l);
            case ApexParser.OVERRIDE: return new Modifier.OverrideModifier(l);
            case ApexParser.VIRTUAL: return new Modifier.VirtualModifier(l);
            case ApexParser.TESTMETHOD: return new Modifier.TestMethodModifier(l);
            case ApexParser.WITH: return new Modifier.WithSharingModifier(l);
            case ApexParser.WITHOUT: return new Modifier.WithoutSharingModifier(l);
            default: return new Modifier.InheritedSharingModifier(l);
        }
    }

    private Modifier annotation(AnnotationContext ctx) {
        // Three forms are handled: named pairs like @Future(callout=true) give key-value
        // parameters, a single bare value gives one string parameter, and no parentheses give
        // none.
        List<AnnotationParameter> parameters = ctx.elementValuePairs() != null
                ? map(ctx.elementValuePairs().elementValuePair(),
                        p -> new AnnotationParameter.AnnotationKeyValue(loc(p), id(p.id()), annotationValue(p.elementValue())))
                : ctx.elementValue() != null
                ? ImmutableList.of(new AnnotationParameter.AnnotationString(loc(ctx.elementValue()), annotationText(ctx.elementValue())))
                : ImmutableList.of();
        // The annotation name is the qualified name's source text, as written.
        return new Modifier.Annotation(loc(ctx), Identifier.create(loc(ctx.qualifiedName()), text(ctx.qualifiedName())), parameters);
    }

    private AnnotationValue annotationValue(ElementValueContext ctx) {
        Token literal = annotationLiteral(ctx);
        // Boolean literal values are matched without regard to case, so TRUE and true both give
        // TrueAnnotationValue.
        if (literal != null && literal.getType() == ApexParser.BooleanLiteral) {
            return Boolean.parseBoolean(literal.getText().toLowerCase(Locale.ROOT))
                    ? new AnnotationValue.TrueAnnotationValue(loc(ctx)) : new AnnotationValue.FalseAnnotationValue(loc(ctx));
        }
        // Every non-boolean value, whether a string, a number or an expression, becomes a string
        // value.
        return new AnnotationValue.StringAnnotationValue(loc(ctx), annotationText(ctx));
    }

    /** A string literal's value, or else the value's source text (integers keep their digits). */
    private String annotationText(ElementValueContext ctx) {
        Token literal = annotationLiteral(ctx);
        // A string literal loses its quotes and has its escapes processed; any other value is raw
        // source text, so 5 stays "5" and a + b stays "a + b".
        return literal != null && literal.getType() == ApexParser.StringLiteral
                ? unescape(literal, literal.getText().substring(1, literal.getText().length() - 1)) : text(ctx);
    }

    private static Token annotationLiteral(ElementValueContext ctx) {
        // A token is returned only when the value is a bare literal primary expression; any
        // compound expression gives null, and the callers then fall back to source text.
        return ctx.expression() instanceof PrimaryExpressionContext e && e.primary() instanceof LiteralPrimaryContext l
                ? l.literal().getStart() : null;
    }

    private Identifier id(ParserRuleContext ctx) {
        return Identifier.create(loc(ctx), ctx.getText());
    }

    private String text(ParserRuleContext ctx) {
        // Reads the characters from the start token to the stop token, whitespace and comments
        // included; this needs a stop token to be set.
        return chars.getText(Interval.of(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex()));
    }

    private TypeRef typeRef(TypeRefContext ctx) {
        // Each dotted part is named by its first token; type arguments come from the last part
        // only, so Outer.Inner<String> has the argument String.
        List<TypeNameContext> parts = ctx.typeName();
        TypeArgumentsContext arguments = Iterables.getLast(parts).typeArguments();
        return new TypeRef(map(parts, p -> Identifier.create(loc(p.getStart()), p.getStart().getText())),
                arguments == null ? ImmutableList.of() : typeRefs(arguments.typeList()),
                ctx.arraySubscripts() == null ? 0 : ctx.arraySubscripts().LBRACK().size());
    }

    private List<TypeRef> typeRefs(TypeListContext ctx) {
        return ctx == null ? ImmutableList.of() : map(ctx.typeRef(), this::typeRef);
    }

    private TypeRef returnType(TypeRefContext type, TerminalNode voidNode) {
        // Without a declared type, a TypeRef named "void" is built at the VOID token's location,
        // with no arguments and no array dimension.
        return type != null ? typeRef(type) : new TypeRef(ImmutableList.of(Identifier.create(loc(voidNode.getSymbol()), "void")),
                ImmutableList.of(), 0);
    }

    private Stmnt block(BlockContext ctx) {
        return new Stmnt.BlockStmnt(loc(ctx), map(ctx.statement(), this::stmnt));
    }

    private Stmnt stmnt(StatementContext ctx) {
        Location l = loc(ctx);
        if (ctx.block() != null) {
            return block(ctx.block());
        } else if (ctx.ifStatement() != null) {
            return ifStmnt(ctx.ifStatement());
        } else if (ctx.switchStatement() != null) {
            SwitchStatementContext s = ctx.switchStatement();
            return new Stmnt.SwitchStmnt(l, expr(s.expression()), map(s.whenControl(), this::whenBlock));
        } else if (ctx.forStatement() != null) {
            ForStatementContext f = ctx.forStatement();
            return new Stmnt.ForLoop(l, forControl(f.forControl()), Optional.ofNullable(f.statement()).map(this::stmnt));
        } else if (ctx.tryStatement() != null) {
            TryStatementContext t = ctx.tryStatement();
            return new Stmnt.TryCatchFinallyBlock(l, block(t.block()), map(t.catchClause(), c -> new CatchBlock(loc(c),
                    new TypeRef(map(c.qualifiedName().id(), this::id), ImmutableList.of(), 0), id(c.id()), block(c.block()))),
                    Optional.ofNullable(t.finallyBlock()).map(f -> new FinallyBlock(loc(f), block(f.block()))));
        } else if (ctx.returnStatement() != null) {
            return new Stmnt.ReturnStmnt(l, Optional.ofNullable(ctx.returnStatement().expression()).map(this::expr));
        } else if (ctx.breakStatement() != null) {
            return new Stmnt.BreakStmnt(l);
        } else if (ctx.continueStatement() != null) {
            return new Stmnt.ContinueStmnt(l);
        } else if (ctx.localVariableDeclarationStatement() != null) {
            return new Stmnt.VariableDeclStmnt(localDecls(ctx.localVariableDeclarationStatement().localVariableDeclaration()));
        } else if (ctx.expressionStatement() != null) {
            return new Stmnt.ExpressionStmnt(l, expr(ctx.expressionStatement().expression()));
        }
        // Statement kinds not handled above are reported by name; anything not matched by these
        // checks is reported as a DML statement.
        unsupported(ctx, ctx.whileStatement() != null ? "While loops are" : ctx.doWhileStatement() != null
                ? "Do-while loops are" : ctx.throwStatement() != null ? "Throw statements are"
                : ctx.runAsStatement() != null ? "System.runAs blocks are" : "DML statements are");
        // An empty block stands in for the unsupported statement so the enclosing block keeps its
        // shape.
        return new Stmnt.BlockStmnt(l, ImmutableList.of());
    }

    private VariableDecls localDecls(LocalVariableDeclarationContext ctx) {
        return new VariableDecls(modifiers(ctx.modifier()), typeRef(ctx.typeRef()), decls(ctx.variableDeclarators()));
    }

    private Stmnt ifStmnt(IfStatementContext ctx) {
        Location l = loc(ctx);
        ImmutableList.Builder<IfBlock> ifBlocks = ImmutableList.builder();
        Optional<ElseBlock> elseBlock = Optional.empty();
        // Flattens else-if chains: "if (a) x else if (b) y else z" gives two IfBlocks and one
        // ElseBlock; "else { if ... }" is a block, so it stays nested.
        for (IfStatementContext i = ctx; i != null; ) {
            ifBlocks.add(new IfBlock(loc(i), expr(i.parExpression().expression()), stmnt(i.statement(0))));
            StatementContext otherwise = i.statement(1);
            if (otherwise != null && otherwise.ifStatement() == null) {
                // The else block is located at the ELSE token, not at the statement after it.
                elseBlock = Optional.of(new ElseBlock(loc(i.ELSE().getSymbol()), stmnt(otherwise)));
            }
            i = otherwise == null ? null : otherwise.ifStatement();
        }
        return new Stmnt.IfElseStmnt(l, ifBlocks.build(), elseBlock);
    }

    private WhenBlock whenBlock(WhenControlContext ctx) {
        WhenValueContext value = ctx.whenValue();
        // The body is converted before the kind is checked, so all three when kinds share it.
        Stmnt body = block(ctx.block());
        if (value.ELSE() != null) {
            return new WhenBlock.ElseWhen(loc(ctx), body);
        } else if (value.typeRef() != null) {
            // A type when such as "when Account a" keeps the type and the variable name.
            return new WhenBlock.TypeWhen(loc(ctx), typeRef(value.typeRef()), id(value.id()), body);
        }
        return new WhenBlock.ValueWhen(loc(ctx), map(value.whenLiteral(), this::whenCase), body);
    }

    private WhenCase whenCase(WhenLiteralContext ctx) {
        if (ctx.whenLiteral() != null) {
            // A whenLiteral wrapping another whenLiteral is unwrapped by recursing into the inner
            // one.
            return whenCase(ctx.whenLiteral());
        } else if (ctx.qualifiedName() != null) {
            return new WhenCase.EnumCase(loc(ctx), map(ctx.qualifiedName().id(), this::id));
        }
        // signs come before the literal, the innermost sign last
        int last = ctx.getChildCount() - 1;
        Expr expr = literal(((TerminalNode) ctx.getChild(last)).getSymbol());
        // For "- 5" the children are "-" and "5", so last is 1, the literal 5 is built first and
        // then wrapped in PrefixExpr(-, 5); more signs wrap further outward.
        for (int i = last - 1; i >= 0; i--) {
            Token sign = ((TerminalNode) ctx.getChild(i)).getSymbol();
            expr = new Expr.PrefixExpr(loc(sign), symbol(PrefixOp.values(), sign.getText()), expr);
        }
        return new WhenCase.LiteralCase(loc(ctx), expr);
    }

    private ForControl forControl(ForControlContext ctx) {
        if (ctx.enhancedForControl() != null) {
            EnhancedForControlContext e = ctx.enhancedForControl();
            // "for (Account a : accounts)" becomes one ForInit naming a, with no initializer,
            // together with the type and the iterated expression.
            return new ForControl.EnhancedForControl(loc(e), Optional.of(typeRef(e.typeRef())),
                    new ForInit(ImmutableList.of(id(e.id())), Optional.empty()), expr(e.expression()));
        }
        Optional<Expr> control = Optional.empty();
        if (ctx.forUpdate() != null) {
            List<ExpressionContext> updates = ctx.forUpdate().expressionList().expression();
            // Only the first update expression is kept; in "i++, j++" the j++ is dropped after the
            // loop is reported.
            if (updates.size() > 1) {
                unsupported(ctx.forUpdate(), "Several update expressions in a for loop are");
            }
            control = Optional.of(expr(updates.get(0)));
        }
        // Init, condition and update are each optional, so "for (;;)" gives three empty Optionals.
        return new ForControl.CStyleForControl(loc(ctx), Optional.ofNullable(ctx.forInit()).map(this::forInits),
                Optional.ofNullable(ctx.expression()).map(this::expr), control);
    }

    private ForInits forInits(ForInitContext ctx) {
        if (ctx.localVariableDeclaration() != null) {
            LocalVariableDeclarationContext d = ctx.localVariableDeclaration();
            // Each declarator gets its own ForInit sharing one type: "Integer i = 0, j" gives
            // [i]=0 and [j] with no value.
            return new ForInits(Optional.of(typeRef(d.typeRef())), map(d.variableDeclarators().variableDeclarator(),
                    v -> new ForInit(ImmutableList.of(id(v.id())), Optional.ofNullable(v.expression()).map(this::expr))));
        }
        return new ForInits(Optional.empty(), map(ctx.expressionList().expression(), e -> {
            Expr init = expr(e);
            Expr.VariableExpr assigned = assignedName(init);
            if (assigned != null) {
                // "i = 0" becomes ForInit([i], 0), and a bare "i" gets no value; "a.b = 0" is also
                // accepted, because dotted names merge into one name list.
                return new ForInit(assigned.names, Optional.of(((Expr.AssignmentExpr) init).right));
            } else if (init instanceof Expr.VariableExpr name && name.dottedExpr.isEmpty()) {
                return new ForInit(name.names, Optional.empty());
            }
            // Any other initializer, such as "i += 1" or a method call, is reported and replaced
            // by an empty ForInit.
            unsupported(e, "This for loop initializer is");
            return new ForInit(ImmutableList.of(), Optional.empty());
        }));
    }

    /** The undotted target of an "=" assignment, else null. */
    private static Expr.VariableExpr assignedName(Expr expr) {
        // Only a plain "=" counts, never a compound operator, and the left side must be a name
        // list with no expression before it, such as a or a.b.
        return expr instanceof Expr.AssignmentExpr a && a.op == AssignmentOp.EQUALS && a.left instanceof Expr.VariableExpr name
                && name.dottedExpr.isEmpty() ? name : null;
    }

    private List<Expr> exprs(ExpressionListContext ctx) {
        // An absent list, as in "foo()", gives no arguments instead of failing.
        return ctx == null ? ImmutableList.of() : map(ctx.expression(), this::expr);
    }

    private Expr expr(ExpressionContext ctx) {
        Location l = loc(ctx);
        // The grammar labels each expression alternative with its own context subclass, so each
        // branch is chosen by the runtime type.
        if (ctx instanceof PrimaryExpressionContext p) {
            return primary(p.primary());
        } else if (ctx instanceof DotExpressionContext d) {
            return dot(d);
        } else if (ctx instanceof ArrayExpressionContext a) {
            // The first expression is the array and the second is the index.
            return new Expr.ArrayExpr(expr(a.expression(0)), expr(a.expression(1)));
        } else if (ctx instanceof MethodCallExpressionContext call) {
            MethodCallContext m = call.methodCall();
            List<Expr> arguments = exprs(m.expressionList());
            // "this(...)" and "super(...)" become constructor-call nodes; a plain "foo(x)" has no
            // target and the single name foo.
            return m.THIS() != null ? new Expr.ThisMethodCallExpr(l, arguments) : m.SUPER() != null
                    ? new Expr.SuperMethodCallExpr(l, arguments)
                    : new Expr.MethodCallExpr(Optional.empty(), ImmutableList.of(id(m.id())), arguments);
        } else if (ctx instanceof NewExpressionContext n) {
            return new Expr.NewExpr(l, creator(n.creator()));
        } else if (ctx instanceof CastExpressionContext c) {
            return new Expr.CastExpr(l, typeRef(c.typeRef()), expr(c.expression()));
        } else if (ctx instanceof SubExpressionContext sub) {
            return new Expr.NestedExpr(l, expr(sub.expression()));
        } else if (ctx instanceof PostOpExpressionContext post) {
            // The operator of a postfix expression is its second child, such as "++" in "i++".
            return new Expr.PostfixExpr(l, expr(post.expression()), symbol(PostfixOp.values(), ctx.getChild(1).getText()));
        } else if (ctx instanceof PreOpExpressionContext || ctx instanceof NegExpressionContext) {
            // Prefix and negation put the operator first, as in "!x" or "-x", and the operand is
            // the first expression child.
            return new Expr.PrefixExpr(l, symbol(PrefixOp.values(), ctx.getChild(0).getText()),
                    expr(ctx.getRuleContext(ExpressionContext.class, 0)));
        } else if (ctx instanceof InstanceOfExpressionContext i) {
            return new Expr.InstanceOf(expr(i.expression()), typeRef(i.typeRef()));
        } else if (ctx instanceof CondExpressionContext c) {
            return new Expr.TernaryExpr(expr(c.expression(0)), expr(c.expression(1)), expr(c.expression(2)));
        } else if (ctx instanceof CoalExpressionContext) {
            // The null coalescing operator is reported, and a null literal takes its place.
            unsupported(ctx, "The null coalescing operator is");
            return nullLiteral(l);
        }
        // binary operators; some are several tokens (">=", ">>")
        StringBuilder op = new StringBuilder();
        // Every terminal child is joined in order, so "x >>= 2" gives ">>=", which is then looked
        // up among the assignment operators.
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof TerminalNode) {
                op.append(ctx.getChild(i).getText());
            }
        }
        Expr left = expr(ctx.getRuleContext(ExpressionContext.class, 0));
        Expr right = expr(ctx.getRuleContext(ExpressionContext.class, 1));
        if (ctx instanceof AssignExpressionContext) {
            return new Expr.AssignmentExpr(left, symbol(AssignmentOp.values(), op.toString()), right);
        } else if (ctx instanceof LogAndExpressionContext || ctx instanceof LogOrExpressionContext
                || ctx instanceof EqualityExpressionContext || ctx instanceof CmpExpressionContext) {
            return new Expr.BooleanExpr(left, symbol(BooleanOp.values(), op.toString()), right);
        }
        return new Expr.BinaryExpr(left, symbol(BinaryOp.values(), op.toString()), right);
    }

    /** Dotted names stay one expr; anything else before the dot is the dottedExpr. */
    private Expr dot(DotExpressionContext ctx) {
        if (ctx.QUESTIONDOT() != null) {
            // Safe navigation is reported, but the expression is still converted as a plain dot.
            unsupported(ctx, "Safe navigation is");
        }
        Expr target = expr(ctx.expression());
        Optional<Expr> dotted = Optional.of(target);
        List<Identifier> names = ImmutableList.of();
        // "a.b.c" extends the name list [a, b] to [a, b, c] with no dotted expression; in
        // "foo().bar" the call becomes the dotted expression and the names start as [bar].
        if (target instanceof Expr.VariableExpr variable) {
            dotted = variable.dottedExpr;
            names = variable.names;
        }
        if (ctx.anyId() != null) {
            return new Expr.VariableExpr(dotted, append(names, id(ctx.anyId())));
        }
        DotMethodCallContext call = ctx.dotMethodCall();
        // "a.b.m(x)" becomes a call with names [a, b, m] and argument x, and no dotted expression.
        return new Expr.MethodCallExpr(dotted, append(names, id(call.anyId())), exprs(call.expressionList()));
    }

    private Expr primary(PrimaryContext ctx) {
        Location l = loc(ctx);
        if (ctx instanceof ThisPrimaryContext) {
            return new Expr.ThisVariableExpr(l);
        } else if (ctx instanceof SuperPrimaryContext) {
            return new Expr.SuperVariableExpr(l);
        } else if (ctx instanceof LiteralPrimaryContext) {
            return literal(ctx.getStart());
        } else if (ctx instanceof TypeRefPrimaryContext t) {
            return new Expr.ClassRefExpr(l, typeRef(t.typeRef()));
        } else if (ctx instanceof VoidPrimaryContext v) {
            // "void" used as a value gets the same void TypeRef that methods with no declared type
            // get.
            return new Expr.ClassRefExpr(l, returnType(null, v.VOID()));
        } else if (ctx instanceof IdPrimaryContext i) {
            return new Expr.VariableExpr(Optional.empty(), ImmutableList.of(id(i.id())));
        }
        // a query's text without its brackets, and its bound expressions in order
        String text = text(ctx);
        // The first and last characters are dropped, so "[SELECT Id FROM Account]" leaves "SELECT
        // Id FROM Account".
        String raw = text.substring(1, text.length() - 1);
        ImmutableList.Builder<Expr> bindings = ImmutableList.builder();
        bindings(ctx, bindings);
        return ctx instanceof SoqlPrimaryContext ? new Expr.SoqlExpr(l, raw, bindings.build())
                : new Expr.SoslExpr(l, raw, bindings.build());
    }

    private void bindings(ParseTree tree, ImmutableList.Builder<Expr> out) {
        // Bound expressions are collected in tree order, and their own subtrees are not searched
        // for further bindings.
        if (tree instanceof BoundExpressionContext bound) {
            out.add(expr(bound.expression()));
        } else {
            for (int i = 0; i < tree.getChildCount(); i++) {
                bindings(tree.getChild(i), out);
            }
        }
    }

    private Expr literal(Token token) {
        Location l = loc(token);
        String text = token.getText();
        try {
            switch (token.getType()) {
                case ApexParser.IntegerLiteral:
                    // Integer.valueOf throws on overflow, so "3000000000" is reported as an
                    // illegal number and becomes a null literal.
                    return new Expr.LiteralExpr(l, LiteralType.INTEGER, Integer.valueOf(text));
                case ApexParser.LongLiteral:
                    // The trailing suffix is dropped before parsing, so "5L" gives 5.
                    return new Expr.LiteralExpr(l, LiteralType.LONG, Long.valueOf(text.substring(0, text.length() - 1)));
                case ApexParser.NumberLiteral:
                    // A final d or D selects Double ("1.5d"), and any other number becomes
                    // BigDecimal ("1.5").
                    return Character.toLowerCase(text.charAt(text.length() - 1)) == 'd'
                            ? new Expr.LiteralExpr(l, LiteralType.DOUBLE, Double.valueOf(text))
                            : new Expr.LiteralExpr(l, LiteralType.DECIMAL, new BigDecimal(text));
                case ApexParser.StringLiteral:
                    // The single quotes are stripped, while multiline literals below strip three
                    // characters at each end.
                    return new Expr.LiteralExpr(l, LiteralType.STRING, unescape(token, text.substring(1, text.length() - 1)));
                case ApexParser.MultilineStringLiteral:
                    return new Expr.LiteralExpr(l, LiteralType.STRING, unescape(token, text.substring(3, text.length() - 3)));
                case ApexParser.BooleanLiteral:
                    boolean value = Boolean.parseBoolean(text.toLowerCase(Locale.ROOT));
                    return new Expr.LiteralExpr(l, value ? LiteralType.TRUE : LiteralType.FALSE, value);
                default:
                    // Any other literal token type is converted to a null literal.
                    return nullLiteral(l);
            }
        } catch (NumberFormatException e) {
            errors.add(new CompilationException(l, "Illegal number: " + text + "."));
            return nullLiteral(l);
        }
    }

    private static Expr nullLiteral(Location l) {
        return new Expr.LiteralExpr(l, LiteralType.NULL, null);
    }

    private String unescape(Token token, String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash at the very end has nothing to escape and is kept as written.
            if (c != '\\' || i + 1 == text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            // the simple escapes, each mapped to the character at the same position
            int simple = "ntrbf'\"\\".indexOf(next);
            if (simple >= 0) {
                out.append("\n\t\r\b\f'\"\\".charAt(simple));
            } else if (next == 'u' && i + 5 <= text.length() && text.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                // Skips the four hex digits; the loop's own increment then moves past the last
                // one.
                i += 4;
            } else {
                // An unknown escape such as "\q" is reported, and neither its backslash nor its
                // letter is appended.
                errors.add(new CompilationException(loc(token), "Invalid escape sequence '\\" + next + "' in string literal."));
            }
        }
        return out.toString();
    }

    private NewObject creator(CreatorContext ctx) {
        List<IdCreatedNamePairContext> parts = ctx.createdName().idCreatedNamePair();
        // The type's names come from each part and its type arguments from the last part only,
        // with no array dimension.
        TypeRef type = new TypeRef(map(parts, p -> id(p.anyId())), typeRefs(Iterables.getLast(parts).typeList()), 0);
        List<TypeRef> arguments = type.typeArguments;
        // The kind is set only for one unqualified name with type arguments: "List<String>" gives
        // "list", while "List" or a qualified name gives "".
        String kind = type.names.size() == 1 && !arguments.isEmpty() ? type.names.get(0).getValue().toLowerCase(Locale.ROOT) : "";
        if (ctx.arrayCreatorRest() != null) {
            ArrayCreatorRestContext a = ctx.arrayCreatorRest();
            // "new String[]{'a'}" gives a list literal of the element type, and "new String[5]"
            // gives a list init with the size expression.
            return a.arrayInitializer() != null ? new NewObject.NewListLiteral(ImmutableList.of(type), map(a.arrayInitializer().expression(), this::expr))
                    : new NewObject.NewListInit(ImmutableList.of(type), Optional.of(expr(a.expression())));
        } else if (ctx.mapCreatorRest() != null) {
            return new NewObject.NewMapLiteral(arguments, map(ctx.mapCreatorRest().mapCreatorRestPair(),
                    p -> new MapLiteralKeyValue(expr(p.expression(0)), expr(p.expression(1)))));
        } else if (ctx.classCreatorRest() == null) {
            // Brace initializers: "new Set<String>{'a'}" gives a set literal, and a map with this
            // form gets an empty literal because its values are ignored.
            List<Expr> values = ctx.setCreatorRest() == null ? ImmutableList.of() : map(ctx.setCreatorRest().expression(), this::expr);
            switch (kind) {
                case "list": return new NewObject.NewListLiteral(arguments, values);
                case "set": return new NewObject.NewSetLiteral(arguments, values);
                case "map": return new NewObject.NewMapLiteral(arguments, ImmutableList.of());
                default:
                    // A brace initializer on any other type is reported, but a standard
                    // construction with those values is still returned.
                    unsupported(ctx, "An initializer list for this type is");
                    return new NewObject.NewStandard(type, values);
            }
        }
        List<Expr> parameters = exprs(ctx.classCreatorRest().arguments().expressionList());
        Optional<Expr> first = parameters.stream().findFirst();
        if (!kind.isEmpty() && parameters.size() > 1) {
            // Extra constructor arguments for a collection are reported, and only the first is
            // kept.
            unsupported(ctx, "More than one constructor argument for a collection is");
        }
        switch (kind) {
            case "list": return new NewObject.NewListInit(arguments, first);
            case "set": return new NewObject.NewSetInit(arguments, first);
            case "map": return new NewObject.NewMapInit(arguments, first);
            default:
                // new Account(Name = 'x'): every argument assigns a plain name
                if (!parameters.isEmpty() && parameters.stream().allMatch(p -> assignedName(p) != null && assignedName(p).names.size() == 1)) {
                    return new NewObject.NewKeyValue(type, map(parameters, p -> new NameValueParameter(assignedName(p).names.get(0),
                            ((Expr.AssignmentExpr) p).right)));
                }
                return new NewObject.NewStandard(type, parameters);
        }
    }
}
