/*
 * Builds the Jython engine once, in a background job started right after injection, and stores it,
 * or null, under the key "Jython" in the root Eclipse context. getEngine waits for that job and
 * then reads the root context, so callers get null when the Jython bundle's folder cannot be
 * resolved or the factory fails. initialize must run first because it sets topContext and job,
 * which the other methods use.
 */
package brilato.ase.engine.Jython.provider.internal;

import brilato.ase.engine.IEngine;
import brilato.ase.engine.Jython.Jython;
import brilato.ase.engine.Jython.provider.IJythonEngineProvider;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.script.ScriptEngine;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.python.jsr223.PyScriptEngine;
import org.python.jsr223.PyScriptEngineFactory;
import org.python.util.PythonInterpreter;

public class JythonEngineDefaultProvider implements IJythonEngineProvider {
	private static final String PYTHON_HOME = "python.home"; //$NON-NLS-1$

	@Inject
	private IEclipseContext context;
	
	private IEclipseContext topContext;
	private Jython engine;
	private Job job;
		
	
	@PostConstruct
	private void initialize() {
		getTopContext();
		createEngineJob(Jython.ID);
	}
	
	/**
	 * Get top application context
	 */
	private void getTopContext() {
		IEclipseContext ctx = context;
		
		// Walks parent links until getParent returns null, so topContext ends on the root context
		// that holds the engine.
		do {
			topContext = ctx;
			ctx = topContext.getParent();
		} while(ctx != null);
	}

	/**
	 * Get {@link Jython} engine
	 * 
	 * @return Jython engine or <code>null</code> if Jython is not installed.
	 */
	@Override
	public IEngine getEngine() {
		try {
			// Blocks until the creation job finishes; an interrupt is ignored, so the lookup can
			// then run before the engine is stored.
			job.join();
		} catch (InterruptedException e) {}
			
		return (IEngine)topContext.get(IJythonEngineProvider.JYTHON);
	}
	
	/**
	 * Create Job for creating Jython engine
	 * 
	 * @param scriptName job name and context key of the engine
	 */
	private void createEngineJob(String scriptName) {
		job = new Job(scriptName) {					
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						createEngine();
						
						return topContext.get(scriptName) != null ? Status.OK_STATUS : Status.CANCEL_STATUS;
					}
				};
		
		job.schedule();
	}

	/**
	 * Create {@link Jython} engine
	 */
	private void createEngine() {
		ScriptEngine jythonEngine = null;
		String pythonHome = getPythonHome();		
		
		if(pythonHome != null) {
			Properties postProperties = new Properties();
			postProperties.put(PYTHON_HOME, pythonHome);
			
			// Passing python.home as a post-property applies it over the system properties when
			// the interpreter starts.
			PythonInterpreter.initialize(System.getProperties(), postProperties, null);
			
			PyScriptEngineFactory factory = new PyScriptEngineFactory();
			
			try {
				jythonEngine = factory.getScriptEngine();
			} catch (Exception e) { }		
		}
		
		engine = jythonEngine != null ? new Jython((PyScriptEngine)jythonEngine) :
									   null;
		topContext.set(JYTHON, engine);
	}	

	/**
	 * Get Python home path
	 * 
	 * @return Python home path or <code>null</code>
	 */
	private static String getPythonHome() {
		String result = null;
		
		try {
			Bundle bundle = FrameworkUtil.getBundle(PythonInterpreter.class);
		    URL url = FileLocator.find(bundle, new Path("."), null); //$NON-NLS-1$
		    
		    // toFileURL resolves the bundle root to a local file path; on IOException the result
		    // stays null and createEngine skips building an engine.
		    result = FileLocator.toFileURL(url).getFile();
		} catch (IOException ioException) {}

	    return result;
	}
	
	public void end() {
		// Does nothing when creation produced no engine.
		if(engine != null) {
			engine.end();
		}
	}
}
