package com.sylelin.framework.util;

import com.sylelin.assets.config.ConfigReader;
import com.sylelin.assets.exception.WrappedException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up beans of the application server through JNDI, with the context factory and server
 * address from the settings.
 */
public final class ServiceLocator {

	/**
	 * Builds a new InitialContext on every call. The JNDI name is the prefix and bean name joined
	 * by a dot, e.g. "a" and "b" give "a.b".
	 */
	public static Object lookup(String jndiPrefix, String beanName) {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, ConfigReader.getContextDriver());
		env.put(Context.PROVIDER_URL, ConfigReader.buildServerUrl());
		try {
			return new InitialContext(env).lookup(jndiPrefix + "." + beanName);
		} catch (NamingException e) {
			// The checked NamingException becomes a WrappedException naming what was looked up.
			throw new WrappedException("ServiceLocator: lookup of " + jndiPrefix + "." + beanName + " failed: " + e, e);
		}
	}
}
