/*
 * Adapts a JSR 223 PyScriptEngine to the IEngine interface under the fixed name "Jython": eval
 * forwards each script to the wrapped engine, and end clears the reference, so eval must not be
 * called after end.
 */
package brilato.ase.engine.Jython;

import brilato.ase.engine.IEngine;

import javax.script.ScriptException;

import org.python.jsr223.PyScriptEngine;

public class Jython implements IEngine {

	public final static String ID = "Jython"; //$NON-NLS-1$
	
	private String name = ID;
	
	private PyScriptEngine engine;
		
	private Jython() {
		super();
		engine = null;
	}		
	
	public Jython(PyScriptEngine engine) {
		this();
		assert(engine != null);
		this.engine = engine;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public Object getEngine() {
		return engine;
	}
	
	@Override
	public Object eval(String script) throws ScriptException {
		return engine.eval(script);
	}		

	@Override
	public void end() {
		engine = null;
	}
}
