package org.eclipse.jdt.internal.core.nd;

/** The progress monitor the index locks take; jdt.core 3.25.0 does not have it in this package. */
public class NullProgressMonitor extends org.eclipse.core.runtime.NullProgressMonitor {
}
