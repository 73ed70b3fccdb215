import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator without a window, as its host does, and gives it commands as the
 * emulator does. The camera's frames are five images that this class writes, frame k being k pixels wide.
 */
public abstract class MIDletTestCase
{
	@ClassRule
	public static TemporaryFolder frames = new TemporaryFolder();

	private final String className;

	protected MIDlet midlet;

	protected MIDletAccess access;

	protected MIDletTestCase(String className)
	{
		this.className = className;
	}

	/** Starts the MIDlet with a camera and waits for its form. */
	protected abstract Displayable start() throws Exception;

	@BeforeClass
	public static void writeFrames() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		for (int width = 1; width <= 5; width++)
		{
			ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png",
					new File(frames.getRoot(), "frame" + width + ".png"));
		}
	}

	@Before
	public void connectCamera()
	{
		System.setProperty("camera.frames", frames.getRoot().getPath());
	}

	/** Ends the MIDlet as its host does, so that the next test has the camera. */
	@After
	public void releaseCamera() throws Exception
	{
		if (access != null)
		{
			access.destroyApp(true);
		}
	}

	protected void start(String videoCapture) throws Exception
	{
		System.setProperty("supports.video.capture", videoCapture);
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", className });
		midlet = MIDletBridge.getCurrentMIDlet();
		access = MIDletBridge.getMIDletAccess(midlet);
	}

	/** Waits for the screen with this title to be current, as the display shows screens in turn. */
	protected Displayable screen(String title) throws InterruptedException
	{
		Displayable current = null;
		for (int wait = 0; wait < 100; wait++)
		{
			current = Display.getDisplay(midlet).getCurrent();
			if (current != null && title.equals(current.getTitle()))
			{
				return current;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("Screen " + title + " is not current: " + current.getTitle());
	}

	/** Gives the current screen the command that the MIDlet holds in this field. */
	protected void command(String field) throws Exception
	{
		give((Command) field(field));
	}

	protected void give(Command command)
	{
		access.getDisplayAccess().commandAction(command, Display.getDisplay(midlet).getCurrent());
	}

	protected Object field(String name) throws Exception
	{
		Field field = midlet.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(midlet);
	}

	protected int playerState() throws Exception
	{
		return ((Player) field("player")).getState();
	}

	protected boolean ended()
	{
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	protected Alert assertAlertEnds(String videoCapture, String title) throws Exception
	{
		start(videoCapture);
		Alert alert = (Alert) screen(title);
		give(Alert.DISMISS_COMMAND);
		assertTrue(ended());
		return alert;
	}

	protected void assertNoCameraAlertEnds(String title) throws Exception
	{
		assertEquals("Camera is not supported!", assertAlertEnds("false", title).getString());
	}

	/** Exit, and destroyApp that the host calls, each release the camera for the next start. */
	protected void assertExitAndDestroyReleaseCamera() throws Exception
	{
		start();
		command("cmdExit");
		assertTrue(ended());
		start();
		access.destroyApp(true);
		start();
		assertEquals(Player.STARTED, playerState());
	}
}
