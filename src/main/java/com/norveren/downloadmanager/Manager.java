package com.norveren.downloadmanager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main class for the background download manager thread.
 * 
 */
public class Manager extends AbstractManager{

	private static final Log log = LogFactory.getLog(Manager.class);

	public static void main(String args[]) {
		log.debug("Mac Download Manager");
		// The instance is not stored, so all startup work happens within its constructor.
		new Manager();
	}
	

	
}
