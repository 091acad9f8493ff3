/*
 * Unchecked exception for network failures, carrying a message, a cause, or both.
 */
package im.net.client;

public class ImNetException extends RuntimeException
{
	private static final long serialVersionUID = -2946266495682282677L;

	/**
	 * Constructor
	 */
	public ImNetException(String message)
	{
		super(message);
	}

	/**
	 * Constructor
	 */
	public ImNetException(Throwable e)
	{
		super(e);
	}
	
	/**
	 * Constructor
	 */
	public ImNetException(String message, Throwable cause)
	{
		super(message,cause);
	}
}
