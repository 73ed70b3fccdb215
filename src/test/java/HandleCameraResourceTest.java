/*
 * Checks that HandleCameraResource shows a one-item Camera form with a started player, stops the
 * player on pause and restarts it on resume, and frees the camera on exit and destroy.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class HandleCameraResourceTest extends MIDletTestCase
{
	public HandleCameraResourceTest()
	{
		super("HandleCameraResource");
	}

	protected Form start() throws Exception
	{
		start("true");
		return (Form) screen("Camera");
	}

	@Test
	public void startShowsViewfinder() throws Exception
	{
		assertEquals(1, start().size());
		assertEquals(Player.STARTED, playerState());
	}

	@Test
	public void startWithoutCameraShowsAlertThatEnds() throws Exception
	{
		assertNoCameraAlertEnds("Error");
	}

	@Test
	public void pauseStopsAndResumeRestarts() throws Exception
	{
		start();
		access.pauseApp();
		assertEquals(Player.PREFETCHED, playerState());
		// A second pause leaves the player prefetched, since stop acts only on a started player.
		access.pauseApp();
		assertEquals(Player.PREFETCHED, playerState());
		screen("Camera");
		access.startApp();
		assertEquals(Player.STARTED, playerState());
	}

	@Test
	public void exitAndDestroyReleaseCamera() throws Exception
	{
		assertExitAndDestroyReleaseCamera();
	}
}
