package apex.jorje.lsp.impl.index;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.document.DocumentLifecycleHandler;
import apex.jorje.lsp.api.index.converter.ConverterFactory;
import apex.jorje.lsp.api.references.ReferenceLocationProvider;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.symbols.CachingSymbolProvider;
import apex.jorje.lsp.api.telemetry.TelemetryHandler;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.api.workspace.DependentCompilationTracker;
import apex.jorje.lsp.api.workspace.WorkspaceChangeListener;
import apex.jorje.lsp.impl.clients.VSCode;
import apex.jorje.lsp.impl.index.node.ApexResourceFile;
import apex.jorje.lsp.impl.references.ReferenceInfo;
import apex.jorje.lsp.impl.telemetry.TelemetryData;
import apex.jorje.lsp.impl.typings.Typings;
import apex.jorje.lsp.impl.utils.ParentTableUtil;
import apex.jorje.lsp.impl.utils.ParentTableVisitor;
import apex.jorje.lsp.impl.utils.SfdxProjects;
import apex.jorje.lsp.impl.utils.TypeUsageSiteProcessor;
import apex.jorje.lsp.impl.utils.TypeUsageSiteUtil;
import apex.jorje.lsp.impl.workspace.ServerSetup;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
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
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.TypeWhenBlock;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.WhenCases;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.AbstractScheduledService;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.internal.core.nd.Nd;
import org.eclipse.jdt.internal.core.nd.NdNode;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.FileEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads references and definitions of user-defined Apex types and SObject faux classes into the
 * index. Relies on jorje to compile type information.
 *
 * <p>Existence of sfdx-project.json is used to detect the root of an SFDX project.
 */
@Singleton
public class ApexIndexer extends AbstractScheduledService
    implements WorkspaceChangeListener, DocumentLifecycleHandler {
  /**
   * Glob for paths ending in .cls; in runOneIteration only paths matching it are applied as
   * single-file Apex changes.
   */
  public static final PathMatcher CLS_MATCHER =
      FileSystems.getDefault().getPathMatcher("glob:**.cls");
  /**
   * Glob for trigger paths, written in the same **.suffix form as CLS_MATCHER.
   */
  public static final PathMatcher TRG_MATCHER =
      FileSystems.getDefault().getPathMatcher("glob:**.trigger");
  /**
   * A count of seconds: scheduler() uses it as the initial delay, and half of it (integer
   * division, 10 / 2 = 5) as the period between iterations.
   */
  public static final int LATCH_TIMEOUT = 10;

  private static final Logger logger = LoggerFactory.getLogger(ApexIndexer.class);

  /**
   * The URI scheme rooted at <code>file:///</code> is for retrieving user-defined types indexed from
   * our {@link SfdxProject} instances (i.e., containing our project resources and standard
   * SObjects).
   */
  public static final String SOURCE_BASED_TYPES_SCHEME = "file:///";

  /**
   * Both providers are resolved through get() at each use, so the server setup and index are
   * looked up when needed rather than captured at construction.
   */
  private final Provider<ServerSetup> serverSetupProvider;
  private final Provider<ApexIndex> apexIndexProvider;
  private final ApexDocumentService documentService;
  private final ApexCompilerService compilerService;
  private final CachingSymbolProvider symbolProvider;
  private final ConverterFactory converterFactory;
  private final SfdxProjects sfdxProjectUtil;

  /**
   * Maps namespace to the {@link URI}s of the project's Apex files.
   *
   * <p>Reset each time the SFDX project is constructed (see {@link #constructSfdxProject()}).
   */
  private Map<String, Set<URI>> apexUris = Maps.newHashMap();

  /** Maps namespace to the {@link URI}s of the custom object faux classes. */
  private Map<String, Set<URI>> customObjectUris = Maps.newHashMap();

  /** Maps namespace to the {@link URI}s of the standard object faux classes. */
  private Map<String, Set<URI>> standardObjectUris = Maps.newHashMap();

  /**
   * Last text document version seen for each document URI string; handleDidChange drops edits
   * older than the stored value.
   */
  private final Map<String, Integer> currentDocVersion = Maps.newHashMap();
  /**
   * Written by didChangeWatchedFiles and drained by runOneIteration; events wait here until a run
   * with isInitializing false removes them.
   */
  private final Queue<FileEvent> fileEvents = Queues.newConcurrentLinkedQueue();
  /**
   * Starts true, so scheduled iterations do nothing until the first startUp finishes; startUp sets
   * it true again for each rescan and clears it in its finally block.
   */
  private boolean isInitializing = true;
  /**
   * Empty until startUp stores the result of constructSfdxProject; while empty,
   * isUnderPackageDirectory is false, so only SObject faux-class paths count as valid.
   */
  private Optional<SfdxProject> sfdxProject;
  /**
   * Counted down at the end of every startUp; replaced by a fresh latch when a later startUp
   * begins after the previous one finished.
   */
  private CountDownLatch startupLatch = new CountDownLatch(1);
  private final Typings typings;
  /**
   * Set to true when any AST traversal in insertCodeUnit throws; nothing in this class sets it
   * back to false, so it reports whether a failure has ever happened.
   */
  private boolean exceptionThrownInInsertCodeUnit = false;
  private final ReferenceLocationProvider referenceLocationProvider;
  private final DependentCompilationTracker dependentCompilationTracker;
  private final TelemetryHandler telemetryHandler;

  @Inject
  public ApexIndexer(
      Provider<ServerSetup> serverSetupProvider,
      Provider<ApexIndex> apexIndexProvider,
      ApexDocumentService documentService,
      ApexCompilerService compilerService,
      CachingSymbolProvider symbolProvider,
      ConverterFactory converterFactory,
      SfdxProjects sfdxProjectUtil,
      Typings typings,
      ReferenceLocationProvider referenceLocationProvider,
      DependentCompilationTracker dependentCompilationTracker,
      TelemetryHandler telemetryHandler) {
    this.serverSetupProvider = serverSetupProvider;
    this.apexIndexProvider = apexIndexProvider;
    this.documentService = documentService;
    this.compilerService = compilerService;
    this.symbolProvider = symbolProvider;
    this.converterFactory = converterFactory;
    this.sfdxProjectUtil = sfdxProjectUtil;
    this.typings = typings;
    this.referenceLocationProvider = referenceLocationProvider;
    this.dependentCompilationTracker = dependentCompilationTracker;
    this.telemetryHandler = telemetryHandler;

    // No project is known until startUp runs, so every package-directory check fails before then.
    this.sfdxProject = Optional.empty();
  }

  /**
   * Runs the whole startUp scan again; used for changes to sfdx-project.json and to SObject
   * faux-class files.
   */
  private synchronized void reinitialize() {
    startUp();
  }

  @VisibleForTesting
  public synchronized void clearOldCache() {
    ApexIndex apexIndex = apexIndexProvider.get();
    Nd nd = apexIndex.getNd();
    nd.acquireWriteLock(new NullProgressMonitor());

    try {
      // Resource files are looked up by the scheme string, and each matching node is deleted while
      // the write lock is held.
      apexIndex.fuzzyFindResourceFiles(SOURCE_BASED_TYPES_SCHEME).forEach(NdNode::delete);
    } finally {
      nd.releaseWriteLock();
      symbolProvider.invalidateAll();
    }

    typings.removeTypeDefinitionFiles();
  }

  /**
   * Reads each URI's file into a SourceFile, tagging it with its map key as the namespace and its
   * URI string as the known name, then compiles the whole batch in one call and inserts every
   * resulting code unit. When isFileBased is true (the SObject passes), sources are marked
   * file-based and trusted, and each URI is also registered with the document service as a faux
   * class. Apex passes use false. An unreadable file is logged and left out, and the other files
   * still compile.
   */
  private void buildCacheInternal(Map<String, Set<URI>> classesToProcess, boolean isFileBased) {
    List<SourceFile> sourceFiles = Lists.newArrayList();
    for (Map.Entry<String, Set<URI>> entry : classesToProcess.entrySet()) {
      for (URI uri : entry.getValue()) {
        try {
          SourceFile sourceFile =
              SourceFile.builder()
                  .setBody(new String(Files.readAllBytes(Paths.get(uri))))
                  .setNamespace(Namespaces.create(entry.getKey()))
                  .setKnownName(uri.toString())
                  .setFileBased(isFileBased)
                  .setTrusted(isFileBased)
                  .build();
          sourceFiles.add(sourceFile);

          if (isFileBased) {
            documentService.addFauxClass(uri);
          }
        } catch (IOException ioe) {
          logger.error("Unable to analyze user-defined types from filesystem", ioe);
        }
      }
    }

    // The code units are inserted in the order the compiler returns them; each one gets its own
    // resource file in insertCodeUnit.
    for (CodeUnit codeUnit : compilerService.compile(sourceFiles)) {
      insertCodeUnit(codeUnit);
    }
  }

  /**
   * Standard objects are indexed before custom objects, and both go before the Apex files. Type
   * definitions are generated only after all three compile passes have finished.
   */
  private synchronized void buildCache() {
    // First pass compiles SObjects
    buildCacheInternal(standardObjectUris, true);
    buildCacheInternal(customObjectUris, true);
    // Second pass compiles Apex given known SObjects
    buildCacheInternal(apexUris, false);

    // Finally create the type definitions
    typings.generateTypeDefinitions(apexUris);
    typings.generateTypeDefinitions(customObjectUris);
    typings.generateTypeDefinitions(standardObjectUris);
  }

  /**
   * Total number of URIs across all namespaces. For example, {"": {a, b}, "ns": {c}} gives 3.
   * startUp uses it for telemetry counts.
   */
  synchronized long getUriCount(Map<String, Set<URI>> uriMap) {
    return uriMap.values().stream().flatMap(Collection::stream).count();
  }

  /**
   * Collects references while a class or interface parent table is walked. The compilation's own
   * defining type is recorded at the compilation's location, and each type reference in the table
   * is expanded through AddReferenceTypeUsage.
   */
  private class AddReferenceParentTableVisitor implements ParentTableVisitor {
    private final List<ReferenceInfo> referenceInfos;

    AddReferenceParentTableVisitor(List<ReferenceInfo> referenceInfos) {
      this.referenceInfos = referenceInfos;
    }

    @Override
    public boolean visit(Compilation node) {
      // A compilation without a defining type adds no declaration entry, but the walk continues.
      if (node.getDefiningType() != null) {
        referenceInfos.add(new ReferenceInfo(node.getDefiningType(), node.getLoc()));
      }

      return true;
    }

    @Override
    public boolean visit(TypeRef typeRef, TypeInfo typeInfo) {
      TypeUsageSiteUtil.processTypeUsageSite(typeRef, typeInfo, new AddReferenceTypeUsage(referenceInfos));
      return true;
    }
  }

  /**
   * Receives each usage site found by TypeUsageSiteUtil and records it as a ReferenceInfo that
   * pairs the resolved type with the site's location.
   */
  private class AddReferenceTypeUsage implements TypeUsageSiteProcessor {
    private final List<ReferenceInfo> referenceInfos;

    AddReferenceTypeUsage(List<ReferenceInfo> referenceInfos) {
      this.referenceInfos = referenceInfos;
    }

    @Override
    public void processSite(String refName, TypeInfo apexType, Location location) {
      referenceInfos.add(new ReferenceInfo(apexType, location));
    }
  }

  /**
   * Stores the code unit's top-level type as a new resource file, walks the AST to collect
   * ReferenceInfo entries for declarations and usages, and then writes those references against
   * that resource file. Nested classes, enums, triggers and interfaces get their own resource
   * files as their visit ends, but every reference gathered in the walk is attached to the
   * top-level file. If the traversal throws, the error is logged and the flag is set, and the
   * references gathered so far are still written.
   */
  @VisibleForTesting
  public synchronized void insertCodeUnit(CodeUnit codeUnit) {
    ApexIndex apexIndex = apexIndexProvider.get();
    Nd nd = apexIndex.getNd();
    TypeInfo type = codeUnit.getType();
    ApexResourceFile resourceFile = insertTypeInfo(codeUnit, nd, type);
    List<ReferenceInfo> referenceInfos = new ArrayList<>();

    try {
      codeUnit
          .getNode()
          .traverse(
              new AstVisitor<NoopScope>() {
                // Returning true for node kinds without their own visit lets the walk descend into
                // every subtree, so nested expressions and statements reach their visitEnd
                // handlers.
                @Override
                protected boolean defaultVisit() {
                  return true;
                }

                // Entering the class body lets the member and expression handlers run before this
                // class's visitEnd.
                @Override
                public boolean visit(UserClass node, NoopScope scope) {
                  return true;
                }

                @Override
                public void visitEnd(UserClass node, NoopScope scope) {
                  super.visitEnd(node, scope);
                  // The top-level type was already inserted before the traversal began. Because
                  // insertTypeInfo creates a new node on each call, only nested types are inserted
                  // here, so the outer type is not recorded twice.
                  if (!TypeInfoUtil.isTopLevel(node.getDefiningType())) {
                    insertTypeInfo(codeUnit, nd, node.getDefiningType());
                  }

                  // The class's own type and the type references in its parent table are recorded
                  // through AddReferenceParentTableVisitor.
                  ParentTableUtil.walkUserClassParentTable(
                      node, new AddReferenceParentTableVisitor(referenceInfos));
                }

                @Override
                public boolean visit(UserEnum node, NoopScope scope) {
                  return true;
                }

                @Override
                public void visitEnd(UserEnum node, NoopScope scope) {
                  super.visitEnd(node, scope);
                  // Nested enums get their own resource file, just as nested classes do.
                  if (!TypeInfoUtil.isTopLevel(node.getDefiningType())) {
                    insertTypeInfo(codeUnit, nd, node.getDefiningType());
                  }

                  if (node.getDefiningType() != null) {
                    referenceInfos.add(new ReferenceInfo(node.getDefiningType(), node.getLoc()));
                  }

                  // Each enum constant is recorded as a reference at its declaration location, so
                  // lookups on the constant can find where it is declared.
                  for (FieldInfo enumField : node.getDefiningType().fields().all()) {
                    referenceInfos.add(new ReferenceInfo(enumField, enumField.getLoc()));
                  }
                }

                @Override
                public void visitEnd(UserTrigger node, NoopScope scope) {
                  super.visitEnd(node, scope);
                  // Same nesting rule as for classes: only a trigger whose defining type is not
                  // top level gets an extra resource file.
                  if (!TypeInfoUtil.isTopLevel(node.getDefiningType())) {
                    insertTypeInfo(codeUnit, nd, node.getDefiningType());
                  }

                  if (node.getDefiningType() != null) {
                    referenceInfos.add(new ReferenceInfo(node.getDefiningType(), node.getLoc()));
                  }

                  // The target object is recorded at the last identifier of the trigger's target
                  // name. For a target name made of [A, B], the location is that of B.
                  if (node.getTargetType() != null) {
                    referenceInfos.add(
                        new ReferenceInfo(node.getTargetType(), Iterables.getLast(node.getTargetName()).getLoc()));
                  }
                }

                @Override
                public boolean visit(UserInterface node, NoopScope scope) {
                  return true;
                }

                @Override
                public void visitEnd(UserInterface node, NoopScope scope) {
                  // Nested interfaces get their own resource file here.
                  super.visitEnd(node, scope);
                  if (!TypeInfoUtil.isTopLevel(node.getDefiningType())) {
                    insertTypeInfo(codeUnit, nd, node.getDefiningType());
                  }

                  // Interfaces use their own parent-table walk, but they feed the same visitor
                  // that classes use.
                  ParentTableUtil.walkInterfaceParentTable(
                      node, new AddReferenceParentTableVisitor(referenceInfos));
                }

                @Override
                public void visitEnd(VariableExpression node, NoopScope scope) {
                  super.visitEnd(node, scope);

                  // Only variables whose member type is FIELD or PROPERTY are recorded; variables
                  // of any other member type are skipped.
                  Variable variable = node.getVariable();

                  if (variable != null
                      && (variable.getMemberType() == Member.Type.FIELD
                          || variable.getMemberType() == Member.Type.PROPERTY)) {
                    referenceInfos.add(new ReferenceInfo(node.getVariable(), node.getLoc()));
                  }
                }

                @Override
                public void visitEnd(Property property, NoopScope scope) {
                  super.visitEnd(property, scope);
                  // A property declaration is recorded through its FieldInfo at the property's
                  // location, and only when the property has one.
                  if (property.getFieldInfo() != null) {
                    referenceInfos.add(new ReferenceInfo(property.getFieldInfo(), property.getLoc()));
                  }
                }

                @Override
                public void visitEnd(FieldDeclaration field, NoopScope scope) {
                  super.visitEnd(field, scope);

                  // Records the type written in a field declaration, resolved to the type the
                  // compiler used.
                  TypeUsageSiteUtil.processTypeUsageSite(field.getTypeNameUsed(), field.getTypeInfoUsed(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(VariableDeclaration variable, NoopScope scope) {
                  super.visitEnd(variable, scope);

                  // Records the declared type of a variable declaration, resolved in the same way
                  // as field types.
                  TypeUsageSiteUtil.processTypeUsageSite(variable.getTypeNameUsed(),
                      variable.getTypeInfoUsed(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                // Splits the dotted name by aligning the resolved variables with its tail: the
                // leading names form a type usage, and the trailing names are variable references.
                @Override
                public void visitEnd(ReferenceExpression node, NoopScope scope) {
                  super.visitEnd(node, scope);

                  List<Identifier> names = node.getNames();
                  List<Variable> variables = node.getVariables();

                  // Example: names [Outer, Inner, f, g] with 2 variables gives a prefix of 4 - 2 =
                  // 2, so [Outer, Inner] is the type part and [f, g] are the variable names.
                  List<Identifier> nonVariableNames = names.subList(0, names.size() - variables.size());
                  List<Identifier> variableNames = names.subList(nonVariableNames.size(), names.size());

                  // A reference made only of variables has an empty prefix and records no type
                  // usage.
                  if (!nonVariableNames.isEmpty()) {
                    TypeUsageSiteUtil.processTypeUsageSite(nonVariableNames, node.getType(),
                        new AddReferenceTypeUsage(referenceInfos));
                  }

                  // Each variable name is matched case-insensitively to the first variable with
                  // the same name and recorded at that identifier's own location; names that match
                  // no variable are skipped.
                  for (Identifier name : variableNames) {
                    for (Variable variable : variables) {
                      if (name.getValue().equalsIgnoreCase(variable.getName())) {
                        referenceInfos.add(new ReferenceInfo(variable, name.getLoc()));
                        break;
                      }
                    }
                  }
                }

                @Override
                public void visitEnd(Method method, NoopScope scope) {
                  super.visitEnd(method, scope);

                  // Methods the compiler generated rather than the user wrote are skipped
                  // entirely, so their parameters and return types are not recorded either.
                  if (!method.getMethodInfo().getGenerated().isUserDefined()) {
                    return;
                  }

                  if (method.getMethodInfo() != null) {
                    referenceInfos.add(new ReferenceInfo(method.getMethodInfo(), method.getLoc()));
                  }

                  MethodInfo methodInfo = method.getMethodInfo();
                  // Each parameter's written type is recorded against its resolved type.
                  for (Parameter param : methodInfo.getParameters()) {
                    TypeUsageSiteUtil.processTypeUsageSite(param.getTypeRef(), param.getType(),
                        new AddReferenceTypeUsage(referenceInfos));
                  }

                  TypeRef returnTypeRef = method.getReturnTypeRef();
                  // The return type is recorded only when the written TypeRef has at least one
                  // name.
                  if (!returnTypeRef.getNames().isEmpty()) {
                    TypeUsageSiteUtil.processTypeUsageSite(returnTypeRef,
                        methodInfo.getReturnType(),
                        new AddReferenceTypeUsage(referenceInfos));
                  }
                }

                @Override
                public void visitEnd(MethodCallExpression method, NoopScope scope) {
                  super.visitEnd(method, scope);
                  // A call is recorded only when it resolved to a method; the location is that of
                  // the whole call expression.
                  if (method.getMethod().isPresent()) {
                    referenceInfos.add(new ReferenceInfo(method.getMethod().get(), method.getLoc()));
                  }
                }

                @Override
                public void visitEnd(
                    NewObjectExpression newObj,
                    NoopScope scope) {

                  super.visitEnd(newObj, scope);
                  // A constructor is recorded at the last name of the constructed type. For new
                  // Outer.Inner(), that is the Inner identifier.
                  if (newObj.getConstructor().isPresent()) {
                    referenceInfos.add(
                        new ReferenceInfo(
                            newObj.getConstructor().get(), Iterables.getLast(newObj.getTypeRef().getNames()).getLoc()));
                  }
                }

                @Override
                public void visitEnd(SuperMethodCallExpression method, NoopScope scope) {
                  super.visitEnd(method, scope);
                  // Super calls follow the same rule as ordinary calls: recorded only when
                  // resolved, at the expression's location.
                  if (method.getMethod().isPresent()) {
                    referenceInfos.add(new ReferenceInfo(method.getMethod().get(), method.getLoc()));
                  }
                }

                @Override
                public void visitEnd(ThisMethodCallExpression method, NoopScope scope) {
                  super.visitEnd(method, scope);
                  // Calls through this are recorded the same way as ordinary and super calls.
                  if (method.getMethod().isPresent()) {
                    referenceInfos.add(new ReferenceInfo(method.getMethod().get(), method.getLoc()));
                  }
                }

                @Override
                public void visitEnd(CatchBlockStatement catchStatement, NoopScope scope) {
                  super.visitEnd(catchStatement, scope);
                  // The caught exception type is resolved through the catch variable's type.
                  TypeUsageSiteUtil.processTypeUsageSite(catchStatement.getTypeRef(),
                      catchStatement.getVariable().getType(), new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(CastExpression castExpression, NoopScope scope) {
                  super.visitEnd(castExpression, scope);
                  // A cast is recorded only when its target type resolved.
                  if (castExpression.getCastType() != null) {
                    TypeUsageSiteUtil.processTypeUsageSite(castExpression.getTypeRef(),
                        castExpression.getCastType(),
                        new AddReferenceTypeUsage(referenceInfos));
                  }
                }

                @Override
                public void visitEnd(NewListInitExpression listInit, NoopScope scope) {
                  super.visitEnd(listInit, scope);
                  // For list, set and map constructors and literals, the written element type is
                  // recorded against the resolved collection type, by the same type-usage rule.
                  TypeUsageSiteUtil.processTypeUsageSite(listInit.getTypeRef(),
                      listInit.getTypeInfo(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(NewSetInitExpression setInit, NoopScope scope) {
                  super.visitEnd(setInit, scope);
                  TypeUsageSiteUtil.processTypeUsageSite(setInit.getTypeRef(), setInit.getTypeInfo(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(NewMapInitExpression mapInit, NoopScope scope) {
                  super.visitEnd(mapInit, scope);
                  TypeUsageSiteUtil.processTypeUsageSite(mapInit.getTypeRef(), mapInit.getTypeInfo(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(NewListLiteralExpression listLiteral, NoopScope scope) {
                  super.visitEnd(listLiteral, scope);
                  TypeUsageSiteUtil.processTypeUsageSite(listLiteral.getTypeRef(),
                      listLiteral.getTypeInfo(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(NewSetLiteralExpression setLiteral, NoopScope scope) {
                  super.visitEnd(setLiteral, scope);
                  TypeUsageSiteUtil.processTypeUsageSite(setLiteral.getTypeRef(), setLiteral.getTypeInfo(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(NewMapLiteralExpression mapLiteral, NoopScope scope) {
                  super.visitEnd(mapLiteral, scope);
                  TypeUsageSiteUtil.processTypeUsageSite(mapLiteral.getTypeRef(), mapLiteral.getTypeInfo(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(
                    InstanceOfExpression instanceExpression, NoopScope scope) {
                  super.visitEnd(instanceExpression, scope);
                  // The type tested by instanceof is recorded against the type it resolved to.
                  TypeUsageSiteUtil.processTypeUsageSite(instanceExpression.getTypeRef(),
                      instanceExpression.getInstanceOfType(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(TypeWhenBlock node, NoopScope scope) {
                  super.visitEnd(node, scope);
                  // A type pattern in a switch when block is recorded against its resolved type.
                  TypeUsageSiteUtil.processTypeUsageSite(node.getTypeRef(), node.getType(),
                      new AddReferenceTypeUsage(referenceInfos));
                }

                @Override
                public void visitEnd(WhenCases.IdentifierCase node, NoopScope scope) {
                  super.visitEnd(node, scope);
                  // A when case naming an identifier is recorded only when it resolved to a field,
                  // such as an enum value.
                  if (node.getFieldInfo() != null) {
                    referenceInfos.add(new ReferenceInfo(node.getFieldInfo(), node.getLoc()));
                  }
                }
              },
              NoopScope.get());
    } catch (Exception exc) {
      logger.error("exception thrown in traversing codeunit for references", exc);
      // The exception is caught rather than thrown further, so one bad code unit does not stop a
      // batch in buildCacheInternal.
      exceptionThrownInInsertCodeUnit = true;
    }
    // Runs even after a traversal failure, so partial references for the top-level resource file
    // are still stored.
    referenceLocationProvider.createNdReferences(resourceFile, referenceInfos, nd);
  }

  private boolean isSObject(CodeUnit codeUnit) {
    // Whether the unit is an SObject is decided from its known name, which is the source URI
    // string.
    return sfdxProjectUtil.isSObject(codeUnit.getSourceFile().getKnownName());
  }

  /**
   * Creates a new resource file node named by the source's known name and stamps it with the
   * current time. The node is marked in error when the compile reported any error, carries the
   * file-based flag, and then the type is converted into it. The node is returned so that
   * references can be attached to it. The write lock is released in finally even if the conversion
   * throws.
   */
  private ApexResourceFile insertTypeInfo(CodeUnit codeUnit, Nd nd, TypeInfo type) {
    nd.acquireWriteLock(new NullProgressMonitor());
    try {
      ApexResourceFile resourceFile = new ApexResourceFile(nd);
      resourceFile.setFilename(codeUnit.getSourceFile().getKnownName());
      resourceFile.setTimeLastScanned(System.currentTimeMillis());
      resourceFile.setError(!codeUnit.getErrors().isEmpty());
      resourceFile.setFileBased(codeUnit.getSourceFile().isFileBased());
      converterFactory.createTypeInfoConverter(resourceFile).addType(type, isSObject(codeUnit));
      return resourceFile;
    } finally {
      nd.releaseWriteLock();
    }
  }

  private synchronized Optional<SfdxProject> constructSfdxProject() {
    // Clearing first means that when no project is found, the Apex map stays empty rather than
    // keeping files from an earlier scan.
    apexUris.clear();

    Optional<SfdxProject> sfdxProject = sfdxProjectUtil.constructSfdxProject();

    sfdxProject.ifPresent(
        project -> {
          // The map is replaced by the files the project lists, grouped by namespace; the project
          // itself is returned for startUp to store.
          apexUris = sfdxProjectUtil.getSfdxFiles(project);
        });

    return sfdxProject;
  }

  private void addApexUri(String namespace, URI docUri) {
    // Adds the URI to its namespace's set, or starts a new set. For example, the first file in
    // "ns" creates {"ns": {uri}}, and a later file in "ns" joins that set.
    Set<URI> uris = apexUris.get(namespace);
    if (uris != null) {
      uris.add(docUri);
    } else {
      apexUris.put(namespace, Sets.newHashSet(docUri));
    }
  }

  /** Determines if the input file lies under the standard or custom objects directory. */
  private synchronized boolean isSObjectFauxClass(Path file) {
    // Path.startsWith compares whole name elements, so a sibling directory whose name only begins
    // with the same text does not match.
    return file.startsWith(sfdxProjectUtil.getStandardObjectsDir())
        || file.startsWith(sfdxProjectUtil.getCustomObjectsDir());
  }

  private synchronized boolean isUnderPackageDirectory(Path file) {
    // Needs a project from startUp; before one exists, no path is inside a package directory.
    return sfdxProject.isPresent() && sfdxProject.get().isUnderPackageDirectory(file);
  }

  private synchronized boolean isValidClass(Path file) {
    // A path is indexable when it lies in a package directory or is an SObject faux class; both
    // the change handlers and the watched-file handlers use this test.
    return isUnderPackageDirectory(file) || isSObjectFauxClass(file);
  }

  @Override
  public synchronized void didChangeConfiguration(
      DidChangeConfigurationParams didChangeConfigurationParams) {
  }

  /**
   * LSP functionality to report changes to user-defined types and sobject faux classes
   */
  @Override
  public synchronized void didChangeWatchedFiles(
      DidChangeWatchedFilesParams didChangeWatchedFilesParams) {
    // Events are only queued here after being normalized; the scheduled runOneIteration applies
    // them later, so indexing does not run on the notification call.
    fileEvents.addAll(VSCode.standardizeFileEvents(didChangeWatchedFilesParams.getChanges()));
    logger.debug("didChangeWatchedFiles " + fileEvents.size());
  }

  /**
   * Synchronously processes one iteration for testing purposes.
   */
  @VisibleForTesting
  synchronized void runOne() {
    // Saves the flag so a test can drive one iteration even while startup is marked in progress,
    // and restores it afterwards.
    boolean priorIsInitializing = isInitializing;

    try {
      // Enable changes processing
      isInitializing = false;
      runOneIteration();
    } finally {
      isInitializing = priorIsInitializing;
    }
  }

  @Override
  protected synchronized void runOneIteration() {
    // Records whether any SObject faux-class event was seen in this drain, so that many such
    // events cost a single rescan.
    boolean processingChangesToSObjects = false;
    // While a scan is running, the queue is left untouched and is drained on a later run.
    if (isInitializing) {
      return;
    }

    // The project file is compared by Path equality with each event path, so only the root's
    // sfdx-project.json triggers a rescan.
    Path sfdxProjectFilePath =
        Paths.get(serverSetupProvider.get().getRootPath(), "sfdx-project.json");

    while (!fileEvents.isEmpty()) {
      FileEvent change = fileEvents.remove();
      String uri = change.getUri();
      Path path = Paths.get(URI.create(uri));

      // SObject paths are checked before the .cls match, so they are never applied as single-file
      // changes; the loop only notes them and moves on.
      if (isSObjectFauxClass(path)) {
        if (!processingChangesToSObjects) {
          processingChangesToSObjects = true;
          logger.info("Processing changes to SObjects " + change.getType());
        }

        continue;
      }

      if (CLS_MATCHER.matches(path)) {
        switch (change.getType()) {
          // A new file is added to the namespace map before it is indexed, which keeps later
          // rescans and counts consistent with the index.
          case Created:
            if (isValidClass(path)) {
              URI docUri = URI.create(uri);
              String namespace = documentService.retrieveNamespace(docUri);
              addApexUri(namespace, docUri);
              insertTypeInfo(uri);
            }

            break;
          case Changed:
            // A change replaces the file's index entries: the old ones are deleted, and then it is
            // compiled and inserted again.
            if (isValidClass(path)) {
              updateTypeInfo(uri);
            }

            break;
          case Deleted:
            // A deleted file is removed from its namespace set when that set exists, and its
            // resource files are deleted either way.
            if (isValidClass(path)) {
              URI docUri = URI.create(uri);
              String namespace = documentService.retrieveNamespace(docUri);
              Set<URI> uris = apexUris.get(namespace);
              if (uris != null) {
                uris.remove(docUri);
              }

              deleteTypeInfo(uri);
            }

            break;
          // Other event types are ignored.
          default:
        }
      } else if (Objects.equals(path, sfdxProjectFilePath)) {
        // A rescan runs at once in the middle of the drain; the remaining events are still
        // processed afterwards.
        reinitialize();
      }
    }

    // SObject changes are applied by one full rescan after all queued events are handled.
    if (processingChangesToSObjects) {
      reinitialize();
    }
  }

  /**
   * Performs a full rescan. isInitializing is raised so scheduled iterations stay idle, the
   * SObject URI maps and the project are reloaded, and the cache is cleared and rebuilt only when
   * a project exists. Any exception is added to telemetry rather than thrown. The finally block
   * always lowers the flag, counts down the latch and tells the client that indexing is done.
   * Counts and timing are then sent as telemetry.
   */
  @Override
  public synchronized void startUp() {
    Stopwatch stopwatch = Stopwatch.createStarted();
    TelemetryData telemetryData = new TelemetryData("ApexIndexer-Startup");
    logger.info("ApexIndexer: Scanning user-defined types.");

    isInitializing = true;

    // A latch already at zero means an earlier startUp has finished; a new one makes later waiters
    // block until this run completes.
    if (startupLatch.getCount() == 0) {
      startupLatch = new CountDownLatch(1);
    }

    try {
      standardObjectUris = sfdxProjectUtil.getSObjects(sfdxProjectUtil.getStandardObjectsDir());
      customObjectUris = sfdxProjectUtil.getSObjects(sfdxProjectUtil.getCustomObjectsDir());
      sfdxProject =
          constructSfdxProject();

      sfdxProject.ifPresent(
          project -> {
            clearOldCache();
            buildCache();
          });
    } catch (Exception e) {
      telemetryData.add(e);
    } finally {
      isInitializing = false;
      startupLatch.countDown();
      if (serverSetupProvider.get().getLanguageClient() != null) {
        serverSetupProvider.get().getLanguageClient().doneIndexing();
      }
    }

    stopwatch.stop();
    telemetryData.add("StandardObjects", getUriCount(standardObjectUris));
    telemetryData.add("CustomObjects", getUriCount(customObjectUris));
    telemetryData.add("ApexFiles", getUriCount(apexUris));
    // Error files are read from the database, parsed as URIs, and counted only when they lie under
    // a package directory.
    telemetryData.add("ErrorFiles", getFilesWithErrorsFromDB().stream()
            .filter((String filename) -> isUnderPackageDirectory(Paths.get(URI.create(filename))))
            .count());
    telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
    telemetryHandler.send(telemetryData);
    logger.info(
        "ApexIndexer: Scanning user-defined types took {} ms.",
        stopwatch.elapsed(TimeUnit.MILLISECONDS));
  }

  @VisibleForTesting
  public CountDownLatch getStartupLatch() {
    // Returns the current latch; a later startUp may replace it once it has been counted down, so
    // waiters should fetch it after the scan begins.
    return startupLatch;
  }

  @Override
  protected Scheduler scheduler() {
    // The first iteration runs 10 seconds after the service starts, and the next ones run every 5
    // seconds.
    return Scheduler.newFixedRateSchedule(LATCH_TIMEOUT, LATCH_TIMEOUT / 2, TimeUnit.SECONDS);
  }

  @VisibleForTesting
  public synchronized void insertTypeInfo(String uri) {
    // Compiles and indexes the document the document service holds for this URI; nothing happens
    // when it has none.
    insertTypeInfoReturnCodeUnit(uri);
  }

  @VisibleForTesting
  synchronized CodeUnit insertTypeInfoReturnCodeUnit(String uri) {
    Optional<Document> optDoc = documentService.retrieve(URI.create(uri));
    // A one-element array lets the lambda hand out the compiled unit; the result stays null when
    // no document is found.
    CodeUnit[] resultCodeUnit = {null};

    optDoc.ifPresent(
        doc -> {
          CodeUnit codeUnit = compilerService.compile(doc);
          insertCodeUnit(codeUnit);
          resultCodeUnit[0] = codeUnit;
        });
    return resultCodeUnit[0];
  }

  /**
   * For each resource file matched by the URI, every contained type's cached symbol is invalidated
   * under its lowercased Apex name, and then the node is deleted. All of this happens while the
   * write lock is held.
   */
  @VisibleForTesting
  public synchronized void deleteTypeInfo(String uri) {
    ApexIndex apexIndex = apexIndexProvider.get();
    Nd nd = apexIndex.getNd();
    nd.acquireWriteLock(new NullProgressMonitor());

    try {
      apexIndex
          .fuzzyFindResourceFiles(uri)
          .forEach(
              apexResourceFile -> {
                apexResourceFile
                    .getTypes()
                    .forEach(
                        type -> {
                          symbolProvider.invalidate(
                              type.getTypeId().getApexName().getString().toLowerCase());
                        });

                apexResourceFile.delete();
              });
    } finally {
      nd.releaseWriteLock();
    }
  }

  @VisibleForTesting
  synchronized void updateTypeInfo(String uri) {
    // Deleting first keeps the old nodes for this URI from staying beside the newly inserted ones.
    deleteTypeInfo(uri);
    insertTypeInfo(uri);
  }

  @Override
  public synchronized void handleDidOpen(DidOpenTextDocumentParams params) {
  }

  /**
   * Re-indexes an edited document and the compilations that depend on it. Version check example:
   * with 5 stored, version 4 returns early and sends no telemetry, while versions 5 and 6 are
   * processed and stored. A null version skips the check and records nothing. Exceptions go into
   * telemetry instead of propagating.
   */
  @Override
  public synchronized void handleDidChange(DidChangeTextDocumentParams params) {
    Stopwatch stopwatch = Stopwatch.createStarted();
    String docUri = params.getTextDocument().getUri();
    TelemetryData telemetryData = new TelemetryData("ApexIndexer-handleDidChange");
    Integer documentVersion = params.getTextDocument().getVersion();

    try {
      if (documentVersion != null) {
        int latestVersion =
            currentDocVersion.getOrDefault(params.getTextDocument().getUri(), 0);
        if (documentVersion < latestVersion) {
          return;
        }

        currentDocVersion.put(params.getTextDocument().getUri(), documentVersion);
      }

      if (isValidClass(Paths.get(URI.create(docUri)))) {
        updateTypeInfo(docUri);
        // The tracker returns the URIs that depend on this document, and each one is re-indexed in
        // turn; their count goes into telemetry.
        List<String> dependentCompilations = dependentCompilationTracker.removeForIndexing(docUri);
        dependentCompilations.forEach(this::updateTypeInfo);
        telemetryData.add("DependentCompilations", dependentCompilations.size());
      }
    } catch (Exception e) {
      telemetryData.add(e);
    }

    stopwatch.stop();
    telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
    telemetryHandler.send(telemetryData);
  }

  private List<String> getFilesWithErrorsFromDB() {
    ApexIndex apexIndex = apexIndexProvider.get();
    Nd nd = apexIndex.getNd();
    nd.acquireWriteLock(new NullProgressMonitor());
    try {
      // The list is read while the Nd write lock is held, and the lock is released in finally.
      return apexIndex.getFilesWithErrors();
    } finally {
      nd.releaseWriteLock();
    }
  }

  @Override
  public synchronized void handleDidClose(DidCloseTextDocumentParams params) {
  }

  @Override
  public synchronized void handleDidSave(DidSaveTextDocumentParams params) {
  }

  @VisibleForTesting
  public boolean hasExceptionInProcessingCodeUnits() {
    // Reports the flag that insertCodeUnit sets when a traversal fails.
    return exceptionThrownInInsertCodeUnit;
  }
}
