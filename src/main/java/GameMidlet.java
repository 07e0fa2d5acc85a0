import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It opens on the menu and keeps the game in progress.
 */
public class GameMidlet extends MIDlet {
    // Jogo em andamento, null antes do primeiro jogo e depois de uma vitória
    public MyGameCanvas game;
    // Menu principal
    public GameMenu menu = new GameMenu(this);

    protected void startApp() {
        Display.getDisplay(this).setCurrent(menu);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
