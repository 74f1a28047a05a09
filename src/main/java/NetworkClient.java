/*
 * Runs one worker thread that sends game requests over HTTP one at a time and passes each answer
 * to a static Network handler. enqueueRequest hands the first request to the waiting thread and
 * queues later ones in two parallel vectors. Each pass of run posts a frame of a short length
 * (payload plus one), the message id byte and the payload, then reads a short length and that many
 * bytes. The game loop calls checkRetryTimeout once per tick to count how long the current request
 * has waited. When the wait expires it can switch route and resend through a fresh singleton.
 * setHandler must be called before enqueueRequest, and getInstance before start.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkClient implements Runnable
{
	private Thread 			  	thread 			= null;
	private boolean			  	running			= true;
	private HttpConnection	  	connection 		= null;
	private DataInputStream   	inputStream 	= null;
	private DataOutputStream  	outputStream 	= null;	
	private static Network		handler 		= null;
	
	/**
	 * Static so that the resend after a route switch, made on a new instance, still knows the id
	 * the old one was sending.
	 */
	private static byte			currentMessageId= 0;
	private byte[]				currentMessage	= null;
	
	/**
	 * Counts the current request plus queued ones. Zero means the worker is idle and the next
	 * request is handed to it directly.
	 */
	private int					queuedCount 	= 0;
	/**
	 * 1 while a request awaits its answer. It is read by the tick thread in checkRetryTimeout
	 * while the worker writes it.
	 */
	private volatile byte 		waitState 		= 0;
	/**
	 * Number of checkRetryTimeout ticks before a wait expires. setRetryEnabled puts it back to
	 * 1200.
	 */
	private static int			retryTimeout 	= 1200;
	private int					waitedTicks 	= 0;
	
	private boolean				retryEnabled 	= true;
	
	/**
	 * Ids are stored as decimal strings at the same index as their payload in pendingData, oldest
	 * first.
	 */
	private Vector				pendingIds 		= new Vector();
	private Vector				pendingData 	= new Vector();
	
	private static NetworkClient instance = null;
	
	private boolean hasError 		= false;
	public boolean connectionLost 	= false;
	private boolean crashed			= false;
	
	/**
	 * The first IOException on this instance forces an immediate timeout, and any later one marks
	 * the connection lost.
	 */
	private byte				retryCount 		= 0;
	
	private NetworkClient()
	{
		// The thread is created here but only runs once start is called.
		this.thread = new Thread(this);
	}
	
	public static void setHandler(Network handler)
	{
		NetworkClient.handler = handler;
	}
	
	public static final NetworkClient getInstance()
	{
		if (NetworkClient.instance == null)
		{
			NetworkClient.instance = new NetworkClient();
		}
		
		return NetworkClient.instance;
	}
	
	public final void start()
	{
		this.running = true;
		this.thread.start();
	}
	
	public final void shutdown()
	{
		// Clearing running and waking a waiting worker lets it close its connection and leave its
		// loop.
		this.running = false;
		
		synchronized (this)
		{
			this.notify();
		}
		
		// The static fields are cleared, so the next getInstance builds a fresh client, and a
		// response arriving meanwhile is not passed to any handler.
		NetworkClient.instance	= null;
		NetworkClient.handler	= null;
		
		this.thread = null;
		
		NetworkClient.currentMessageId = 0;
	}
	
	private void waitForWork()
	{
		// run already holds this monitor when it calls here, which Java's reentrant monitors
		// allow. An interrupt simply ends the wait.
		synchronized (this)
		{
			try
			{
				this.wait();
			}
			catch (InterruptedException ex)
			{
			}
		}
	}
	
	/**
	 * connectType 0 picks a host from serverList and adds the X-Online-Host header. Any other
	 * value connects to serverAddress directly.
	 */
	public final boolean openServerConnection()
	{
		boolean ret = false;
		
		if (GameData.connectType == 0)
		{
			// Both routes always ask for POST (type 1).
			ret = this.openConnection(GameData.protocolPrefix + GameData.serverList[GameData.proxyIndex] + GameData.servletPath, (byte) 1, GameData.connectType == 0, GameData.serverAddress);
		}
		else
		{
			ret = this.openConnection(GameData.protocolPrefix + GameData.serverAddress + GameData.servletPath, (byte) 1, GameData.connectType == 0, GameData.serverAddress);
		}
		
		return ret;
	}
	
	/**
	 * Any open connection is closed first. Type 0 sets GET, 1 sets POST, and other values keep the
	 * default method. An IOException leaves connection null and returns false.
	 */
	public final boolean openConnection(String url, byte type, boolean viaProxy, String urlHost)
	{
		try
		{
			if (this.connection != null)
			{
				this.closeConnection();
			}
			
			this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			
			if (viaProxy)
			{
				this.connection.setRequestProperty("X-Online-Host", urlHost);
				this.connection.setRequestProperty("Accept", "*/*");
			}
			
			if (type == 0)
			{
				this.connection.setRequestMethod("GET");
			}
			else if (type == 1)
			{
				this.connection.setRequestMethod("POST");
			}
		}
		catch (IOException ex)
		{
			this.connection = null;
			
			return false;
		}
		
		return true;
	}
	
	public final String getRedirectLocation()
	{
		if (this.connection == null)
		{
			return null;
		}
		
		try
		{
			// Reading the response code makes the connection send its request. Only a 302 yields a
			// location, looking up the header in lower case first, then capitalised.
			int code = this.connection.getResponseCode();
			
			if (code == 302)
			{
				String redirUrl = this.connection.getHeaderField("location");
				
				if (redirUrl == null)
				{
					redirUrl = this.connection.getHeaderField("Location");
				}
				
				return redirUrl;
			}
			else
			{
				return null;
			}
		}
		catch (IOException ex)
		{
			return null;
		}
	}
	
	public final void setRetryEnabled(boolean retry)
	{
		// Also restarts the tick count, so a wait that had already counted up starts over.
		this.waitedTicks	= 0;
		retryTimeout 		= 1200;
		
		this.retryEnabled 	= retry;
	}
	
	/**
	 * True after a failed or unanswered request, until checkRetryTimeout reports it.
	 */
	public final boolean hasError()
	{
		return this.hasError;
	}
	
	public final boolean isConnectionLost()
	{
		return this.connectionLost ? true : false;
	}
	
	public final boolean takeCrashed()
	{
		// Read-and-clear, so each crash recorded by run is reported once.
		if (crashed)
		{
			crashed = false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Called once per tick. Returns true when the request should be treated as failed: either an
	 * error was reported, or the wait expired with retry off. When the wait expires with retry on,
	 * it flips connectType to switch route, builds a fresh instance, resends the current message
	 * once, and turns further retries off.
	 */
	public final boolean checkRetryTimeout()
	{
		if (this.hasError)
		{		
			// The error is consumed here, so only one tick sees it.
			this.hasError = false;
			return true;
		}
		
		if (this.waitState == 1)
		{			
			// With retryTimeout 1200, calls one to 1200 after beginWait raise waitedTicks from 0
			// to 1200, and call 1201 finds the wait expired. run's first IOException sets
			// waitedTicks to retryTimeout, so the very next tick expires.
			if (this.waitedTicks < retryTimeout)
			{
				this.waitedTicks++;
				return false;
			}
			
			if (this.retryEnabled)
			{
				// Toggles 0 and 1. Any other value becomes 0.
				GameData.connectType = (byte) (GameData.connectType == 0 ? 1 : 0);
				
				NetworkState.reset();
				// This instance's worker leaves its loop, whether it waits or ends a pass.
				this.running = false;
				this.thread.interrupt();
				NetworkClient.instance = null;
				// Turned off before the resend, so that a failure reported at once is not undone.
				NetworkClient.getInstance().setRetryEnabled(false);
				NetworkClient.getInstance().start();
				// enqueueRequest asks the handler for the payload again instead of reusing the old
				// currentMessage.
				NetworkClient.instance.enqueueRequest(NetworkClient.currentMessageId);
				return false;
			}
			
			// waitedTicks stays at retryTimeout, so every later tick keeps returning true until
			// endWait or beginWait.
			return true;
		}
		
		return false;
	}
	
	public final void beginWait()
	{
		this.waitState		= (byte) 1;
		this.waitedTicks 	= 0;
	}
	
	public final void endWait()
	{
		this.waitState = (byte) 0;
	}
	
	/**
	 * Only the first request is handed to the thread directly; later ones wait in the queues. The
	 * payload is taken from the handler at enqueue time. It holds the worker's monitor, so it
	 * waits until a pass that is under way reaches wait() or ends.
	 */
	public final synchronized void enqueueRequest(byte messageId)
	{
		// If the worker has not started yet, run sees queuedCount 1 and skips its first wait, so
		// an early notify is not lost.
		if (this.queuedCount == 0)
		{
			this.queuedCount++;
			NetworkClient.currentMessageId 	= messageId;
			this.currentMessage						= NetworkClient.handler.getRequestData();
			
			synchronized (this)
			{
				this.notify();
			}
		}
		else
		{
			this.queuedCount++;
			
			// Integer.toString keeps the sign. For example, id -5 becomes "-5" and run parses it
			// back to -5.
			this.pendingIds.addElement(Integer.toString(messageId));
			this.pendingData.addElement(NetworkClient.handler.getRequestData());
		}
	}
	
	/**
	 * Sends one frame on the current connection, closing any earlier output stream first and this
	 * one afterwards. A 10-byte payload is written as length 11, the id byte and the 10 bytes.
	 */
	public final boolean writeRequest(byte messageId, byte[] data)
	{
		boolean ret = false;
		
		try
		{
			if (this.outputStream != null)
			{
				this.outputStream.close();
				this.outputStream = null;
			}
			
			this.outputStream = this.connection.openDataOutputStream();
			this.outputStream.writeShort((short) (data.length + 1));
			this.outputStream.writeByte(messageId);
			this.outputStream.write(data);
			this.outputStream.flush();
			
			ret = true;
		}
		catch (IOException ex)
		{	
			ret = false;
		}
		finally
		{
			try
			{
				if (this.outputStream != null)
				{
					this.outputStream.close();
					this.outputStream = null;
				}
			}
			catch (IOException ex)
			{
			}
		}
		
		return ret;
	}
	
	public final byte[] readResponse()
	{
		byte[] data 	= null;
		short dataLen 	= 0;
		
		try
		{
			if (this.inputStream != null)
			{
				this.inputStream.close();
				this.inputStream = null;
			}
			
			this.inputStream = this.connection.openDataInputStream();
			
			// Zero bytes available is treated like a failed read. Both set hasError and
			// connectionLost and return null.
			if (this.inputStream.available() > 0)
			{
				data = new byte[(dataLen = this.inputStream.readShort())];
				this.inputStream.readFully(data, 0, dataLen);
			}
			else
			{
				this.hasError = true;
				this.connectionLost = true;
			}
		}
		catch (IOException ex)
		{
			this.hasError = true;
			this.connectionLost = true;
		}
		finally
		{
			try
			{
				if (this.inputStream != null)
				{
					this.inputStream.close();
					this.inputStream = null;
				}
			}
			catch (IOException ex)
			{
			}
		}
		
		return data;
	}
	
	/**
	 * Closes the input and output streams before the connection and skips any that are already
	 * null.
	 */
	public final void closeConnection()
	{
		try
		{
			if (this.inputStream != null)
			{
				this.inputStream.close();
				this.inputStream = null;
			}
			
			if (this.outputStream != null)
			{
				this.outputStream.close();
				this.outputStream = null;
			}
			
			if (this.connection == null)
			{
				return;
			}
			
			this.connection.close();
			this.connection = null;
		}
		catch (IOException ex)
		{
		}
	}
	
	public final void run()
	{
		// Checked under the monitor, so a request queued before start is picked up without
		// waiting.
		synchronized (this)
		{
			if (this.queuedCount == 0)
			{
				this.waitForWork();
			}
		}
	
		while (this.running)
		{
			try
			{
				// The whole pass holds the monitor, so enqueueRequest blocks until the worker
				// reaches wait() or finishes the pass.
				synchronized (this)
				{
					// Each pass restarts the tick count for checkRetryTimeout.
					this.beginWait();
					
					byte[] message = this.currentMessage;

					// Open connection
					if (this.openServerConnection())
					{
						try
						{
							// Write request
							this.outputStream = this.connection.openDataOutputStream();
							this.outputStream.writeShort((short) (message.length + 1));
							this.outputStream.writeByte(currentMessageId);
							this.outputStream.write(message);
							this.outputStream.flush();
						
							// Read response
							this.inputStream = this.connection.openDataInputStream();

							short dataLen = 0;

							// The length is a signed short. A negative value throws
							// NegativeArraySizeException, which the outer catch records as a
							// crash.
							byte[] data = new byte[(dataLen = this.inputStream.readShort())];
							this.inputStream.readFully(data, 0, dataLen);
							
							if (NetworkClient.handler != null)
							{
								NetworkClient.handler.onResponse(data);
							}
							
							// The wait ends only after the handler has processed the response.
							this.endWait();

							// Cleared after the first successful response.
							if (GameData.loggedIn)
							{
								GameData.loggedIn = false;
							}
						}
						catch (IOException ex)
						{
							if (this.retryCount == 0)
							{
								this.waitedTicks = retryTimeout;	// Directly wait for retry...
								this.retryCount++;
								this.closeConnection();
							}
							else
							{
								this.hasError 		= true;
								this.connectionLost = true;						
							}
							
							ex.printStackTrace();
						}
					}

					// Counts the finished request, so the count never drops below zero.
					if (this.queuedCount > 0) this.queuedCount--;
					
					if (this.pendingIds.size() == 0)
					{
						this.waitForWork();
					}
					else
					{
						if (!this.hasError)
						{
							// Without an error, the oldest queued request becomes the current one
							// and the loop runs again without waiting.
							NetworkClient.currentMessageId 	= (byte) Integer.parseInt((String) this.pendingIds.elementAt(0));
							this.currentMessage 					= (byte[]) this.pendingData.elementAt(0);

							this.pendingIds.removeElementAt(0);
							this.pendingData.removeElementAt(0);
						}
						else
						{
							// After an error all queued requests are dropped and queuedCount goes
							// to 0, so the next enqueueRequest wakes the worker directly.
							NetworkClient.currentMessageId 	= 0;
							this.currentMessage					= null;
						
							this.pendingIds.removeAllElements();
							this.pendingData.removeAllElements();
							this.queuedCount = 0;
							
							if (this.running) this.waitForWork();
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Any other exception marks both error and crash, and takeCrashed and hasError
				// report them.
				this.hasError 	= true;
				this.crashed 	= true;
				ex.printStackTrace();
			}
			finally
			{
				// The connection is closed after every pass, including after a wait returns.
				this.closeConnection();
			}
		}
	}
	
}
