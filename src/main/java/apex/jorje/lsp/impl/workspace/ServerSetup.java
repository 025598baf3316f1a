/*
 * Holds the workspace root path and the language client in volatile fields, so values set on one
 * thread are seen on others. Both are null until set.
 */
package apex.jorje.lsp.impl.workspace;

import apex.jorje.lsp.ApexLanguageClient;

import com.google.inject.Singleton;

/** The workspace root and client from initialize. */
@Singleton
public class ServerSetup {
    private volatile String rootPath;
    private volatile ApexLanguageClient languageClient;

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public ApexLanguageClient getLanguageClient() {
        return languageClient;
    }

    public void setLanguageClient(ApexLanguageClient languageClient) {
        this.languageClient = languageClient;
    }
}
