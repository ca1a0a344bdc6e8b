/*
 * Unchecked exception that carries a message and an optional cause, with describeCause building
 * text from that cause's message.
 */
package com.sylelin.assets.exception;

import java.io.Serializable;

public class WrappedException extends RuntimeException implements Serializable{
	/**
	 * Set only by the two-argument constructor, so it stays null after the message-only one.
	 */
	private Throwable cause;
	
	public WrappedException(String m)
		  {
			    super(m);
			  }

		  public WrappedException(String m, Throwable c)
		  {
		    super(m, c);
		    cause = c;
		  }

		  public String describeCause()
		  {
		    return (new StringBuilder("Received throwable with Message: ")).append(cause.getMessage()).toString();
		  }

}
