/*
 * Shows a camera viewfinder on a form and fills up to four image slots with snapshots taken from
 * it. The constructor checks the capture property and builds the form with its three commands. It
 * then creates a player, trying image capture first and video second, realizes and prefetches it,
 * and appends the viewfinder item followed by four empty ImageItems before starting the player.
 * The snapShot counter decides which slot the next capture fills. Capture advances the counter,
 * and Redo resets it so that later captures overwrite the slots starting from the first. An alert
 * shown without a follow-up screen routes its commands here, and any command on it exits.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public class CaptureAndSaveImage extends MIDlet implements CommandListener 
{
	private Display display;
	
	private Form cameraForm;
	
	private Command cmdCapture, cmdExit, cmdOverride;
	
	private Player player;
	
	private VideoControl videoControl;
	
	private Alert alert;
	/**
	 * Holds the next slot to fill, from 1 to 4. A value of 5 means all four slots are filled, and
	 * Capture then shows the limit alert instead.
	 */
	private int snapShot = 1;
	
	/**
	 * These are the four snapshot slots, appended below the viewfinder and created with no image.
	 */
	private ImageItem img,img2,img3,img4;
	
	public CaptureAndSaveImage() 
	{
		initializeComponents();
	}
	
	private void initializeComponents() 
	{
		display = Display.getDisplay(this);
		
		// If the check fails, no form or player is created, so videoControl stays null and
		// startApp leaves this alert on screen.
		if (!checkCameraSupport()) 
		{
			showAlert("Alert", "Camera is not supported!", null);
		} 
		else 
		{
			try 
			{
				// The order matters. The form must exist before items are appended to it, and the
				// player must be realized before getControl can supply the VideoControl.
				createCameraForm();
				
				createCamera();
				
				addCameraToForm();
				
				startCamera();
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
		cameraForm = new Form("JPictureThis - Compare snaps on the go");
		
		cmdCapture = new Command("Capture", Command.OK, 0);
		
		cmdExit = new Command("Exit", Command.EXIT, 0);
		
		cmdOverride = new Command("Redo", Command.OK, 0);
		
		cameraForm.addCommand(cmdCapture);
		cameraForm.addCommand(cmdExit);
		cameraForm.addCommand(cmdOverride);
		
		
		cameraForm.setCommandListener(this);
	}
	
	private boolean checkCameraSupport() 
	{
		String propValue = 
							System.getProperty("supports.video.capture");
		
		// Only the exact string "true" counts as support. A missing property (null) or any other
		// value reports no camera.
		if (propValue != null && propValue.equals("true")) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	private void createCamera() throws IOException, MediaException 
	{
		// first try to init the player to capture image only
		// if it fails init the player to capture video
		
		try 
		{
			// If the image locator throws MediaException, the video locator is tried next. An
			// IOException from either attempt, or a MediaException from the second, reaches the
			// caller.
			player = Manager.createPlayer("capture://image");
		} 
		catch (MediaException ex) 
		{
			try 
			{
				// first failed try for image, now try to fetch video
				System.out.println("Couldn't set \"capture://video\"");
				
				player = Manager.createPlayer("capture://video");
			} 
			catch (MediaException mediaExc) 
			{
				throw mediaExc;
			} 
			catch (IOException ioEx) 
			{
				throw ioEx;
			}
			
		} 
		catch (IOException ioEx) 
		{
			throw ioEx;
		}
		
		try 
		{
			player.realize();
			player.prefetch();
		} 
		catch (MediaException mediaExc) 
		{
			// A prefetch failure that follows a successful realize is ignored, which leaves the
			// player REALIZED. startCamera then skips start(). Only a failure in realize itself,
			// where the player is still UNREALIZED, is rethrown.
			if (player.getState() == Player.UNREALIZED) 
			{
				throw mediaExc;
			}
		}
		
		videoControl = (VideoControl) player.getControl("VideoControl");
	}
	
	private void addCameraToForm() 
	{
		// With USE_GUI_PRIMITIVE and a null argument, LCDUI returns an Item, hence the cast. It is
		// appended before the slots so the viewfinder sits above them.
		cameraForm.append((Item) videoControl.initDisplayMode(
											VideoControl.USE_GUI_PRIMITIVE, null));
		
		img = new ImageItem("Snap 1", null , Item.LAYOUT_DEFAULT, null);
		img2 = new ImageItem("Snap 2", null , Item.LAYOUT_DEFAULT, null);
		img3 = new ImageItem("Snap 3", null , Item.LAYOUT_DEFAULT, null);
		img4 = new ImageItem("Snap 4", null , Item.LAYOUT_DEFAULT, null);
		
		cameraForm.append(img);
		cameraForm.append(img2);
		cameraForm.append(img3);
		cameraForm.append(img4);
		
	}
	
	private void startCamera() throws IOException, MediaException 
	{
		// Only a prefetched player is started. If prefetch failed, the viewfinder is not started.
		if (player.getState() == Player.PREFETCHED) 
		{
			player.start();
		}
	}
	
	private void captureAndSaveImage() 
	{
		FileConnection file = null;
		
		OutputStream outStream = null;
		
		String encodings = "encoding=png";
		
		try 
		{
			if (!checkPngEncodingSupport()) 
			{
				encodings = "encoding=jpeg";
			}
			
			byte[] capturedImageData;
			Image capturedImage=null;
			// Passing null asks for the device's default snapshot format. The returned bytes are
			// then decoded into an Image.
			capturedImageData = videoControl.getSnapshot(null);
			
			capturedImage = Image.createImage(capturedImageData, 0, capturedImageData.length);
			
			// Exactly one branch matches, because commandAction calls this method only while
			// snapShot is below 5. For example, with snapShot 1 the image goes into "Snap 1" and
			// the counter becomes 2.
			if(snapShot==1){
				img.setImage(capturedImage);
			}
			if(snapShot==2){
				img2.setImage(capturedImage);
			}
			if(snapShot==3){
				img3.setImage(capturedImage);
			}
			if(snapShot==4){
				img4.setImage(capturedImage);
			}
			
			// The counter is reached only after getSnapshot and createImage succeed. On an
			// exception it is unchanged, so the same slot is tried again on the next capture.
			snapShot++;
		} 
		catch (MediaException mediaExc) 
		{
			showAlert("Media error", mediaExc.getMessage(), cameraForm);
		}
		catch (Exception exc) 
		{
			// Both catch blocks return to the camera form after the alert, so a failed capture
			// does not end the app.
			showAlert("Error", exc.getMessage(), cameraForm);
		} 
		finally 
		{
			try 
			{
				if (outStream != null) 
				{
					outStream.close();
				}
				if (file != null) 
				{
					file.close();
				}
			} 
			catch (Exception anotherExc) 
			{
			}
		}
	}
	
	private boolean checkPngEncodingSupport() 
	{
		String encodings = 
								System.getProperty("video.snapshot.encodings");
	
		System.out.println("encodings are:"+encodings);
		// This is a substring test, so any encodings listing that contains "png" anywhere counts
		// as support.
		return (encodings != null) && (encodings.indexOf("png") != -1);
	}
	
	public void startApp()  
	{
		
		if (videoControl != null) 
		{
			// only if videoControl was successfully created
			display.setCurrent(cameraForm);
		}
	}
	
	public void pauseApp() 
	{
	}

	public void exitMIDlet() 
	{
		// destroyApp releases the player before notifyDestroyed reports that the MIDlet has ended.
		destroyApp(true);
		notifyDestroyed();
	}

	private void showAlert(String title, String message, Displayable nextDisp) 
	{
		// Each call replaces the alert field, so the alert check in commandAction only matches the
		// most recent alert.
		alert = new Alert(title);
		alert.setString(message);
		alert.setTimeout(Alert.FOREVER);
		
		// Given a next screen, the alert returns there after dismissal and uses its default
		// handling. With no next screen, this listener is attached, so any command on the alert
		// exits the MIDlet through commandAction.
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
	
	public void destroyApp(boolean unconditional)  
	{
		if (player != null) 
		{
			player.deallocate();
			
			// release all resources associated with the player
			player.close();
		}
	}

	public void commandAction(Command command, Displayable displayable)   
	{
		System.out.println(command.getLabel()+"  "+command.getCommandType());
		if(command == cmdCapture)
		{
			// After four captures the counter is 5, so the limit alert appears and then returns to
			// the screen the command came from.
			if(snapShot<5){
				captureAndSaveImage();
			}else{
				showAlert("Picture Limit", "Picture limit is 4 in this application. Please seelct redo from menu to replace from start", displayable);
			}
		}
		
		if (command == cmdExit) 
		{
	        exitMIDlet();
	    }
		
		// This matches only an alert shown with no next screen, since only that kind gets this
		// listener. These are the setup failure alerts.
		if (displayable == alert) 
		{
			exitMIDlet();
		}
		
		if (command == cmdOverride) 
		{
			// The slots keep their old images until the next captures overwrite them, starting
			// again at "Snap 1".
			snapShot = 1;
		}
	}
}
