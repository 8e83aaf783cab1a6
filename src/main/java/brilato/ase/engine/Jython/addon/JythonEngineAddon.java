/*
 * Registers a Jython engine with the ASE service once injection completes, doing the work in a
 * background Eclipse job because fetching the engine from the provider can block until the engine
 * exists. The job reports OK when an engine was added and CANCEL when the provider returned null.
 */
package brilato.ase.engine.Jython.addon;

import brilato.ase.engine.IEngine;
import brilato.ase.engine.Jython.Jython;
import brilato.ase.engine.Jython.provider.IJythonEngineProvider;
import brilato.ase.service.IASEService;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class JythonEngineAddon {
	
	@Inject private IASEService aseService;
	
	@Inject
	private IJythonEngineProvider jythonEngineProvider;
	
	@PostConstruct
	private void addEngine() {
		addEngineJob(Jython.ID);
	}

	/**
	 * Create job for adding Jython engine
	 * 
	 * @param scriptName job name
	 */
	private void addEngineJob(String scriptName) {
		Job job = new Job(scriptName) {
					
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						IEngine engine = getEngine();
						
						if(engine != null) {
							aseService.addEngine(engine);
							return Status.OK_STATUS;												
						} else {
							return Status.CANCEL_STATUS;
						}
					}
				};
		
		// schedule returns at once, so addEngine finishes before the engine is registered.
		job.schedule();
	}

	/**
	 * Get engine
	 * 
	 * @return engine or <code>null</code>
	 */
	private IEngine getEngine() {
		return jythonEngineProvider.getEngine();
	}
}
