package brilato.ase.engine.Jython;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import brilato.ase.engine.IEngine;
import brilato.ase.engine.Jython.provider.IJythonEngineProvider;
import brilato.ase.service.ASEService;
import brilato.ase.service.IASEService;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as a bundle in Equinox, started by the stand-in host.
 */
public class JythonBundleTest {
	private static ASEService host = new ASEService();

	/**
	 * Start the host.
	 * 
	 * @throws Exception on failure
	 */
	@BeforeAll
	public static void start() throws Exception {
		host.start();
	}

	/**
	 * Call a public method of a plug-in object.
	 */
	private static Object call(Object target, String method) throws Exception {
		return target.getClass().getMethod(method).invoke(target);
	}

	/**
	 * The addon registers the provider's engine, which the provider keeps in the root context; the
	 * context function leaves that provider in the application context.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void registersEngine() throws Exception {
		IEngine engine = host.engine.get(2, TimeUnit.MINUTES);

		assertEquals(Jython.ID, engine.getName());
		assertEquals(42, engine.eval("6 * 7")); //$NON-NLS-1$
		assertSame(engine, host.rootContext.get(IJythonEngineProvider.JYTHON));
		assertSame(engine, call(host.appContext.get(ASEService.PROVIDER), "getEngine")); //$NON-NLS-1$
	}

	/**
	 * With a provider that has no engine, the addon adds nothing to the service.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void addsNothingWithoutEngine() throws Exception {
		ASEService service = new ASEService();
		Class<?> provider = host.bundle.loadClass(ASEService.PROVIDER);
		service.appContext.set(ASEService.PROVIDER, Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[] {provider}, (proxy, method, args) -> null));
		service.appContext.set(IASEService.class, service);

		ContextInjectionFactory.make(host.bundle.loadClass(ASEService.PLUGIN + "addon.JythonEngineAddon"), service.appContext); //$NON-NLS-1$
		Object jobs = host.bundle.loadClass("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager").invoke(null); //$NON-NLS-1$ //$NON-NLS-2$
		jobs.getClass().getMethod("join", Object.class, host.bundle.loadClass("org.eclipse.core.runtime.IProgressMonitor")).invoke(jobs, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(service.engine.isDone());
	}

	/**
	 * Ending the provider ends the engine it made.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void endEndsEngine() throws Exception {
		Object provider = ContextInjectionFactory.make(host.bundle.loadClass(ASEService.PLUGIN + "provider.internal.JythonEngineDefaultProvider"), EclipseContextFactory.create()); //$NON-NLS-1$
		IEngine engine = (IEngine)call(provider, "getEngine"); //$NON-NLS-1$

		call(provider, "end"); //$NON-NLS-1$
		assertNull(engine.getEngine());
	}
}
