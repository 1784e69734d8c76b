import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;

public class FullscreenFrame extends Frame implements Runnable
{	//properties
	public Graphics windowGraphics;
	public Dimension canvasSize;
	public Image backBuffer;
	public Graphics backGraphics;
	public Toolkit toolkit;
	public Window fullscreenWindow;
	public Dimension screenSize;
	public boolean focusLocked;
	public elektro engine;
	
	//constructor
	public FullscreenFrame()
	{	//set canvas size
		this.canvasSize = new Dimension(500, 256);
		//create frame vars
		this.toolkit = Toolkit.getDefaultToolkit();
		//reset flags
		this.focusLocked = false;
	}

	//handle events
	public final boolean handleEvent(Event e)
	{	//if a key is pressed
		// Any key ends fullscreen once the engine is loaded. Before loading, key presses are still
		// consumed.
		if(e.id == Event.KEY_PRESS || e.id == Event.KEY_ACTION)
		{	//if loaded
			if(this.engine.loaded)
			{	//close full screen
				closeFullscreen();
				//set signal
				this.engine.stopped = true;
			}
			//block event
			return false;
		}
		else if(e.id == Event.LOST_FOCUS)
		{	//if no locked focus
			// Focus is pulled back unless focusLocked is set.
			if(!this.focusLocked)
			{	//regain focus
				requestFocus();
			}
			//block event
			return false;
		}
		else //pass to listeners
			return true;
	}
	
	//close fullscreen
	public final void closeFullscreen()
	{	//hide main window
		this.setVisible(false);
		//if fullscreen exists
		if(this.fullscreenWindow != null)
		{	//stop music
			// The music stops only when a fullscreen window exists.
			this.engine.music.stop();
			//dispose main window
			dispose();
			//hide fullscreen window
			this.fullscreenWindow.setVisible(false);
		}
	}
	
	//open fullscreen
	public final void open(elektro mainBase)
	{	//variables
		int canvasWidth;
		int canvasHeight;
		
		//set reference to mainbase
		this.engine = mainBase;
		
		//show frame on desktop, and hide window
		this.setSize(1, 1);
		// The frame is shown at 1 x 1, because createImage below returns null for a component that
		// is not displayable.
		this.setVisible(true);

		//create fullscreen frame
		this.fullscreenWindow = new Window(this);
		//get screen size
		this.screenSize = this.toolkit.getScreenSize();
		//copy screen size
		this.screenSize = new Dimension(this.screenSize.width, this.screenSize.height);
		//open window at max size
		this.fullscreenWindow.setSize(this.screenSize);
		//set background color to white
		this.fullscreenWindow.setBackground(new Color(255, 255, 255));
		//show window
		this.fullscreenWindow.setVisible(true);
		//setup graphics
		this.fullscreenWindow.toFront();
		this.windowGraphics = this.fullscreenWindow.getGraphics();
		
		//get canvas dimensions
		canvasWidth = this.canvasSize.width;
		canvasHeight = this.canvasSize.height;
		
		//create back buffer
		this.backBuffer = this.createImage(canvasWidth, canvasHeight);
		//buffer graphics backend
		this.backGraphics = this.backBuffer.getGraphics();
		
		//fill with red color
		this.backGraphics.setColor(new Color(255, 0, 0));
		this.backGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
	}
	
	//run
	public final void run()
	{
	}
}
