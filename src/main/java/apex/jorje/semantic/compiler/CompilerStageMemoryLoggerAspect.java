package apex.jorje.semantic.compiler;

import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.openjdk.jol.info.GraphLayout;

/**
 * Pointcuts for memory profiling. To add memory profiling to a specific method, decorate the
 * method with the @MemoryProfiled annotation.
 */
@Aspect
public class CompilerStageMemoryLoggerAspect {
    private static final Logger LOGGER = Logger.getLogger(CompilerStageMemoryLoggerAspect.class.getName());
    private String stageName;

    private CodeUnit codeUnit;

    /**
     * This is a pointCut for CompilerStage getOperation(). Done in order to get the compiler stage
     * and use it when printing the name of the stage in which the code is executed
     */
    @Pointcut("execution(* apex.jorje.semantic.compiler.CompilerStage.getOperation())")
    public void getOperation() {
    }

    @AfterReturning(pointcut = "getOperation()")
    public void recordStageName(JoinPoint joinPoint) {
        // Remembers the stage whose operation was last fetched so later log lines can name it.
        stageName = ((CompilerStage) joinPoint.getTarget()).name();
    }

    /**
     * Defines a pointcut for all the methods with the right annotation. In this case @MemoryProfiled
     */
    @Pointcut("@annotation(MemoryProfiled)")
    public void annotationPointCutDefinition() {
    }

    /**
     * Defines a pointcut for all method executions
     */
    @Pointcut("execution(* *(..))")
    private void atExecution() {
    }

    /**
     * Times the execution of methods annotated with @MemoryProfiled
     */
    @Around("@annotation(MemoryProfiled) && execution(* *(..))")
    public Object aroundAdvice(ProceedingJoinPoint joinPoint) {
        Stopwatch timer = Stopwatch.createUnstarted();
        Object returnObject;
        try {
            LOGGER.info("stage executed: " + stageName);
            timer.start();
            // Assumes the profiled method takes the CodeUnit as its second argument; otherwise the
            // cast or index fails before proceed runs.
            codeUnit = (CodeUnit) joinPoint.getArgs()[1];
            returnObject = joinPoint.proceed();
        } catch (Throwable exception) {
            // Checked throwables from the advised method are rewrapped because this advice
            // declares none.
            throw new RuntimeException(exception);
        } finally {
            timer.stop();
            LOGGER.info("Stage " + stageName + " took " + timer.elapsed(TimeUnit.MILLISECONDS) + " ms");
        }
        return returnObject;
    }

    /**
     * Logs the memory footprint of the code unit after an annotated method has run
     */
    @After("annotationPointCutDefinition() && atExecution()")
    public void logMemoryFootprint() {
        LOGGER.info("for the stage " + stageName + " the memory usage for the codeUnit is \n\r");
        // Walks the whole object graph reachable from the unit, which can be slow for large units.
        LOGGER.info(GraphLayout.parseInstance(codeUnit).toFootprint() + "\n");
    }

}
