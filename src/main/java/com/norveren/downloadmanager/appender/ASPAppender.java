package com.norveren.downloadmanager.appender;

import com.norveren.downloadmanager.AbstractManager;
import com.norveren.downloadmanager.Constants;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <p>This appender sends out log messages to an ASP page.</p>
 * 
 *
 */
public class ASPAppender extends AppenderSkeleton implements Constants {
	/** The URL to post the log messages to */
	private String url;
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
	 */
	protected void append(LoggingEvent event) {
        // Each call opens its own connection, POSTs one form-encoded "message" field and closes
        // its streams, so close() has nothing left to release.
        URL aspUrl = null;
        HttpURLConnection aspCon = null;
        DataOutputStream dos = null;
        InputStream inData = null;
        String params = null;
        
        // Without this check, layout.format below would throw a NullPointerException inside the
        // logging call.
        if (layout == null) {
			errorHandler.error("No layout specified for appender: " + name, null, ErrorCode.MISSING_LAYOUT);
            return;
        }
        
        // The sent text is the formatted event, then " {" + uniqueIdentifier + "}", then "
        // (1.3rc1)" and a newline, all in the one field.
        String msgText = layout.format(event);
        
        // Extra description added - uniqueIdentifier
        msgText += " {" + AbstractManager.getPreferencesManager().getSystemPreference(UNIQUE_IDENTIFIER) + "}";
        // Extra description added - version
        msgText +=" (" + PROGRAM_VERSION + ")\n";
        
        try {
        	// URL encoding leaves only ASCII, so the form body can be written a byte per char
        	// below. UTF-8 is always supported on the Java platform.
        	params = "message=" + URLEncoder.encode(msgText, "UTF-8");
            aspUrl = new URL(this.url);
            aspCon = (HttpURLConnection)aspUrl.openConnection();
            aspCon.setRequestMethod("POST");
            aspCon.setDoOutput(true);
            aspCon.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // The char count equals the byte count only because the encoded string is pure ASCII.
            // For example, "a b" becomes "message=a+b", which is 11 chars and 11 bytes.
            aspCon.setRequestProperty("Content-Length",String.valueOf(params.length()));

            // writeBytes sends the low byte of each char, which is exact for the ASCII body.
            dos = new DataOutputStream(aspCon.getOutputStream());
            dos.writeBytes(params);
            dos.flush();
            
            // Getting the input stream completes the request and waits for the reply. An HTTP
            // error status surfaces here as an IOException.
            inData = aspCon.getInputStream();
            
            int curChar = 0;
            
            // The whole reply is read to the end and echoed to standard output.
            while((curChar=inData.read())!=-1) {
            	System.out.print((char)curChar);
            }
        }
        catch(UnsupportedEncodingException uee) {
        	errorHandler.error("Unable to URL encode the message", uee, ErrorCode.GENERIC_FAILURE, event);
        }
        catch(IOException ioe) {
        	// Failures go to the appender's error handler and are not rethrown, so a failed POST
        	// never breaks the caller's logging call.
        	errorHandler.error("Error POSTing to ASP page", ioe, ErrorCode.GENERIC_FAILURE, event);
        }
        finally {
        	// Each stream is closed in its own try, so a failure closing one still lets the other
        	// close.
        	if (dos != null) {
        		try {
					dos.close();
				}
				catch (IOException e) {
		        	errorHandler.error("Error closing output stream", e, ErrorCode.CLOSE_FAILURE, event);
				}
        	}
        	if (inData != null) {
        		try {
					inData.close();
				}
				catch (IOException e) {
		        	errorHandler.error("Error closing input stream", e, ErrorCode.CLOSE_FAILURE, event);
				}
        	}
        }
        
      }

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.apache.log4j.AppenderSkeleton#close()
	 */
	public void close() {
		// Nothing to do here
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.apache.log4j.AppenderSkeleton#requiresLayout()
	 */
	public boolean requiresLayout() {
		// Declares that this appender needs a layout; append still refuses to run without one.
		return true;
	}
	
	/**
	 * The URL of the ASP page to post log messages to
	 * 
	 * @return the log message URL
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the URL for the ASP page
	 * 
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
