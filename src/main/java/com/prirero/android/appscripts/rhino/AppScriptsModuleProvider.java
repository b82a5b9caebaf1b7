/*
 * Supplies CommonJS module source to Rhino's require from the JsSources held at construction,
 * using the sources' current revision as the cache validator. Both loadSource overloads reduce to
 * getModule by name, and they ignore the search paths and the base URI.
 */
package com.prirero.android.appscripts.rhino;

import com.prirero.android.models.JsSources;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;

public class AppScriptsModuleProvider implements ModuleSourceProvider {

    protected final JsSources appScripts;

    public AppScriptsModuleProvider(JsSources appScripts) {
        this.appScripts = appScripts;
    }

    protected ModuleSource getModule(String moduleName, Object validator) throws IOException, URISyntaxException {
        final String currentRevision = appScripts.getCurrentRevision();

        // A validator equal to the current revision means the cached script is still current, so
        // NOT_MODIFIED is returned; a null validator never matches, so the source is loaded.
        if (currentRevision.equals(validator)) {
            return ModuleSourceProvider.NOT_MODIFIED;
        } else {
            final String moduleSourceCode = appScripts.getJsSourceForRequire(moduleName);
            final StringReader moduleCodeReader = new StringReader(moduleSourceCode);
            // The module name serves as the URI and, after resolving an empty reference, as the
            // base. The revision is stored as the validator for the next load, and a name that is
            // not a valid URI raises URISyntaxException here.
            return new ModuleSource(moduleCodeReader, null, new URI(moduleName).resolve(""), new URI(moduleName), currentRevision);
        }
    }


    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException, URISyntaxException {
        return getModule(moduleId, validator);
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException, URISyntaxException {
        return getModule(uri.toString(), validator);
    }
}
