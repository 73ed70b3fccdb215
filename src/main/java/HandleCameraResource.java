/*
 * Shows a live camera viewfinder and ties the camera player to the MIDlet lifecycle. The
 * constructor builds the form, creates a player (video first, image as fallback), realizes and
 * prefetches it, and embeds the viewfinder. startApp shows the form and starts the player,
 * pauseApp stops it, and destroyApp deallocates and closes it and then clears the reference. The
 * Exit command, or any command on an alert shown without a follow-up screen, ends the MIDlet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class HandleCameraResource extends MIDlet 
implements CommandListener 
{

	private Display display;
	
	private Form cameraForm;
	
	private Command cmdExit;
	
	private Player player;
	
	private VideoControl videoControl;
	
	private Alert alert;
	
	public HandleCameraResource() 
	{
		initializeComponents();
	}
	
	private void initializeComponents() 
	{
		display = Display.getDisplay(this);
		
		// On any failure here videoControl stays null, so startApp never shows the form and the
		// alert remains current.
		if (!checkCameraSupport()) 
		{
			showAlert("Error", "Camera is not supported!", null);
		} 
		else 
		{
			try 
			{
				createCameraForm();
				
				createCameraPlayer();
				
				addCameraViewfinderToForm();
			} 
			catch (IOException ioExc) 
			{
				showAlert("IO error", ioExc.getMessage(), null);
			} 
			catch (MediaException mediaExc) 
			{
				showAlert("Media error", mediaExc.getMessage(), null);
			}
		}
	}
	
	private void createCameraForm() 
	{
		cameraForm = new Form("Camera");
		
		cmdExit = new Command("Exit", Command.EXIT, 0);
		
		cameraForm.addCommand(cmdExit);
		
		cameraForm.setCommandListener(this);
	}
	
	private boolean checkCameraSupport() 
	{
		String propValue = 
					System.getProperty("supports.video.capture");
		
		if (propValue != null && propValue.equals("true")) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	private void createCameraPlayer() throws IOException, MediaException 
	{
		// If the image fallback also throws, that exception propagates to initializeComponents,
		// which shows an alert.
		try 
		{
			// by default try to obtain the player object to capture video
			player = Manager.createPlayer("capture://video");
		} 
		catch (MediaException ex) 
		{
			/* createPlayer("capture://video") failed, 
			   try to fetch the image capture player
			 */
			
			player = Manager.createPlayer("capture://image");
		}
				
		// Failures in realize or prefetch are not caught here. They propagate while player is
		// already assigned, so the later lifecycle calls still see a non-null player.
		player.realize();
		player.prefetch();
		
		// The player must be realized before getControl can supply the VideoControl.
		videoControl = (VideoControl) player.getControl("VideoControl");
	}
	
	private void addCameraViewfinderToForm() 
	{
		cameraForm.append((Item) videoControl.initDisplayMode(
							VideoControl.USE_GUI_PRIMITIVE, null));
	}
	
	private void startCameraPlayer() throws MediaException 
	{
		// The null check covers a player already released by destroyCameraPlayer. The state check
		// limits start to a PREFETCHED player, which is the case on the first startApp and after
		// pauseApp's stop.
		if (player != null &&
			player.getState() == Player.PREFETCHED) 
		{
			player.start();
		}
	}
	
	private void stopCameraPlayer() 
	{
		if (player != null) 
		{
			try 
			{
				// Only a started player is stopped. A pause before the first start, or after
				// failed setup, does nothing here.
				if (player.getState() == Player.STARTED) 
				{
					player.stop();
				}
			} 
			catch (MediaException mediaExc) 
			{
				showAlert("media error", mediaExc.getMessage(), cameraForm);
			} 
			catch (IllegalStateException illStateExc) 
			{
				showAlert("Illegal state error", illStateExc.getMessage(), cameraForm);
			}
		}
	}
	
	private void destroyCameraPlayer() 
	{
		if (player != null) 
		{
			try 
			{
				/* release all the resources 
				   allocated by the Camera player.
				 */
				
				player.deallocate();
				player.close();
				// Clearing the reference makes later start, stop and destroy calls do nothing, so
				// a repeated destroyApp does not touch the closed player.
				player = null;
			} 
			catch (IllegalStateException illStateExc) 
			{
				showAlert("Illegal state error", illStateExc.getMessage(), null);
			}
		}
	}
	
	private void showAlert(String title, String message, Displayable nextDisp) 
	{
		alert = new Alert(title);
		alert.setString(message);
		alert.setTimeout(Alert.FOREVER);
		
		// With no next screen, this listener is attached, so any command on the alert exits
		// through commandAction.
		if (nextDisp != null) 
		{
			display.setCurrent(alert, nextDisp);
		} 
		else 
		{
			display.setCurrent(alert);
			alert.setCommandListener(this);
		}
	}
	
	public void startApp()  
	{
		// When camera setup failed, the alert from the constructor stays current.
		if (videoControl != null) 
		{
			display.setCurrent(cameraForm);
		}
		
		try 
		{
			// This runs even when setup failed. In that case the player is null or not PREFETCHED,
			// so nothing starts.
			startCameraPlayer();
		} 
		catch (MediaException mediaExc) 
		{
			showAlert("Media error", mediaExc.getMessage(), null);
		}
	}

	public void pauseApp() 
	{
		// Stopping returns the player to PREFETCHED, so the next startApp can start it again.
		stopCameraPlayer();
	}

	public void exitMIDlet() 
	{
		destroyApp(true);
		notifyDestroyed();
	}
	
	public void destroyApp(boolean unconditional)  
	{
		destroyCameraPlayer();
	}
	
	public void commandAction(Command command, Displayable displayable)   
	{
		if (command == cmdExit) 
		{
	        exitMIDlet();
	    }
		
		// This matches only alerts shown without a next screen, such as the setup failure alerts.
		// Any command on one of them exits.
		if (displayable == alert) 
		{
			exitMIDlet();
		}
		
		if (displayable == alert) 
		{
			exitMIDlet();
		}
	}
}
