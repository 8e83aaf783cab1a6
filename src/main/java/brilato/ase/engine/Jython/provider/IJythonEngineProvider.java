package brilato.ase.engine.Jython.provider;

import brilato.ase.engine.IEngine;

public interface IJythonEngineProvider {
	
	/**
	 * Context key under which the default provider stores the engine. It has the same value as
	 * Jython.ID.
	 */
	public static final String JYTHON = "Jython"; //$NON-NLS-1$
	
	/**
	 * Create and return Jython engine.
	 * <p>
	 *  In some circumstances this call may block.
	 *  
	 * @return Jython engine or <code>null</code> if Jython is not installed.
	 */
	public IEngine getEngine();
}
