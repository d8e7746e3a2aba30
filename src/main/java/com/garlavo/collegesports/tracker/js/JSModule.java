package com.garlavo.collegesports.tracker.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script module the engine ran: calls its top-level functions.
 */
public class JSModule {

    private final Scriptable mScope;

    JSModule(Scriptable scope) {
        mScope = scope;
    }

    /**
     * Calls the module's function and gives its result as text.
     */
    public String call(String function, Object... args) {
        Context context = JSEngine.enterContext();
        try {
            Function f = (Function) ScriptableObject.getProperty(mScope, function);
            return Context.toString(f.call(context, mScope, mScope, args));
        } finally {
            Context.exit();
        }
    }
}
