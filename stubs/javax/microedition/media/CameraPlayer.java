/* Camera stand-in: a player that walks the JSR-135 states and whose snapshots are the image files
   of the folder that the system property camera.frames names, in name order, again and again.
   One player at a time holds the camera, from its realize to its close; another one's realize
   fails meanwhile, as the camera is busy. */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.StringItem;
import javax.microedition.media.control.VideoControl;

class CameraPlayer implements Player, VideoControl
{
	private int state = UNREALIZED;

	private int nextFrame;

	private static CameraPlayer holder;

	public void realize() throws MediaException
	{
		if (state == UNREALIZED)
		{
			if (holder != null)
			{
				throw new MediaException("Camera is busy");
			}
			holder = this;
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException
	{
		realize();
		if (state == REALIZED)
		{
			state = PREFETCHED;
		}
	}

	public void start() throws MediaException
	{
		prefetch();
		if (state == PREFETCHED)
		{
			state = STARTED;
		}
	}

	public void stop()
	{
		if (state == STARTED)
		{
			state = PREFETCHED;
		}
	}

	public void deallocate()
	{
		stop();
		if (state == PREFETCHED)
		{
			state = REALIZED;
		}
	}

	public void close()
	{
		if (holder == this)
		{
			holder = null;
		}
		state = CLOSED;
	}

	public int getState()
	{
		return state;
	}

	public Control getControl(String type)
	{
		return type.equals("VideoControl") || type.equals(VideoControl.class.getName()) ? this : null;
	}

	public Control[] getControls()
	{
		return new Control[] { this };
	}

	public Object initDisplayMode(int mode, Object arg)
	{
		return new StringItem(null, "[ camera viewfinder ]");
	}

	public byte[] getSnapshot(String imageType) throws MediaException
	{
		String folder = System.getProperty("camera.frames", "");
		File[] frames = new File(folder).listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g)"));
		if (frames == null || frames.length == 0)
		{
			throw new MediaException("No camera frames in " + folder);
		}
		Arrays.sort(frames);
		try
		{
			return Files.readAllBytes(frames[nextFrame++ % frames.length].toPath());
		}
		catch (IOException ioExc)
		{
			throw new MediaException(ioExc.getMessage());
		}
	}

	public long setMediaTime(long now)
	{
		return 0;
	}

	public long getMediaTime()
	{
		return 0;
	}

	public long getDuration()
	{
		return TIME_UNKNOWN;
	}

	public String getContentType()
	{
		return "image/png";
	}

	public void setLoopCount(int count)
	{
	}

	public void addPlayerListener(PlayerListener listener)
	{
	}

	public void removePlayerListener(PlayerListener listener)
	{
	}
}
