package com.sylelin.httpget;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

/** A class to perform an HTTP get operation, authenticating if necessary.
  */
public class HttpGet
{
    private String proxyAuthorization = null;
		/**
		 * Keys are "host:realm", matching the lookup in doGet.
		 */
		private Hashtable credentials = new Hashtable();
		private Hashtable requestHeaders = new Hashtable();
		
		/** Remove credentials for the given host and realm
		  */
		public void removeCredentials(String host, String realm)
		{
			credentials.remove(host+":"+realm);
		}
		
		/** Add credentials for the given host and realm
		  */
		public void addCredentials(String host, String realm, String username, String password)
		{
			credentials.put(host+":"+realm, Base64Encoder.encode(username+":"+password));
		}
		
		/** Set up the HTTP Proxy to use
		  */
		public void setProxy(String host, int port)
		{
			// These are JVM-wide system properties, so every later connection in the process uses
			// this proxy.
			System.getProperties().put("http.proxyHost", host);
			System.getProperties().put("http.proxyPort", String.valueOf(port));
		}
		
		/** Add an HTTP request header
		 */
		public void addHeader(String header, String headerValue)
		{
			requestHeaders.put(header, headerValue);
		}
		
		/** Remove all the request headers
		 */
		public void clearHeaders()
		{
			requestHeaders.clear();
		}
		
		/** Set the proxy server authorization credentials
		  */
		public void setProxyCredentials(String username, String password)
		{
      proxyAuthorization = Base64Encoder.encode(username+":"+password);
		}
		
		/** Perform the HTTP get and return the connection
		  */
		public URLConnection doGet(URL url) throws IOException
		{
						
						// At most two requests are made: one plain, then one retry on a Basic
						// challenge if credentials are stored for that host and realm. Otherwise
						// the last connection is returned as is, possibly unauthorized.
						int authAttempts = 1;
						String authorization = null;
						while (true)
						{
					    URLConnection http = url.openConnection();

					    if (proxyAuthorization != null)
					        http.setRequestProperty ("Proxy-Authorization", "Basic "+proxyAuthorization);

					    if (authorization != null)
					        http.setRequestProperty ("Authorization", "Basic "+authorization);
					
							// Add any User Defined Headers
							Enumeration headerNames = requestHeaders.keys();
							// User headers go on after the auth headers, so a same-named one
							// replaces them. Hashtable order is unspecified.
							String headerName = null;
							while (headerNames.hasMoreElements())
							{
								headerName = (String)headerNames.nextElement();
								http.setRequestProperty(headerName, (String)requestHeaders.get(headerName));
							}
							
							// connect to the server
							http.connect();
							
							// see if we get a WWW-Authenticate response
							String authHeader = http.getHeaderField("WWW-Authenticate");
							if (authHeader == null)
							return http; // no authentication, just return the connection
							
					
							// check if it's one we can use
							String authType = authHeader.split(" ")[0].toLowerCase();
							if (!authType.equals("basic"))
								return http; // not basic authentication
							
							// if we have attempted to authenticate already, no point going any more
							if (authAttempts == 0)
								return http;
							
							// The realm is the text between the first two quotes: realm="Sales"
							// gives Sales. Without quotes it is empty, so the key becomes "host:".
							String realmHeader = authHeader.substring(authHeader.indexOf('"')+1);
							String realm = realmHeader.substring(0,Math.max(0,realmHeader.indexOf('"')));
							
              authorization = (String)credentials.get(url.getHost()+":"+realm);
              
							// Both branches zero authAttempts, so a second challenge ends at the
							// check above.
							if (authorization == null || authAttempts==0)
							{
								authAttempts = 0;
								authorization = (String)credentials.get(url.getHost()+":"+realm);
								if (authorization == null)
									return http; // unauthorized
							}
							else
								authAttempts = 0;
							((HttpURLConnection)http).disconnect(); // done with this answer before asking again
        }
    }
			
		private static final String USAGE = 
		"Usage: HttpGet URL [options] \n"+
		"     options:  -n <Proxy IP address or host name>\n"+
		"               -o <Proxy Port>\n"+
		"               -u <Proxy User>\n"+
		"               -p <Proxy Password>\n";
		
		private static Hashtable options = new Hashtable();
		
		/**
		 * Values attach to the flag, as -o8080. A bare "-n" is ignored, and a repeated option
		 * keeps its last value.
		 */
		private static void parseOptions(String[] args)
		{		
			for (int i=0; i<args.length; i++)
			{
				String s = args[i];
				if (s.startsWith("-") && s.length() > 2)
					options.put(String.valueOf(s.charAt(1)), s.substring(2));
			}
		}
		
		private static String getOption(String name)
		{
			String result = (String)options.get(name);
			return (result==null)?"":result;
		}
		
    public static void main(String[] args)  throws IOException
    {
			if (args.length == 0)
			{
				System.out.println(USAGE);
				System.exit(0);
			}
			
			try
			{
				HttpGet getter = new HttpGet();
				parseOptions(args);
				
				if (options.containsKey("n"))
				{
					// Stays 80 when -o is absent or not a number.
					int port = 80;
					try
					{
						port = Integer.valueOf(getOption("o")).intValue();
					}
					catch (Exception ignore) {}
					System.out.println("Using proxy: "+getOption("n")+":"+port);
		      getter.setProxy(getOption("n"), port);
				}
				if (options.containsKey("u"))
				{
					System.out.println("Proxy User Name: "+getOption("u"));
			    getter.setProxyCredentials(getOption("u"), getOption("p"));
				}
				String s = args[0];
				if (!s.regionMatches(true, 0, "http://", 0, 7) && !s.regionMatches(true, 0, "https://", 0, 8))
				{
					s = "http://"+s;
				}
		        System.out.println("Content from ["+s+"]:");
				Reader r = new InputStreamReader(getter.doGet(new URL(s)).getInputStream());
				int chr = -1;
				while ((chr = r.read()) != -1)
					System.out.print((char)chr);
				System.out.println();
				System.exit(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    }
}
