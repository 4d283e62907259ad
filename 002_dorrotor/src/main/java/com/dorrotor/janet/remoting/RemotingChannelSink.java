package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext;
import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.ChannelSink;
import com.dorrotor.janet.channels.ChannelHeaderCodec;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.FormatterFactory;
import com.dorrotor.janet.formatters.RemoteMethodInfo;
import com.dorrotor.janet.serialization.TypeRegistry;
import com.dorrotor.util.logging.TraceLogger;

import java.io.InputStream;
import java.io.OutputStream;

public class RemotingChannelSink implements ChannelSink {
	
	Formatter formatter;

 /**
  * Creates and returns a new RemotingChannelSink.
 */
	public ChannelSink createSink() {
		return new RemotingChannelSink();
	}
 
 /*
 * processRequest will deserialize a message request from the stream,
 * process the message, then serialize the result.
 * @param stream a instance of InputStream.
 * @param context a instance of ChannelContext.
*/  
	public void processRequest(final InputStream stream, final ChannelContext context) throws 
	Exception {
		
		// Select an implementation of a Formatter. This is the one which will allow
		// serialization and desrialization.
		
		formatter = FormatterFactory.createFormatter(context.getAlias());
		
		RemoteMethodInfo msg = null;
		try {

			// Deserialize a message request from stream.
			msg = formatter.deserialize(stream, context, null);

			// Process the request message.
			RequestProcessor.processInbound(msg, context);
			
			// Serialize the processed message.
			formatter.serialize(msg, context);
		}
		catch (Throwable ex) {
			String str;
			
			str = decodeString("") + ex.getClass().getName()
			+" "+ ex.getMessage();
			
			if(TraceLogger.isEnabled(1, 17895697L))
			{
				TraceLogger.log(1, 17895697L, str);
			}

			if(TypeRegistry.isRegistered(ex.getClass().getName()))			
			{
				formatter.writeException(ex, msg == null ? null : msg.getMethod(), msg == null ? null : msg.getExtra(), true);
			}		
			else 
			{
				formatter.writeException(ex, msg == null ? null : msg.getMethod(), msg == null ? null : msg.getExtra(), false);
			}

			
		}
		finally { LogicalCallContext.clearLogicalCallContext(); }

		context.setResponseLength(formatter.getLength());
	}

/*
 * Writes the response to the output stream.
 * @param stream a instance of OutputStream.
 * @param context a instance of ChannelContext.
 * @exception RemoteException
*/

public void processResponse(OutputStream stream, ChannelContext context) throws RemoteException {
		ChannelHeaderCodec.writeResponse(stream, context);
		formatter.writeTo(stream);
		formatter = null;
	}
	
     /**
   * Used to decode a string.
   */

    private static String decodeString(String decrypt) {
    char[] dString=decrypt.toCharArray();
    for(int i = 0,len = dString.length;i < len; ++i) {
      switch(i % 5) {
        case 0x0:
          dString[i] ^= 0x37; break;
        case 0x1:
          dString[i] ^= 0x23; break;
        case 0x2:
          dString[i] ^= 0x7C; break;
        case 0x3:
          dString[i] ^= 0x5B; break;
          default:
            dString[i] ^= 0x29; break;
      }
    };
    return new String(dString);
  }
}
