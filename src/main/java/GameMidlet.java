import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It opens on the menu, a_3, and keeps the game in progress in a_2.
 */
public class GameMidlet extends MIDlet {
    // Jogo em andamento, null antes do primeiro jogo e depois de uma vitória
    public MyGameCanvas a_2;
    // Menu principal
    public GameMenu a_3 = new GameMenu(this);

    protected void startApp() {
        Display.getDisplay(this).setCurrent(a_3);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
