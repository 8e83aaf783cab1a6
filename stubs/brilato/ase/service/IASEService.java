/*
 * Stand-in for the host application's scripting service type, which can't be had: only the
 * members that this plug-in calls.
 */
package brilato.ase.service;

import brilato.ase.engine.IEngine;

/**
 * Scripting service of the host application.
 */
public interface IASEService {

	/**
	 * Add an engine to the service.
	 * 
	 * @param engine engine
	 */
	public void addEngine(IEngine engine);
}
