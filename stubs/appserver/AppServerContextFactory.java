// Stand-in for the application server's JNDI initial-context factory (the EJB container that
// hosts the business facade, named by ContextDriver in ming.properties). Its context runs in
// this JVM and serves the names bound below; any other operation is refused.
package appserver;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class AppServerContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) {
		HashMap bound = new HashMap();
		bound.put("com.sylelin.framework.control.ejb.BusinessFacade", new BusinessFacade());
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(bound, args);
					}
					switch (method.getName()) {
					case "lookup":
						Object bean = bound.get(String.valueOf(args[0]));
						if (bean == null) {
							throw new NameNotFoundException(args[0] + " is not bound");
						}
						return bean;
					case "getEnvironment":
						return environment;
					case "close":
						return null;
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
