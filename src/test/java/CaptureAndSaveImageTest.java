import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

public class CaptureAndSaveImageTest extends MIDletTestCase
{
	private static final String TITLE = "JPictureThis - Compare snaps on the go";

	public CaptureAndSaveImageTest()
	{
		super("CaptureAndSaveImage");
	}

	protected Form start() throws Exception
	{
		start("true");
		return (Form) screen(TITLE);
	}

	/** The width of the image in each of Snap 1 to Snap 4, or 0 for an empty slot. */
	private static int[] snapWidths(Form form)
	{
		int[] widths = new int[4];
		for (int slot = 1; slot <= 4; slot++)
		{
			// Starts at index 1 because item 0 is the viewfinder; start checks that the form has 5
			// items.
			ImageItem item = (ImageItem) form.get(slot);
			assertEquals("Snap " + slot, item.getLabel());
			Image image = item.getImage();
			widths[slot - 1] = image == null ? 0 : image.getWidth();
		}
		return widths;
	}

	private void capture(int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			command("cmdCapture");
		}
	}

	@Test
	public void startShowsViewfinderAndEmptySlots() throws Exception
	{
		Form form = start();
		assertEquals(5, form.size());
		assertArrayEquals(new int[4], snapWidths(form));
		assertEquals(Player.STARTED, playerState());
	}

	@Test
	public void startWithoutCameraShowsAlertThatEnds() throws Exception
	{
		assertNoCameraAlertEnds("Alert");
	}

	@Test
	public void cameraThatFailsToOpenShowsAlertThatEnds() throws Exception
	{
		String folder = System.getProperty("camera.frames");
		// A folder that does not exist makes Manager.createPlayer throw, so opening the camera
		// fails.
		System.setProperty("camera.frames", folder + "/missing");
		assertAlertEnds("true", "Media error");

		System.setProperty("camera.frames", folder);
		// This player realizes first and holds the camera, so the MIDlet's own realize finds it
		// busy; closing it in finally frees the camera for later tests.
		Player busy = Manager.createPlayer("capture://video");
		busy.realize();
		try
		{
			assertAlertEnds("true", "Media error");
		}
		finally
		{
			busy.close();
		}
	}

	@Test
	public void captureFillsFourSlotsInOrderAndRetriesAFailedSlot() throws Exception
	{
		Form form = start();
		String folder = System.getProperty("camera.frames");
		// With no frames, getSnapshot throws before nextFrame advances, so the retried capture
		// still gets frame 1.
		System.setProperty("camera.frames", folder + "/missing");
		capture(1);
		screen("Media error");
		give(Alert.DISMISS_COMMAND);
		screen(TITLE);
		assertArrayEquals(new int[4], snapWidths(form));

		System.setProperty("camera.frames", folder);
		capture(4);
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, snapWidths(form));
		capture(1);
		screen("Picture Limit");
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, snapWidths(form));
	}

	@Test
	public void redoReplacesFromSnapOne() throws Exception
	{
		Form form = start();
		capture(4);
		command("cmdOverride");
		// After cmdOverride the next capture goes into Snap 1 and takes the fifth frame, which is
		// 5 pixels wide.
		capture(1);
		assertArrayEquals(new int[] { 5, 2, 3, 4 }, snapWidths(form));
	}

	@Test
	public void exitAndDestroyReleaseCamera() throws Exception
	{
		assertExitAndDestroyReleaseCamera();
	}
}
