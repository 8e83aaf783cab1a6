/*
 * Stand-in for the host application, which can't be had: it starts Equinox with this plug-in as a
 * bundle, gives the e4 context what the host would, makes the addon, and runs the Python files named
 * on the command line through the engine that gets registered.
 */
package brilato.ase.service;

import brilato.ase.engine.IEngine;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.script.ScriptException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Scripting service of the stand-in host: it keeps the engine it is given.
 */
public class ASEService implements IASEService {

	/**
	 * Package of the plug-in's classes, loaded through its bundle only
	 */
	public static final String PLUGIN = "brilato.ase.engine.Jython."; //$NON-NLS-1$

	/**
	 * Context key of the plug-in's engine provider
	 */
	public static final String PROVIDER = PLUGIN + "provider.IJythonEngineProvider"; //$NON-NLS-1$

	/**
	 * What the system bundle exports from the class path
	 */
	private static final String EXPORTS = "brilato.ase.engine,brilato.ase.service,javax.annotation,javax.inject," //$NON-NLS-1$
			+ "org.eclipse.e4.core.contexts,org.eclipse.e4.ui.model.application"; //$NON-NLS-1$

	/**
	 * Engine added to the service
	 */
	public final CompletableFuture<IEngine> engine = new CompletableFuture<>();

	/**
	 * Root context
	 */
	public final IEclipseContext rootContext = EclipseContextFactory.create();

	/**
	 * Application context, a child of the root context
	 */
	public final IEclipseContext appContext = rootContext.createChild();

	/**
	 * Running framework
	 */
	public Framework framework;

	/**
	 * The plug-in's bundle
	 */
	public Bundle bundle;

	@Override
	public void addEngine(IEngine engine) {
		this.engine.complete(engine);
	}

	/**
	 * Start Equinox and the plug-in, fill the application context and make the addon.
	 * 
	 * @throws Exception if they can't start
	 */
	public void start() throws Exception {
		Path classes = Path.of(location(ASEService.class).toURI());
		framework = new EquinoxFactory().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, classes.resolveSibling("osgi").toString(), //$NON-NLS-1$
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, EXPORTS));
		framework.start();

		// equinox.common and core.jobs from their jars, then the plug-in, whose bundle is target/classes.
		for(Class<?> type : new Class<?>[] {FileLocator.class, Job.class, ASEService.class}) {
			bundle = framework.getBundleContext().installBundle("reference:" + location(type)); //$NON-NLS-1$
			bundle.start();
		}

		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		application.setContext(appContext);
		appContext.set(MApplication.class, application);
		appContext.set(IASEService.class, this);
		// What e4's service registry does for the plug-in's registered context function.
		appContext.set(PROVIDER,
				bundle.loadClass(PLUGIN + "provider.internal.JythonEngineProviderContextFunction").getConstructor().newInstance()); //$NON-NLS-1$
		ContextInjectionFactory.make(bundle.loadClass(PLUGIN + "addon.JythonEngineAddon"), appContext); //$NON-NLS-1$
	}

	/**
	 * @param type class
	 * @return jar or directory it is loaded from
	 */
	private static URL location(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}

	/**
	 * Start the host and run each Python file named through the registered engine.
	 * 
	 * @param args Python files
	 * @throws Exception if it can't start
	 */
	public static void main(String[] args) throws Exception {
		ASEService service = new ASEService();
		service.start();

		try {
			IEngine engine = service.engine.get(2, TimeUnit.MINUTES);

			for(String file : args) {
				try {
					System.out.println(engine.eval(Files.readString(Path.of(file))));
				} catch(ScriptException e) {
					System.out.println(e.getMessage());
				}
			}
		} catch(TimeoutException e) {
			System.out.println("No Jython engine was registered"); //$NON-NLS-1$
		}

		service.framework.stop();
		service.framework.waitForStop(0);
	}
}
