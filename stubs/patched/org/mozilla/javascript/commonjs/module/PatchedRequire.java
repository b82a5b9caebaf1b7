// A stand-in for the patched CommonJS require of the app's Rhino build, which no registry serves:
// Rhino 1.7.12's Require, plus a way to drop the modules every require has loaded, so later
// require calls run the modules' (new) source again.
package patched.org.mozilla.javascript.commonjs.module;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.Require;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PatchedRequire extends Require {
    private static final long serialVersionUID = 1L;

    /** Every live instance, so that {@link #invalidateCachedModules()} reaches them all. */
    private static final List<WeakReference<PatchedRequire>> INSTANCES = new ArrayList<>();
    private static final Field EXPORTED_MODULES = findExportedModulesField();

    public PatchedRequire(Context cx, Scriptable nativeScope, ModuleScriptProvider moduleScriptProvider,
                          Script preExec, Script postExec, boolean sandboxed) {
        super(cx, nativeScope, moduleScriptProvider, preExec, postExec, sandboxed);
        synchronized (INSTANCES) {
            INSTANCES.add(new WeakReference<>(this));
        }
    }

    /**
     * Forgets the exported interfaces of the modules loaded by every require, so the next
     * {@code require(id)} executes the module script again instead of returning the old exports.
     */
    public static void invalidateCachedModules() {
        synchronized (INSTANCES) {
            for (Iterator<WeakReference<PatchedRequire>> it = INSTANCES.iterator(); it.hasNext(); ) {
                PatchedRequire require = it.next().get();
                if (require == null) {
                    it.remove();
                } else {
                    require.clearExportedModules();
                }
            }
        }
    }

    private void clearExportedModules() {
        if (EXPORTED_MODULES == null) {
            return;
        }
        try {
            Map<?, ?> modules = (Map<?, ?>) EXPORTED_MODULES.get(this);
            if (modules != null) {
                synchronized (modules) {
                    modules.clear();
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unable to clear the loaded modules", e);
        }
    }

    private static Field findExportedModulesField() {
        for (Field field : Require.class.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())
                    && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
