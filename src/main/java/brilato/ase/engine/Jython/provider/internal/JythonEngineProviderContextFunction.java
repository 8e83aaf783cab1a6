/*
 * Creates a provider by injection when the context key is first requested, registers it in the
 * application context so lookups there find this instance, and returns it to the requesting
 * context. Constructing it starts engine creation through the provider's PostConstruct method.
 */
package brilato.ase.engine.Jython.provider.internal;

import brilato.ase.engine.Jython.provider.IJythonEngineProvider;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

public class JythonEngineProviderContextFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
        IJythonEngineProvider jythonEngineProvider = ContextInjectionFactory.make(JythonEngineDefaultProvider.class, context);
        MApplication application = context.get(MApplication.class);
        IEclipseContext appContext = application.getContext();
        appContext.set(IJythonEngineProvider.class, jythonEngineProvider);
        
        return jythonEngineProvider;
	}
}
