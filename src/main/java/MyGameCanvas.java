import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Sliding-tile puzzle drawn straight into the canvas's off-screen Graphics. The board always fills
 * 240x320: easy is 4 columns x 60 px by 5 rows x 64 px, hard is 8 x 30 by 10 x 32. Arrays are
 * indexed [column][row].
 */
public class MyGameCanvas extends GameCanvas implements Runnable {
    // Informações da Imagem
    public int tileWidth;
    public int tileHeight;
    // Opções de jogo
    public boolean needsShuffle = true;
    /**
     * Milliseconds slept per animation frame and per shuffle tap. The shuffle sets it to 1 and
     * restores it when the shuffle ends.
     */
    public int pausa = 25;	// Pausa para animação
    // Matriz de Tiles
    public Image tiles[][];
    // Objetos Gráficos
    public Graphics g;
    public boolean blank[][];
    private int row, col;
    public int moves = 0;
    public boolean shuffled = false;
    public boolean won = false;
    /**
     * Slide direction read by run(): 1 right, 2 left, 3 up, 4 down.
     */
    public int dirMov;
    /**
     * Starts true, so taps do nothing until the first tap starts the shuffle. While a slide
     * animates it is true, and any further slide call returns without moving.
     */
    public boolean busy = true;
    public boolean hard;
    public int rows, cols;

    public GameMidlet midlet;
    public Image sourceImage = null;
    /**
     * Current cell contents as ids. solvedIds keeps the starting layout, and isSolved() compares
     * the two.
     */
    public int tileIds[][];
    public int solvedIds[][];

    public MyGameCanvas(GameMidlet midlet, Image sourceImage, boolean hard) {
        super(false); // don't suppress key events.
        // Cria uma matriz de espaços em branco
        // Preenchida com 'false' por padrão (então precisamos passar por ela manualmente)
        this.hard = hard;
        // Tile size times grid size must stay 240x320, because the shuffle taps and the grid lines
        // in run() use those fixed numbers.
        if (!hard) {
            this.rows = 5;
            this.cols = 4;
            this.tileWidth = 60;
            this.tileHeight = 64;
        } else {
            this.rows = 10;
            this.cols = 8;
            this.tileWidth = 30;
            this.tileHeight = 32;
        }

        tiles = new Image[cols][rows];
        blank = new boolean[cols][rows];
        tileIds = new int[cols][rows];
        solvedIds = new int[cols][rows];

        this.sourceImage = sourceImage;
        this.midlet = midlet;

        // Preenche a matriz
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                blank[i][j] = false;
            }
        }

        // Coloca um 'espaço em branco' no canto inferior direito
        blank[cols - 1][rows - 1] = true;

        // Ativa o modo de tela cheia.
        setFullScreenMode(true);
        // Cria os objetos Gráficos
        g = getGraphics();

        try {
            Image fullImg = sourceImage; // Atribui a Image passada no construtor para a variável usada para desenhar

            if (fullImg == null) {
                System.out.println("Image is null. Loading default image.");
                fullImg = Image.createImage("/puzzle.png");
            }

            // Carrega a imagem e divide as imagens em tiles onde serão atribuídas em uma matriz Image tiles[i][j]
            for (int i = 0; i < cols; i++) {
                for (int j = 0; j < rows; j++) {
                    // Each sub-image is one pixel narrower and shorter than its cell, leaving a 1
                    // px seam. The last easy column starts at 180 and is 59 px wide, so it ends at
                    // 239 and the source must be at least 240x320.
                    tiles[i][j] = Image.createImage(fullImg, i * tileWidth, j * tileHeight, tileWidth - 1, tileHeight - 1, 0);
                    // The ids are the sub-images' hash codes and are only compared for equality.
                    this.tileIds[i][j] = tiles[i][j].hashCode();
                    this.solvedIds[i][j] = this.tileIds[i][j];
                    System.out.println(tileIds[i][j]);
                    if (i != cols - 1 || j != rows - 1) // Verifica se a posição do Tile é diferente da posição inferior direita        
                        g.drawImage(tiles[i][j], i * tileWidth, j * tileHeight, Graphics.TOP | Graphics.LEFT);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used both for real taps and for the synthetic taps of the shuffle thread, one at a time.
     * Only a cell next to the blank slides into it.
     */
    public synchronized void pointerPressed(int x, int y) {
        // After a win, a tap shows midlet.menu and sets midlet.game to null. The rest of this method
        // still runs for that tap.
        if (won) {
            // Alterna do vencedor de volta para o menu
            Display.getDisplay(midlet).setCurrent(midlet.menu);
            midlet.game = null; // Reinicia o jogo :)
        }

        // Only the first tap starts the shuffle. That same tap then falls through to the move
        // logic below.
        if (needsShuffle == true) {
            needsShuffle = false;
            // Inicia a Thread de embaralhar
            // que fará o loop através do pressionamento de tela aleatório
            Thread shuffleThread = new Thread(new Runnable() {

                // Inicia o gerador aleatório
                Random gen = new Random();
                int currentThreadCount = 0;
                int oldPausa;

                // Acelera a animação enquanto embaralha
                {
                    // currentThreadCount is still 0 while this initializer runs, so the old pause
                    // is always saved and the pause set to 1 ms.
                    if (currentThreadCount <= 0) {
                        oldPausa = pausa;
                        pausa = 1;
                    }
                }

                public void run() {
                    // The counter belongs to this one Runnable, so it only stops a second run() of
                    // this same object.
                    if (currentThreadCount > 0)
                        return; // retorna ao acabar o embaralhamento (Conta o número de threads)

                    currentThreadCount++;
                    int maxCount = 2000;

                    if (hard) {
                        maxCount = 4000;
                    } else {
                        maxCount = 2000;
                    }

                    // Each pass is one random tap. The remainder is made non-negative, so x falls
                    // in 0..239 and y in 0..319, which is always inside the board. Taps next to no
                    // blank do nothing.
                    for (int i = 0; i < maxCount; i++) {
                        try {
                            Thread.sleep(pausa);

                            // Gera um ponto x aleatório
                            int randomX = gen.nextInt() % 240;
                            if (randomX < 0) {
                                randomX *= -1;
                            }
                            // Gera um ponto y aletório
                            int randomY = gen.nextInt() % 320;
                            if (randomY < 0) {
                                randomY *= -1;
                            }
                            pointerPressed(randomX, randomY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                    // Waits for the last tap's slide to end, which leaves busy false, then puts
                    // back the normal pause, and only from here counts moves and allows a win.
                    while (busy) {
                        try {
                            Thread.sleep(pausa);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    pausa = oldPausa;
                    shuffled = true; // Indica que podemos iniciar a contagem de movimentos
                }
            });
            shuffleThread.start();
            // Clears the initial lock so this tap and the shuffle taps can move tiles.
            busy = false;
        }
        if (busy == true) {
            return;
        }
        // Obtém as coordenadas com base na largura da imagem
        col = x / tileWidth;
        row = y / tileHeight;
        System.out.println("[" + col + "][" + row + "]");
        // A screen larger than the board gives taps right of or below it, which move nothing.
        if (col >= cols || row >= rows) {
            return;
        }

       // x / tileWidth gives the column: x = 125 is column 2 in easy and column 4 in hard. The
       // first and last column or row only look one way, so no index goes outside the arrays.
       if (hard) {
        switch (col) {
        case 0:
            if (blank[col + 1][row]) {
                blank[col][row] = true;
                blank[col + 1][row] = false;
                slideRight(col, row);
            }
        // Reached from case 0 by fall-through.
        default:
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:if (blank[col + 1][row]) {
                blank[col][row] = true;
                blank[col + 1][row] = false;
                slideRight(col, row);
            }else if (blank[col -1][row]) {
                blank[col][row] = true;
                blank[col -1][row] = false;
                slideLeft(col, row);
            }
            // Não há break aqui, deliberadamente
        case 7:if (blank[col - 1][row]) {
                blank[col][row] = true;
                blank[col - 1][row] = false;
                slideLeft(col, row);
            }
        }
        switch (row) {
        case 0:
            if (blank[col][row + 1]) {
                blank[col][row] = true;
                blank[col][row + 1] = false;
                slideDown(col, row);
            }
        default:
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:if (blank[col][row + 1]) {
                blank[col][row] = true;
                blank[col][row + 1] = false;
                slideDown(col, row);
            }else if (blank[col][row - 1]) {
                blank[col][row] = true;
                blank[col][row - 1] = false;
                slideUp(col, row);
            }
            // Não há break aqui, deliberadamente
        case 9:
            if (blank[col][row - 1]) {
                blank[col][row] = true;
                blank[col][row - 1] = false;
                slideUp(col, row);
            }
        }
       }else {
        switch (col) {
        case 0:
            if (blank[col + 1][row]) {
                blank[col][row] = true;
                blank[col + 1][row] = false;
                slideRight(col, row);
            }
        default:
            break;
        case 1:
        case 2:
            if (blank[col + 1][row]) {
                blank[col][row] = true;
                blank[col + 1][row] = false;
                slideRight(col, row);
            }else if (blank[col -1][row]) {
                blank[col][row] = true;
                blank[col -1][row] = false;
                slideLeft(col, row);
            }
            // Não há break aqui, deliberadamente
        case 3:if (blank[col - 1][row]) {
                blank[col][row] = true;
                blank[col - 1][row] = false;
                slideLeft(col, row);
            }
        }
        switch (row) {
        case 0:
            if (blank[col][row + 1]) {
                blank[col][row] = true;
                blank[col][row + 1] = false;
                slideDown(col, row);
            }
        default:
            break;
        case 1:
        case 2:
        case 3:
            if (blank[col][row + 1]) {
                blank[col][row] = true;
                blank[col][row + 1] = false;
                slideDown(col, row);
            }else if (blank[col][row - 1]) {
                blank[col][row] = true;
                blank[col][row - 1] = false;
                slideUp(col, row);
            }
            // Não há break aqui, deliberadamente
        case 4:
            if (blank[col][row - 1]) {
                blank[col][row] = true;
                blank[col][row - 1] = false;
                slideUp(col, row);
            }
        }
       }
    }

    /**
     * Copies the tapped tile's image into the blank cell on its right. run() then animates the old
     * cell using the fields col and row, not these parameters, and the ids are swapped afterwards.
     * slideLeft, slideUp and slideDown do the same in their own directions.
     */
    private void slideRight(int col, int row) {
        // Para evitar que o usuário faça um movimento antes que a Thread termine sua execução
        if (busy) {
            return;
        }
        // Set before the thread starts so that a second call returns until run() clears it.
        busy = true;
        dirMov = 1; // 1 é direito
        tiles[col + 1][row] = null; // O extra é coletado em background (garbage collected) :)
        tiles[col + 1][row] = Image.createImage(tiles[col][row]);
        // Nova Thread é criada quando necessário para a animação poder acontecer
        Thread t = new Thread(this);
        t.start();
        // Atualiza mapeamento do ID Tile
        int x = tileIds[col][row];
        tileIds[col][row] = tileIds[col + 1][row];
        tileIds[col + 1][row] = x;
    }

    private void slideLeft(int col, int row) {
        if (busy) {
            return;
        }
        busy = true;
        dirMov = 2;
        tiles[col - 1][row] = null;
        tiles[col - 1][row] = Image.createImage(tiles[col][row]);

        // Nova Thread é criada quando necessário para a animação poder acontecer
        Thread t = new Thread(this);
        t.start();
        // Atualiza mapeamento do INT Tile
        int x = tileIds[col][row];
        tileIds[col][row] = tileIds[col - 1][row];
        tileIds[col - 1][row] = x;
    }

    private void slideUp(int col, int row) {
        if (busy) {
            return;
        }
        busy = true;
        dirMov = 3;
        tiles[col][row - 1] = null;
        tiles[col][row - 1] = Image.createImage(tiles[col][row]);

        // Nova Thread é criada quando necessário para a animação poder acontecer
        Thread t = new Thread(this);
        t.start();
        // Atualiza mapeamento do INT Tile
        int x = tileIds[col][row];
        tileIds[col][row] = tileIds[col][row - 1];
        tileIds[col][row - 1] = x;
    }

    private void slideDown(int col, int row) {
        if (busy) {
            return;
        }
        busy = true;
        dirMov = 4;
        tiles[col][row + 1] = null;
        tiles[col][row + 1] = Image.createImage(tiles[col][row]);

        // Nova Thread é criada quando necessário para a animação poder acontecer
        Thread t = new Thread(this);
        t.start();
        // Atualiza mapeamento do INT Tile
        int x = tileIds[col][row];
        tileIds[col][row] = tileIds[col][row + 1];
        tileIds[col][row + 1] = x;
    }

    /**
     * Runs on its own thread for each slide. It draws one animation, redraws the grid seams,
     * checks for a win and then releases busy.
     */
    public void run() {
        if (shuffled)
            moves++; // Aumenta o número de movimentos
        g.setColor(0xffffff);
        int extra = 0; // margem extra da animação no modo difícil

        if (hard) {
            extra = 2;
        } else {
            extra = 0;
        }
        switch (dirMov) {
        case 1: // Direito
            System.out.println("Run: DIR");
            // Steps of 4 px: easy right runs i = 0..60, which is 16 frames, about 400 ms at a 25
            // ms pause. Hard adds 2, so i = 0..32, which is 9 frames.
            for (int i = 0; i <= tileWidth + extra; i += 4) {
                try {
                    Thread.sleep(pausa);
                    // Fills the source cell with white each frame so the previous frame's copy
                    // does not remain.
                    g.fillRect(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                    g.drawImage(tiles[col][row], i + col * tileWidth, row * tileHeight, Graphics.TOP | Graphics.LEFT);

                    repaint();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            break;
        case 2: // Esquerdo
            System.out.println("Run: ESQ");
            for (int i = 0; i <= tileWidth + extra; i += 4) {
                try {
                    Thread.sleep(pausa);
                    g.fillRect(col * tileWidth - 1, row * tileHeight, tileWidth, tileHeight);
                    g.drawImage(tiles[col][row], col * tileWidth - i, row * tileHeight, Graphics.TOP | Graphics.LEFT);
                    repaint();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            break;
        case 3: // Acima
            System.out.println("Run: CIM");
            for (int i = 0; i <= tileWidth + 4; i += 4) {
                try {
                    Thread.sleep(pausa);
                    g.fillRect(col * tileWidth - 1, row * tileHeight, tileWidth, tileHeight);
                    g.drawImage(tiles[col][row], col * tileWidth, row * tileHeight - i, Graphics.TOP | Graphics.LEFT);
                    repaint();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            break;
        case 4: // Abaixo
            System.out.println("Run: BAI");
            for (int i = 0; i <= tileHeight + 1; i += 4) {
                try {
                    Thread.sleep(pausa);
                    g.fillRect(col * tileWidth, row * tileHeight, tileWidth, tileHeight);
                    g.drawImage(tiles[col][row], col * tileWidth, i + row * tileHeight, Graphics.TOP | Graphics.LEFT);
                    repaint();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
        // Redesenha as linhas chatas que se perdem
        g.drawLine(0, 63, 240, 63);
        g.drawLine(0, 127, 240, 127);
        g.drawLine(0, 191, 240, 191);
        g.drawLine(0, 255, 240, 255);

        // Seams sit at one pixel before each easy cell edge: x = 60k-1 and y = 64k-1.
        g.drawLine(59, 0, 59, 320);
        g.drawLine(119, 0, 119, 320);
        g.drawLine(179, 0, 179, 320);
        if(hard) {
        // Hard adds the seams between those lines: y = 32k-1 for odd k and x = 30k-1 for odd k.
        g.drawLine(0, 31, 240, 31);
        g.drawLine(0, 95, 240, 95);
        g.drawLine(0, 159, 240, 159);
        g.drawLine(0, 223, 240, 223);
        g.drawLine(0, 287, 240, 287);
        
        g.drawLine(29, 0, 29, 320);
        g.drawLine(89, 0, 89, 320);
        g.drawLine(149, 0, 149, 320);
        g.drawLine(209, 0, 209, 320);
        }

        repaint();

        // The message box is 200x80 at (20,60), with text lines 15 px apart.
        if (isSolved()) {
            g.setColor(0xC0C0C0); 

            g.drawRect(20, 60, 200, 80);
            g.drawRect(21, 61, 198, 78);
            g.setColor(0xFFFFFF); 

            g.fillRect(22, 62, 197, 77);
            g.setColor(0x000000); 

            int y = 0;
            g.drawString("Congratulations:", 0 + 25, 60 + y + 5, g.LEFT | g.TOP);
            y += 15;
            g.drawString("You won the game!", 0 + 25, 60 + y + 5, g.LEFT | g.TOP);
            y += 15;
            g.drawString("Difficulty: " + (hard?"Hard": "Easy"), 0 + 25, 60 + y + 5, g.LEFT | g.TOP);
            y += 15;
            g.drawString("Movements: " + moves, 0 + 25, 60 + y + 5, g.LEFT | g.TOP);
            // The next tap goes back to midlet.menu. Its continueCommand is removed here, and
            // keyPressed adds it back on FIRE.
            won = true;
            midlet.menu.removeCommand(midlet.menu.continueCommand);
            repaint();
        }

        this.busy = false;

    }

    public void pointerReleased(int x, int y) {
    }

    public void keyPressed(int keyCode) {
        System.out.println("KeyPressed: " + keyCode);
        System.out.println("Values of Canvas Keys:\nFire: 8\nDOWN: 6\nUP: 1\nLEFT: 2\nRIGHT: 5");
        System.out.println("GameAction: " + getGameAction(keyCode));
        // FIRE leaves the puzzle for midlet.menu at any time and puts continueCommand back on it first.
        if (getGameAction(keyCode) == Canvas.FIRE) {
            midlet.menu.addCommand(midlet.menu.continueCommand);
            Display.getDisplay(midlet).setCurrent(midlet.menu);
        }
    }

    /**
     * Before the shuffle ends this always returns false, so the solved starting layout never
     * counts as a win.
     */
    public final boolean isSolved() {
        boolean win = true;
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                if (tileIds[x][y] != solvedIds[x][y]) {
                    win = false;
                }
            }
        }
        return shuffled ? win : false;
    }

}
