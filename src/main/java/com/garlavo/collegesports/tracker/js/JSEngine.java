package com.garlavo.collegesports.tracker.js;

import android.content.res.AssetManager;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JavaScript engine (Rhino, interpreted as on Android): runs script modules from the assets,
 * each in its own scope over the standard objects, and keeps them by name.
 */
public class JSEngine {

    private static JSEngine sEngine;

    private final ScriptableObject mStandardObjects;

    private final Map<String, JSModule> mModules = new ConcurrentHashMap<String, JSModule>();

    public static synchronized JSEngine enter() {
        if (sEngine == null) {
            sEngine = new JSEngine();
        }
        return sEngine;
    }

    private JSEngine() {
        Context context = enterContext();
        try {
            mStandardObjects = context.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    static Context enterContext() {
        Context context = Context.enter();
        context.setOptimizationLevel(-1);
        return context;
    }

    /**
     * Runs the asset's script as the named module, once; a missing asset is a fault of the app.
     */
    public JSModule require(String name, AssetManager assets, String path) {
        JSModule module = mModules.get(name);
        if (module == null) {
            Context context = enterContext();
            try {
                Reader reader = new InputStreamReader(assets.open(path), "UTF-8");
                try {
                    Scriptable scope = context.newObject(mStandardObjects);
                    scope.setPrototype(mStandardObjects);
                    scope.setParentScope(null);
                    context.evaluateReader(scope, reader, path, 1, null);
                    module = new JSModule(scope);
                    mModules.put(name, module);
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException(path, e);
            } finally {
                Context.exit();
            }
        }
        return module;
    }

    public JSModule getModule(String name) {
        return mModules.get(name);
    }
}
