/**
 * Holds a typing position (page, line and character) and a page layout for drawScrollText;
 * initScroller fits (bottom - y) / font height lines per page and counts pages rounding up, so 23
 * lines at 10 per page make 3.
 */
class TextScroller {

    public final void initScroller(int x, int y, int bottom, String lines[]) {
        startX = x;
        startY = y;
        charIndex = 0;
        lineIndex = 0;
        pageIndex = 0;
        linesPerPage = (bottom - y) / GameCanvas.fontHeight(GameCanvas.textFont);
        pageCount = (lines.length / linesPerPage) + ((lines.length % linesPerPage) != 0 ? 1 : 0);
        finished = true;
    }

    public int startX;

    public int startY;

    public int lineIndex;

    public int charIndex;

    public int pageIndex;

    public int linesPerPage;

    public int pageCount;

    public boolean finished;
}
