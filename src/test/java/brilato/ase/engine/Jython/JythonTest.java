package brilato.ase.engine.Jython;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import javax.script.ScriptException;

import org.junit.jupiter.api.Test;
import org.python.jsr223.PyScriptEngine;
import org.python.jsr223.PyScriptEngineFactory;
import org.python.util.PythonInterpreter;

/**
 * The engine on its own, from the class path.
 */
public class JythonTest {

	/**
	 * The engine evaluates Python, fails on a bad script, and holds no script engine once ended.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void evaluatesAndEnds() throws Exception {
		// On the class path, Jython's Lib/ is the one unpacked beside the classes.
		Properties home = new Properties();
		home.put("python.home", "target/classes"); //$NON-NLS-1$ //$NON-NLS-2$
		PythonInterpreter.initialize(System.getProperties(), home, null);
		Jython jython = new Jython((PyScriptEngine)new PyScriptEngineFactory().getScriptEngine());

		assertEquals(42, jython.eval("6 * 7")); //$NON-NLS-1$
		assertThrows(ScriptException.class, () -> jython.eval("x = (")); //$NON-NLS-1$
		jython.end();
		assertNull(jython.getEngine());
	}
}
