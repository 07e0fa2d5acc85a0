import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The menu, GameMidlet.menu. Easy and Hard start a new game; continueCommand, "Continue", shows
 * the game in progress again. MyGameCanvas adds it on FIRE and removes it on a win.
 */
public class GameMenu extends List implements CommandListener {
    public Command continueCommand = new Command("Continue", Command.SCREEN, 1);
    public GameMidlet midlet;

    public GameMenu(GameMidlet midlet) {
        super("Puzzle", List.IMPLICIT, new String[] { "Easy", "Hard" }, null);
        this.midlet = midlet;
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable s) {
        // Escolher Easy ou Hard cria um jogo novo; Continue apenas volta ao jogo guardado
        if (c == SELECT_COMMAND) {
            midlet.game = new MyGameCanvas(midlet, null, getSelectedIndex() == 1);
        }
        Display.getDisplay(midlet).setCurrent(midlet.game);
    }
}
