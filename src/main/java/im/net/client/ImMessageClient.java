/*
 * Concrete message client built only by the manager; it shares the manager's config and forwards
 * connect and disconnect events to the handler when one is set. isLogin is true from LOGINED on.
 */
package im.net.client;

public class ImMessageClient extends ImAbstractMessageClient
{
	ImMessageClient( ImClientManager manager
			,ImMessageClientHandler handler
			,String host,int port)
	{
		super(manager.getConfig(),host,port);
		
		this.handler = handler;
		this.manager = manager;
	}

	@Override
	protected void handleConnect()
	{
		if(handler!=null)
		{
			handler.handleConnect(this);
		}
	}

	@Override
	protected void handleDisconnect(int reason)
	{
		if(handler!=null)
		{
			handler.handleDisconnect(this,reason);
		}
	}

	@Override
	public void canncel()
	{
		super.canncel();
	}

	public boolean isLogin()
	{
		return status.get()>=ImClientConfig.STATUS_LOGINED;
	}
}
