/*
 * Menu canvas with a title, an eight-frame animation and up to maxItems text items, of which the
 * window firstVisible..lastVisible is drawn, with a selector image beside the selected one. Up and
 * down keys wrap the selection around the list, call clampScroll to keep it in the window and play
 * sound 7 through the midlet; fire or key 5 sends List.SELECT_COMMAND to the listener. A thread
 * started by showNotify advances the frame and repaints; hideNotify pauses it and the next
 * showNotify wakes it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MenuList extends Canvas implements Runnable, CommandListener
{
    private int screenWidth;
    private int screenHeight;
    /**
     * Fixed capacity of items; addItem does no bounds check, so at most this many may be added.
     */
    private int maxItems;
    private int topY;
    private int leftX;
    private int gap;
    private CommandListener listener;
    String title;

    private JumpingBall midlet;



	private Image backgroundImage;
	private Image selectorImage;

    int itemCount;            // number of items
    int selectedIndex;
    private int anchor;

    // Animation frame
    private int frame;

    // For scrolling support:
    private ListItem[] items;
    /**
     * Inclusive indexes of the first and last items drawn; paint walks this range.
     */
    private int firstVisible, lastVisible;
    public Command backCommand;
    public Command selectCommand;
    public Command exitCommand;

    private Font font;
    private int lineHeight;
    private int visibleRows;

    // Keeps the selected item inside the visible window
    private void clampScroll() {
        // Selection above the window makes the window start at it, below makes it end there: with
        // 4 rows showing 0..3, selecting 4 gives 1..4, and wrapping up from 0 to 9 gives 6..9. A
        // window shorter than visibleRows grows upward by one per call.
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
            lastVisible = firstVisible + visibleRows - 1;
        } else if (selectedIndex > lastVisible) {
            lastVisible = selectedIndex;
            firstVisible = lastVisible - visibleRows + 1;
        } else if ((lastVisible - firstVisible) < (visibleRows - 1)) {
            // Fill the view upward
            firstVisible = firstVisible > 0 ? firstVisible - 1 : 0;
        }
        // Make sure we don't scroll past end
        if (lastVisible >= itemCount) lastVisible = itemCount - 1;
        // With no items the trim above sets lastVisible to -1; paint returns before the item loop
        // in that case.
        if (firstVisible < 0) firstVisible = 0;
    }

    public final void keyPressed(int key) {
        // Prints each key code to standard output.
        System.out.println(key);
       			switch (getGameAction(key))
       			{
       				case UP:
       				    midlet.playMusic(7);
                        if (itemCount > 0) {
                            // Java's % keeps the sign, so itemCount is added before the second %:
                            // with 5 items, index 0 gives (-1 + 5) % 5 = 4.
                            selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
                            clampScroll();
                            repaint();
                        }

       					break;
       				case DOWN:
       				    midlet.playMusic(7);
                       if (itemCount > 0) {
                                   // Wraps to the top: with 5 items, 4 becomes 0.
                                   selectedIndex = (selectedIndex + 1) % itemCount;
                                   clampScroll();
                                   repaint();
                               }

       					break;
       				case FIRE:
       				    midlet.playMusic(7);
       					// Sends the platform's List.SELECT_COMMAND rather than selectCommand, even
       					// when the list is empty.
       					listener.commandAction(List.SELECT_COMMAND, this);

       					break;
       			}
                 int action = getGameAction(key);
                 // Number keys that map to a game action were already handled above
                 if (action == UP || action == DOWN || action == FIRE)
                     return;
                 // KEY_NUM2, KEY_NUM8 and KEY_NUM5 reach this switch only when getGameAction did not
                 // already map them to UP, DOWN or FIRE.
                 switch (key) {
                    case KEY_NUM2: // keypad UP
                        midlet.playMusic(7);
                        if (itemCount > 0) {
                                                selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
                                                clampScroll();
                                                repaint();
                                            }
                        break;
                    case KEY_NUM8: // keypad DOWN
                        midlet.playMusic(7);
                        if (itemCount > 0) {
                                    selectedIndex = (selectedIndex + 1) % itemCount;
                                    clampScroll();
                                    repaint();
                                }
                                break;
                    case KEY_NUM5: // keypad SELECT (center key)
                        midlet.playMusic(7);
                        listener.commandAction(List.SELECT_COMMAND, this);
                        break;
                        }


       }



    public MenuList(CommandListener parent, String title, String backgroundImagePath, String selectImagePath, JumpingBall gameInstance)
    {
        // Screen size is read once here; topY, leftX, gap and visibleRows all derive from it.
        screenWidth = getWidth();
       		screenHeight = getHeight();
       		 anchor = Graphics.LEFT | Graphics.TOP;
       		maxItems = 20;
       		 itemCount = 0;
       		 		 selectedIndex = 0;
       		  frame = 0;
       		items = new ListItem[maxItems];
       		// Layout from screen size, e.g. 240x320 gives topY 80, leftX 48 and gap 15.
       		topY = screenHeight / 4;
		    leftX = screenWidth / 5;
		    gap = screenHeight / 21;
		    firstVisible = 0;
            lastVisible = 0;

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            lineHeight = font.getHeight();
            // Rows that fit below topY: with height 320, topY 80, font 14 and gap 15, (320 - 80) /
            // 29 = 8.
            visibleRows = (screenHeight - topY) / (lineHeight + gap);

       		midlet = gameInstance;
       this.listener = parent;
       this.title = title;
       backCommand = new Command("Back", Command.BACK, 2);
       selectCommand = new Command("Select", Command.OK, 2);
       exitCommand = new Command("Exit", Command.EXIT, 2);

       		//
       		// Load images
       		//
       try
       		{
       			// On failure the field stays null and paint fills the screen white.
       			backgroundImage = Image.createImage(backgroundImagePath);

       		}
       		catch (Exception e) {}
       		// The selector and all frames share one try, so an exception on any image leaves the
       		// rest unloaded; paint skips null images. frames already exists here because field
       		// initializers run before the constructor body.
       		try
       		{
       			if (selectorImage == null)
                selectorImage = Image.createImage(selectImagePath);
       			for(int n = 0;n < 8;n++)
       				if (frames[n] == null)
       				frames[n]	= Image.createImage("/0" + (n + 1) + ".png");

       		}
       		catch (Exception e) {}
       }

       public final void paint(Graphics g)
       {
          g.setFont(font);
              int drawRow = 0;

              // Draw background
              if (backgroundImage != null) {
                  g.drawImage(backgroundImage, 0, 0, anchor);
              } else {
                  g.setColor(255, 255, 255);
                  g.fillRect(0, 0, screenWidth-1, screenHeight-1);
              }
              // Draw title
              g.setColor(255, 255, 255);
              if (title != null) {
                  g.drawString(title,
                      (screenWidth - g.getFont().stringWidth(title)) / 2,
                      6,
                      Graphics.TOP | Graphics.LEFT);
              }
              // Separator under the title, at y lineHeight + gap + 3.
              g.drawLine(gap, lineHeight + gap + 3, screenWidth, lineHeight + gap + 3);
              // run() steps frame through 0..7, so this draws the current animation frame; a frame
              // that failed to load is left out.
              if (frames[frame] != null)
                  g.drawImage(frames[frame], 117, 13, anchor);


              // No items
              if (itemCount <= 0) {
                  if (title != null)
                      g.drawString("",
                          (screenWidth - g.getFont().stringWidth(title)) / 2 + 1,
                          topY,
                          anchor);
                  // Nothing more is drawn without items; the loop below needs
                  // items[firstVisible..lastVisible] non-null.
                  return;
              }

              // Draw visible items
              for (int i = firstVisible; i <= lastVisible; i++) {
                  // The selector sits left of leftX by its width plus 3 and 3 pixels above the
                  // text row.
                  if (selectedIndex == i) {
                      if (selectorImage != null) {
                          g.drawImage(selectorImage,
                              leftX - selectorImage.getWidth() - 3,
                              topY + (drawRow * (lineHeight + gap)) - 3,
                              anchor);
                      }
                      g.setColor(0, 0, 255);
                  } else {
                      g.setColor(255, 255, 128);
                  }
                  // Row y is counted from the window start, not the item index: the third visible
                  // row with pitch 29 and topY 80 lands at 138.
                  g.drawString(items[i].text,
                      leftX,
                      topY + (drawRow * (lineHeight + gap)),
                      anchor);
                  drawRow++;
              }
       }
       public final void commandAction(Command c, Displayable s) {

               // Each known command is forwarded unchanged with this canvas as its source; any
               // other command is ignored.
               if(c == selectCommand){
                 listener.commandAction(selectCommand,this);
               }
               if(c == backCommand){
                 listener.commandAction(backCommand,this);
               }
               if(c == exitCommand){
                 listener.commandAction(exitCommand,this);
               }
              }


       //
       // addItem(String item)
       // - Add an item to the list
       //
       public final void addItem(String item) {
               // Writes at itemCount, so items stay packed at the front of the array.
               items[itemCount] = new ListItem();
               items[itemCount].text = item;
               // The window then grows by one while it shows fewer than visibleRows items and an
               // item lies past it; with 8 rows the first eight adds give 0..7 and later adds
               // leave it.
               itemCount++;
               // If we haven't filled the view, show more items:
               if ((lastVisible - firstVisible) < (visibleRows - 1) && lastVisible < itemCount - 1)
                 lastVisible++;
       }





       //
       // removeItem(int item)
       // - Shifts the list down by one, dropping the first item
       //   (the index is not used)
       //
       public final void removeItem(int item)
       {
       	//
       	// Make sure we have an element to remove
       	//
       	if (itemCount > 0)
       	{
       		//
       		// Remove the item from the list
       		//
       		for(int x = 0;x < itemCount - 1;x++) items[x] = items[x+1];
       	    items[itemCount - 1] = null;
        itemCount--;
            // Steps the selection back when it now points past the end and is the last visible
            // item, then clampScroll refits the window.
            if (selectedIndex >= itemCount && selectedIndex != 0 && lastVisible == selectedIndex)
            				--selectedIndex;
            clampScroll();
       	}
       }


       /**
        * The animation thread; run keeps looping only while this field refers to it.
        */
       private Thread thread = null;
       /**
        * Set by showNotify and cleared by hideNotify; run waits while it is false.
        */
       boolean running = false;
       /**
        * Counts 10 ms waits; every 40 of them advance the frame.
        */
       private int tick = 0;
       private Image[] frames = new Image[8];

       public final void showNotify()
       {
           // Restarts the frame timer each time the canvas is shown.
           tick = 0;
           running = true;
           // The first show starts the thread; later shows wake it from the untimed wait in run.
           if (thread == null)
           {
               thread = new Thread(this);
               thread.start();
           }
           else
           {
               synchronized(this)
               {
                   notify();
               }
           }
       }
       public final void hideNotify()
       {
           // Only pauses; the thread stays alive and sleeps in run's else branch.
           running = false;
       }

       public final void run()
       {
           Thread currentThread = Thread.currentThread();
           // The loop ends when thread no longer refers to this thread.
           while (thread == currentThread)
           {
               if (running)
               {
                   tick++;
                   // The frame advances after 40 ticks, roughly every 400 ms plus painting time,
                   // cycling 0..7.
                   if(tick > 39)
                   {
                       tick = 0;
                       if (frame < 7) frame++;
                       else frame = 0;
                   }
                   repaint();
                   try
                   {
                       synchronized(this)
                       {
                           // A timed wait rather than sleep, so a notify can end it early.
                           wait(10);
                       }
                   }
                   catch(InterruptedException ex){}
               }
               else
               {
                   try
                   {
                       synchronized(this)
                       {
                           // Sleeps with no timeout until showNotify calls notify(). running is
                           // read again under the monitor, so a notify() since the check above is
                           // not lost.
                           if (!running)
                               wait();
                       }
                   }
                   catch(InterruptedException ex){}
               }
           }
       }




}
