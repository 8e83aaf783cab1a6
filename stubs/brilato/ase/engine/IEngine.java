/*
 * Stand-in for the host application's engine type, which can't be had: only the members that this
 * plug-in calls.
 */
package brilato.ase.engine;

import javax.script.ScriptException;

/**
 * Scripting engine that the host's scripting service runs scripts through.
 */
public interface IEngine {

	/**
	 * @return engine name
	 */
	public String getName();

	/**
	 * @return underlying script engine
	 */
	public Object getEngine();

	/**
	 * Evaluate a script.
	 * 
	 * @param script script source
	 * @return script value
	 * @throws ScriptException if the script fails
	 */
	public Object eval(String script) throws ScriptException;

	/**
	 * Release the engine.
	 */
	public void end();
}
