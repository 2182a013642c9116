/*
 * Canvas that shows a title, a separator line and a block of text that setText word-wraps into the
 * lines array. paint draws lines from scrollOffset until the screen is full and records
 * lastVisibleLine, which keyPressed reads to decide whether the down key may scroll. With no lines
 * it shows emptyMessage, and a single line is centred mid-screen. The OK command, and the soft
 * keys -6 and -7, are passed on to the listener given to the constructor.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoForm extends Canvas implements CommandListener
{
    private CommandListener listener;
    private String emptyMessage = "No Data " ;
    String title;
    private Image backgroundImage;
    /**
     * Starts with five slots; ensureLineCapacity adds five more each time setText reaches the end.
     */
    private String[] lines = {null,null,null,null,null};
    private int lineCount;
    private  int scrollOffset;
    private int totalLines;
    private int lastVisibleLine;
    private int screenWidth, screenHeight;
    private int lineSpacing;
    private int padding = 6;
    private int[] backgroundColor = {0, 0, 0};
    private int[] textColor = {255, 255, 255};
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Field initializers run before the constructor body, so these sizes are read before the
     * constructor's setFullScreen call.
     */
    private int canvasHeight = getHeight();
    private int canvasWidth = getWidth();
    /**
     * Used as the x start and a y offset of the separator line; on a 320-pixel-high canvas it is
     * 15.
     */
    private int marginY = canvasHeight / 21;
    public Command okCommand;
   private int fontHeight = font.getHeight();
   private Image upArrow;
   private Image downArrow;

    public InfoForm(CommandListener parent, String formTitle, String backgroundImagePath, JumpingBall game)
    {
    JumpingBall.setFullScreen(this);


        scrollOffset = 0;
        lineCount = 0;
        totalLines = 0;

        title = formTitle;
       screenWidth = getWidth();
       screenHeight = getHeight();
       // Row pitch for text: font height plus the 6-pixel padding, e.g. 14 + 6 = 20.
       lineSpacing = font.getHeight() + padding;
       this.listener = parent;
       okCommand = new Command("Ok", Command.OK, 2);
       try 
       {
           // If the image can't be loaded the field stays null and paint fills the area below y 17
           // with backgroundColor instead.
           if (backgroundImage == null)
               backgroundImage = Image.createImage(backgroundImagePath);
       }
       catch (Exception e) {}
       try
       {
             // A failed load leaves the arrow that failed, and any after it, null.
             upArrow = Image.createImage("/upArrow.png");
             downArrow = Image.createImage("/downArrow.png");
       }catch(IOException io)
       {}
    }

    public final void paint(Graphics g)
    {
        g.setFont(font);
        // Top of the body text; with a title it is reset to font height plus 3, then 15 is added,
        // so a 14-pixel font starts text at y 32 either way.
        int yPos = 17;
        if (backgroundImage == null) 
        {
             g.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
            g.fillRect(0, 17, screenWidth, screenHeight);

        }
        else
        {
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(255, 255, 255);

        if (title != null) 
        {
            g.drawString(title,
             (screenWidth - font.stringWidth(title)) / 2,
             6, Graphics.TOP | Graphics.LEFT);

             yPos = font.getHeight() + padding/2;
        }
         // Separator under the title, from x marginY to the right edge.
         g.drawLine(marginY , fontHeight + marginY + 3 ,canvasWidth, fontHeight + marginY + 3);
         yPos += 15;
        if(lineCount == 0)
        {
        g.setColor(textColor[0], textColor[1], textColor[2]);
        g.drawString(emptyMessage, (screenWidth - font.stringWidth(emptyMessage)) / 2, yPos + padding/2, Graphics.TOP | Graphics.LEFT);
         }
        else if (lineCount == 1)
        {
            // A single line is centred horizontally at mid-height rather than placed at yPos, and
            // keeps the white set before the title.
            g.drawString(lines[0],screenWidth/2,  screenHeight/2, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            g.setColor(textColor[0], textColor[1], textColor[2]);

            // Drawing starts at the first scrolled line and stops before a row would reach the
            // bottom: with yPos 32, pitch 20 and height 320, rows land at 32 through 292.
            int i = scrollOffset;
            // Draw lines until we run out of items or screen space
            while (i < lineCount && yPos + lineSpacing < screenHeight)
            {
                g.drawString(lines[i], 3, yPos, Graphics.TOP | Graphics.LEFT);
                yPos += lineSpacing;
                i++;
            }
            // Save last visible index for paging logic
            lastVisibleLine = i;
            // Draw up/down arrows if needed
            if (scrollOffset > 0) 
            {
                // The up arrow shows only once the view has been scrolled; both arrows are
                // anchored to the bottom edge near the centre.
                g.drawImage(upArrow, screenWidth / 2 - 6, screenHeight, //x y position
                      Graphics.BOTTOM | Graphics.LEFT);
            }
            if (lastVisibleLine < lineCount)
            {
                g.drawImage(downArrow, screenWidth / 2 - 14, screenHeight, //x y position
                      Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    public final void commandAction(Command c, Displayable s)
    {
       if(c == okCommand){
             // Forwards the OK command with this canvas as its source, so the parent decides what
             // follows.
             listener.commandAction(okCommand,this);
           }

      }




    public final void setText(String text) {
        // Reset internal state
        scrollOffset = 0;
        lineCount = 0;
        // lines[0] must hold an empty string because words are appended with +=.
        lines[lineCount] = "";
        int currentWidth = 0;
        int wordLen = 0;
        int spaceWidth = 5; // Width reserved for a space

        // Trailing space so the last word is flushed
        String input = text + " ";
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ' || chars[i] == '\n') {
                // The word is the wordLen characters just before the separator; two separators in
                // a row give an empty word that still adds a space.
                String word = String.valueOf(chars, i - wordLen, wordLen);
                int wordWidth = font.stringWidth(word);
                // Wraps when the word won't fit in the remaining width less 5 pixels, e.g. width
                // 240, used 200, word 40: 40 > 35 starts a new line.
                if (wordWidth > screenWidth-currentWidth-5) {
                    currentWidth = 0;
                    lineCount++;
                    ensureLineCapacity(lineCount);
                    lines[lineCount] = "";
                }
                // Each word is stored with a trailing space and counted as its width plus
                // spaceWidth.
                lines[lineCount] += word + " ";
                currentWidth += wordWidth + spaceWidth;

                // A newline ends the line after its word has been placed.
                if (chars[i] == '\n') {
                    currentWidth = 0;
                    lineCount++;
                    ensureLineCapacity(lineCount);
                    lines[lineCount] = "";
                }
                wordLen = 0;
            } else {
                wordLen++;
            }
        }
        // If the last line has any content, increment lineCount; empty text keeps lineCount 0
        if (currentWidth > 0 && text.length() > 0) lineCount++;
        ensureLineCapacity(lineCount);
        // keyPressed compares this with lastVisibleLine from the last paint.
        totalLines = lineCount;

    }




    private void ensureLineCapacity(int requiredIndex)
    {
        // Grows only when the index equals the length; callers step lineCount by one, so it never
        // skips past the end. Five slots become ten, and so on.
        if (requiredIndex == lines.length)
        {
            String[] newLines = new String[lines.length + 5];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            lines = null;
            lines = newLines;
            System.gc();
        }
    }



    /**
     * KEY_NUM8 and KEY_NUM2 are accepted as down and up alongside the game actions.
     * Every key causes a repaint.
     */
    public final void keyPressed(int key)
    {
        if ((getGameAction(key) == Canvas.DOWN) || (key == Canvas.KEY_NUM8))
        {
                // Scrolls only while lines remain below the last one painted; lastVisibleLine
                // comes from the previous paint.
                if (totalLines > lastVisibleLine)
                {
                scrollOffset++;
                }

        }
        else if ((getGameAction(key) == Canvas.UP) || (key == Canvas.KEY_NUM2))
        {
                if (scrollOffset > 0)
                scrollOffset--;

        }
        // A full-screen canvas gets the soft keys (-6, -7 on this phone) as keys, not as commands
        else if (key == -6 || key == -7)
        {
                commandAction(okCommand, this);
        }

                 repaint();
    }






    public final void showNotify()
    {
        repaint();
    }







}
