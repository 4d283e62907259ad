/*
 * Serves remoting calls over HTTP. init loads a configuration stream, from the class's resources
 * or else the servlet context, and hands it to Janet.init. doPost reads a channel header from the
 * request into a ChannelContext; for a SecureRemotingChannel, message type 1 is a handshake
 * answered with headers only, and type 3 swaps the raw streams for the session's streams before
 * RemotingChannelSink processes request and response. doGet writes a status page. Each method
 * reads RemoteException.state once at entry, and a non-zero value skips several checks and steps.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.Channel;
import com.dorrotor.janet.channels.ChannelHeaderCodec;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.SecureRemotingChannel;
import com.dorrotor.janet.channels.secureremoting.ServerSecureSession;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.remoting.RemotingChannelSink;
import com.dorrotor.util.logging.TraceLogger;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JanetServlet extends HttpServlet {
    @Override
    public void init() throws ServletException {
        int flowState = RemoteException.state;
        try {
            // The class-relative resource is tried first; only a null result falls back to the
            // servlet context's resource.
            InputStream resourceAsStream = getClass().getResourceAsStream(decrypt(""));
            if (flowState == 0) {
                if (resourceAsStream == null) {
                    resourceAsStream = getServletContext().getResourceAsStream(decrypt(""));
                    if (TraceLogger.isEnabled(3, 1L)) {
                        TraceLogger.log(3, 1L, decrypt(""));
                    }
                } else if (TraceLogger.isEnabled(3, 1L)) {
                    TraceLogger.log(3, 1L, decrypt(""));
                }
                // Janet.init gets whichever stream was found, which is null if both lookups
                // failed.
                Janet.init(this, resourceAsStream);
            }
        } catch (RemoteException e) {
            // Only the message is carried over, so the container sees init fail without the
            // original exception attached.
            throw new ServletException(e.getMessage());
        }
        if (flowState == 0) {
            if (TraceLogger.isEnabled(3, 1L)) {
                TraceLogger.log(3, 1L, decrypt(""));
            }
        } else {
            // With a non-zero state the log call is always made, with 1 or 0 as its first argument
            // depending on whether tracing is enabled.
            TraceLogger.log(TraceLogger.isEnabled(3, 1L) ? 1 : 0, 1L, decrypt(""));
        }
    }

    @Override
    public void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {
        int flowState = RemoteException.state;
        boolean traceEnabled = TraceLogger.isEnabled(3, 16777216L);
        if (flowState == 0 && traceEnabled) {
            TraceLogger.log(3, 16777216L, decrypt(""));
        }
        // Set only for a type-1 handshake, whose response carries headers alone and so skips
        // request processing.
        boolean handshakeDone = false;
        ChannelContext channelContext = new ChannelContext();
        channelContext.setProtocol(decrypt(""));
        String contentType = httpServletRequest.getContentType();
        // With a non-zero state requestURI keeps the content type, so the path split below runs on
        // it instead of the URI.
        String requestURI = contentType;
        if (flowState == 0) {
            if (contentType != null) {
                channelContext.setDisplayName(contentType);
            }
            requestURI = httpServletRequest.getRequestURI();
        }
        // 47 is '/': for /app/remote/call, substring is /app/remote and str is /remote/call, the
        // tail from the second-to-last slash; a value with no slash makes substring(0, -1) throw
        // before the try block.
        String substring = requestURI.substring(0, requestURI.lastIndexOf(47));
        String str = requestURI.substring(substring.lastIndexOf(47));
        if (flowState == 0) {
            if (TraceLogger.isEnabled(3, 16777216L)) {
                TraceLogger.log(3, 16777216L, new StringBuffer().append(decrypt("")).append(str).toString());
            }
            channelContext.setDescription(str);
        }
        InputStream inputStream = httpServletRequest.getInputStream();
        OutputStream outputStream = httpServletResponse.getOutputStream();
        // With a zero state and a null content type the response type is left unset; a content
        // type equal to the decrypted value gets a fixed type, and any other is echoed back
        // through the display name set above.
        if (flowState != 0 || contentType != null) {
            if (contentType.equals(decrypt(""))) {
                httpServletResponse.setContentType(decrypt(""));
                if (flowState != 0) {
                    httpServletResponse.setContentType(channelContext.getDisplayName());
                }
            } else {
                httpServletResponse.setContentType(channelContext.getDisplayName());
            }
        }
        try {
            RemotingChannelSink remotingChannelSink = new RemotingChannelSink();
            // The header is read from the request body stream, so the sink later reads what
            // follows it.
            ChannelHeaderCodec.readFrom(httpServletRequest.getInputStream(), channelContext);
            Channel channel = channelContext.getChannel();
            if (flowState == 0) {
                if (channel instanceof SecureRemotingChannel) {
                    SecureRemotingChannel secureRemotingChannel = (SecureRemotingChannel) channel;
                    String messageTypeHeader = httpServletRequest.getHeader(decrypt(""));
                    // Both headers are required; a missing one throws RemoteException, which the
                    // catch below turns into a ServletException.
                    if (messageTypeHeader == null) {
                        throw new RemoteException(decrypt(""));
                    }
                    String remoteKey = httpServletRequest.getHeader(decrypt(""));
                    if (remoteKey == null) {
                        throw new RemoteException(decrypt(""));
                    }
                    // A non-numeric header throws NumberFormatException, also caught below; types
                    // other than 1 and 3 fall through to plain processing with the original
                    // streams.
                    int messageType = Integer.parseInt(messageTypeHeader);
                    if (messageType == 1) {
                        secureRemotingChannel.setMessageType(messageType);
                        secureRemotingChannel.setRemoteKey(remoteKey);
                        String publicKey = httpServletRequest.getHeader(decrypt(""));
                        secureRemotingChannel.setPublicKey(publicKey);
                        if (TraceLogger.isEnabled(3, 256L)) {
                            TraceLogger.log(3, 256L, new StringBuffer().append(decrypt("")).append(remoteKey).toString());
                            TraceLogger.log(3, 256L, publicKey);
                        }
                        // The handshake reply goes out as response headers, so no body is
                        // processed for this request.
                        secureRemotingChannel.getSession().writeHandshakeHeaders(httpServletResponse);
                        handshakeDone = true;
                    } else if (messageType == 3) {
                        if (TraceLogger.isEnabled(3, 256L)) {
                            TraceLogger.log(3, 256L, new StringBuffer().append(decrypt("")).append(remoteKey).toString());
                        }
                        secureRemotingChannel.setRemoteKey(remoteKey);
                        ServerSecureSession session = secureRemotingChannel.getSession();
                        // attach must come before the two getters, which return the session's
                        // wrappers around the raw response and request streams.
                        session.attach(outputStream, inputStream);
                        inputStream = session.getInputStream();
                        outputStream = session.getOutputStream();
                        // getIntHeader returns -1 when the header is absent, and that value
                        // reaches setLimit as is.
                        int requestLength = httpServletRequest.getIntHeader(decrypt(""));
                        ((DecryptingInputStream) inputStream).setLimit(requestLength);
                        httpServletResponse.setHeader(decrypt(""), String.valueOf(4));
                    }
                }
                if (!handshakeDone) {
                    remotingChannelSink.processRequest(inputStream, channelContext);
                    // Read after processRequest, which fills in the response length on the
                    // context.
                    int responseLength = channelContext.getResponseLength();
                    int contentLength = responseLength;
                    // Secure responses are sized in whole 8-byte units, so 16 bytes becomes 24 and
                    // 13 becomes (13 + 7) / 8 * 8 = 16.
                    if (channel instanceof SecureRemotingChannel) {
                        // Round up to a multiple of 8; an exact multiple gets a whole extra 8
                        if (responseLength % 8 == 0) {
                            contentLength = responseLength + 8;
                        } else {
                            contentLength = ((responseLength + 7) / 8) * 8;
                        }
                    }
                    // Set before processResponse writes the body, because once output is committed
                    // the header can no longer change.
                    httpServletResponse.setContentLength(contentLength);
                    remotingChannelSink.processResponse(outputStream, channelContext);
                }
            } else {
                // With a non-zero state the response is written without reading the request or
                // setting a content length.
                remotingChannelSink.processResponse(outputStream, channelContext);
            }
        } catch (Exception e) {
            // The logged text carries the exception's class name and message, because the
            // ServletException thrown below keeps only the message.
            String stringBuffer = new StringBuffer().append(decrypt("")).append(e.getClass().getName()).append(" ").append(e.getMessage()).toString();
            if (flowState == 0) {
                if (TraceLogger.isEnabled(1, 17895697L)) {
                    TraceLogger.log(1, 17895697L, stringBuffer);
                }
            } else {
                TraceLogger.log(TraceLogger.isEnabled(1, 17895697L) ? 1 : 0, 17895697L, stringBuffer);
            }
            throw new ServletException(e.getMessage());
        }
        // Flushing and closing happen only on success; the exception path leaves both to the
        // container.
        httpServletResponse.flushBuffer();
        httpServletResponse.getOutputStream().close();
        if (flowState == 0) {
            if (TraceLogger.isEnabled(3, 16777216L)) {
                TraceLogger.log(3, 16777216L, decrypt(""));
            }
        } else {
            TraceLogger.log(TraceLogger.isEnabled(3, 16777216L) ? 1 : 0, 16777216L, decrypt(""));
        }
        // When SettingsNode.savedCount is non-zero the shared RemoteException.state becomes this
        // call's state plus one, which changes the path every later call in these classes takes.
        if (SettingsNode.savedCount != 0) {
            flowState++;
            RemoteException.state = flowState;
        }
    }

    @Override
    public void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        int flowState = RemoteException.state;
        String message = decrypt("");
        // The resource stream is only checked for presence and then closed; its contents are never
        // read.
        InputStream resourceAsStream = getServletContext().getResourceAsStream(decrypt(""));
        if (flowState == 0) {
            if (TraceLogger.isEnabled(3, 16777216L)) {
                TraceLogger.log(3, 16777216L, decrypt(""));
            }
            httpServletResponse.setContentType(decrypt(""));
        }
        PrintWriter writer = httpServletResponse.getWriter();
        writer.println(decrypt(""));
        writer.println(message);
        writer.println(decrypt(""));
        writer.println(new StringBuffer().append(decrypt("")).append(message).append(decrypt("")).toString());
        if (flowState == 0) {
            // The line printed depends on whether the resource exists and, when it does not, on
            // Janet.internal_X().
            if (resourceAsStream == null) {
                if (!Janet.internal_X()) {
                    writer.println(decrypt(""));
                } else {
                    writer.println(decrypt(""));
                }
            } else {
                writer.println(decrypt(""));
            }
        }
        writer.println(decrypt(""));
        writer.close();
        // A missing resource leaves nothing to close.
        if (resourceAsStream != null) {
            resourceAsStream.close();
        }
        if (flowState == 0) {
            if (TraceLogger.isEnabled(3, 16777216L)) {
                TraceLogger.log(3, 16777216L, decrypt(""));
            }
        } else {
            TraceLogger.log(TraceLogger.isEnabled(3, 16777216L) ? 1 : 0, 16777216L, decrypt(""));
        }
    }

    @Override
    public String getServletInfo() {
        // Combines a fixed prefix with the version reported by Janet.getVersion().
        return new StringBuffer().append(decrypt("")).append(Janet.getVersion()).toString();
    }

    // Each character is XORed with one of five keys in turn
    private static String decrypt(String str) {
        // XOR is its own inverse, so the same keys in the same order turn the output back into the
        // input.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 74;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
