/*
 * Cuts a sprite sheet into equal cells and draws one cell at the sprite's position. The
 * constructor checks that the cell size divides the sheet evenly. initFrames then records each
 * cell's top-left corner in row-major order and fills sequence with the identity mapping. setFrame
 * picks a sequence slot, and paint maps that slot through sequence to a cell and then to frameX
 * and frameY before handing the rectangle to the sheet. Positions go through pivotX and pivotY,
 * which are both zero for transform 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameSprite extends PositionedSprite {

    /**
     * Number of cells, columns times rows; sequence, frameX and frameY are all built with this
     * length.
     */
    private int         frameTotal;
    private int         frameWidth;
    private int         frameHeight;
    /**
     * Slot in sequence chosen by setFrame, not a cell index; paint maps it through sequence.
     */
    private int         frameIndex;
    private int         playhead;
    private int[]       frameX;
    private int[]       frameY;
    private int[]       sequence;
    private CachedImage sheet;

    public FrameSprite (CachedImage sheet, int frameWidth, int frameHeight) {
        super(frameWidth, frameHeight);
        // Rejects sizes that leave a remainder: a 50-pixel-wide sheet with 16-pixel frames gives
        // 50 % 16 = 2 and throws, while 64 with 16 gives four columns. The check comes after the
        // super call because Java requires that call first.
        if (frameWidth <= 0 || frameHeight <= 0 || sheet.getWidth() % frameWidth != 0 || sheet.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException("Sprite " + sheet.name + " (iw:" + sheet.getWidth() + ",ih:" + sheet.getHeight() + ", frameSize:" + frameWidth + "," + frameHeight + ")");
        }
        this.initFrames(sheet, frameWidth, frameHeight);
        // For transform 0 both pivot calls return 0, so x and y come out unchanged.
        this.x += this.pivotX(0, 0, 0) - this.pivotX(0, 0, 0);
        this.y += this.pivotY(0, 0, 0) - this.pivotY(0, 0, 0);
        this.width = this.frameWidth;
        this.height = this.frameHeight;
        this.playhead = 0;
    }

    @Override
    public final void setPosition (int x, int y) {
        // Stores the given point minus the transform-0 pivot, which is 0, so the sprite's top-left
        // lands exactly at (x, y).
        super.x = x - this.pivotX(0, 0, 0);
        super.y = y - this.pivotY(0, 0, 0);
    }

    public final void setFrame (int sequenceIndex) {
        // Valid slots run from 0 to sequence.length - 1; with 8 frames, setFrame(8) throws with
        // the sheet name in the message.
        if (sequenceIndex < 0 || sequenceIndex >= this.sequence.length) {
            throw new IndexOutOfBoundsException("setFrame frameSequence.length: " + this.sequence.length + ", sequenceIndex: " + sequenceIndex + ", " + this.sheet.name);
        }
        this.frameIndex = sequenceIndex;
    }

    public final int getFrameWidth () {
        return this.frameWidth;
    }

    public final int getFrameHeight () {
        return this.frameHeight;
    }

    public final int getFrameCount () {
        // Equals frameTotal, since initFrames gives sequence one entry per cell.
        return this.sequence.length;
    }

    @Override
    public final void paint (Graphics g) {
        // A null graphics fails even when the sprite is hidden, because this check runs before the
        // visibility test.
        if (g == null) {
            throw new NullPointerException();
        }
        if (this.visible) {
            // Maps the slot to a cell through sequence, then passes that cell's corner and size, a
            // transform of 0 and the sprite position to the sheet.
            this.sheet.draw(g, this.frameX[this.sequence[this.frameIndex]], this.frameY[this.sequence[this.frameIndex]], this.frameWidth, this.frameHeight, 0, this.x, this.y);
        }
    }

    private void initFrames (CachedImage sheet, int frameWidth, int frameHeight) {
        int sheetWidth = sheet.getWidth();
        int sheetHeight = sheet.getHeight();
        // Example: a 64x32 sheet with 16x16 frames gives 4 columns, 2 rows and 8 cells; cell 5 is
        // found at (16, 16).
        int columns = sheetWidth / frameWidth;
        int rows = sheetHeight / frameHeight;
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameTotal = columns * rows;
        this.frameX = new int[this.frameTotal];
        this.frameY = new int[this.frameTotal];
        this.frameIndex = 0;
        this.sequence = new int[this.frameTotal];
        int currentFrame = 0;
        int offsetY = 0;
        // Walks rows top to bottom and columns left to right, so cell numbers increase along each
        // row; the constructor's divisibility check makes the loop fill exactly frameTotal
        // entries.
        while (offsetY < sheetHeight) {
            int offsetX = 0;
            while (offsetX < sheetWidth) {
                this.frameX[currentFrame] = offsetX;
                this.frameY[currentFrame] = offsetY;
                this.sequence[currentFrame] = currentFrame;
                ++currentFrame;
                offsetX += frameWidth;
            }
            offsetY += frameHeight;
        }
    }

    /**
     * Maps a transform code from 0 to 7 to a horizontal offset of 0, frameWidth - 1 or frameHeight
     * - 1; any other code throws, and the x and y arguments do not affect the result.
     */
    private int pivotX (int x, int y, int transform) {
        int pivot;
        switch (transform) {
            case 0: {
                pivot = 0;
                break;
            }
            case 1: {
                pivot = 0;
                break;
            }
            case 2: {
                pivot = this.frameWidth - 1;
                break;
            }
            case 3: {
                pivot = this.frameWidth - 1;
                break;
            }
            case 4: {
                pivot = 0;
                break;
            }
            case 5: {
                pivot = this.frameHeight - 1;
                break;
            }
            case 6: {
                pivot = 0;
                break;
            }
            case 7: {
                pivot = this.frameHeight - 1;
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        return pivot;
    }

    /**
     * Vertical counterpart of pivotX using the same codes; for example, code 1 gives frameHeight -
     * 1 and code 6 gives frameWidth - 1.
     */
    private int pivotY (int x, int y, int transform) {
        int pivot;
        switch (transform) {
            case 0: {
                pivot = 0;
                break;
            }
            case 1: {
                pivot = this.frameHeight - 1;
                break;
            }
            case 2: {
                pivot = 0;
                break;
            }
            case 3: {
                pivot = this.frameHeight - 1;
                break;
            }
            case 4: {
                pivot = 0;
                break;
            }
            case 5: {
                pivot = 0;
                break;
            }
            case 6: {
                pivot = this.frameWidth - 1;
                break;
            }
            case 7: {
                pivot = this.frameWidth - 1;
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
        return pivot;
    }
}
