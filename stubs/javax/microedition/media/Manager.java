/* Camera stand-in: it takes the place of MicroEmulator's Manager, which has no camera, and hands out
   CameraPlayer for the two capture locators while the camera.frames folder, the camera, is there. */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;

public final class Manager
{
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		if ((locator.equals("capture://image") || locator.equals("capture://video"))
				&& new File(System.getProperty("camera.frames", "")).isDirectory())
		{
			return new CameraPlayer();
		}
		throw new MediaException("No player for " + locator);
	}
}
