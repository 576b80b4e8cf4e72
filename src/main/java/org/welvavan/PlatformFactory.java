/*
 * Lazily creates one shared PlatformYYG and returns it as the PlatformInterface.
 */
package org.welvavan;

public class PlatformFactory {
	private static  PlatformInterface  platformObj=null;		
	
	public static PlatformInterface getPlatform()
	{
	      if(platformObj == null){
				platformObj = new PlatformYYG();
	      }
	      return platformObj;
	}

}
