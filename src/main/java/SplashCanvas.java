import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: the game's name on a plain background while JumpingBall builds the play field
 * and the menus. Its thread, started when it is shown, waits until they are built, then plays the
 * welcome sound and opens the main menu.
 */
final class SplashCanvas extends Canvas implements Runnable
{
    private JumpingBall midlet;
    private Thread thread = null;

    public SplashCanvas(JumpingBall midlet)
    {
        JumpingBall.setFullScreen(this);
        this.midlet = midlet;
    }

    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.drawString("Jumping Ball", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    public final void showNotify()
    {
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * PlayField's constructor sets ready, and startApp builds menuList last.
     */
    public final void run()
    {
        while (!midlet.ready || midlet.menuList == null)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException ex) {}
        }
        midlet.playMusic(1);
        midlet.showMenu(1);
    }
}
