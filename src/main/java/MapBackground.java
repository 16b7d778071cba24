/*
 * Loads a level's tile images from a tileset sheet, and its map data from resource streams: tile
 * indices, collision flags, enemy spawners, scroll lines, objects and object links. Each frame it
 * then eases the horizontal camera, releases spawns, advances lines and paints the 11x11-tile
 * view. All level state lives in static fields shared with GameScreen, and scrollX together with
 * lineIndex drives spawning, line changes and painting alike. readMap must run before
 * updateScroll, paintBackground, isBlocked or isStep, and loadMap must have filled tileImages
 * before painting, because painting indexes tileImages by tileMap values.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling tile background: loads the tiles and the map (spawns, lines,
 * objects, switches), drives the scroll between lines and paints the
 * visible area from a column cache.
 */
public final class MapBackground {
    public static int curCol=0;
    public static int curRow=0;
    /**
     * Holds two meanings inside paintBackground: first one past the last column to render, then
     * scrollX's pixel offset inside the ring buffer.
     */
    public static int wrapX=0;
    /**
     * Set once no eligible spawner is left for the current line and the camera has reached it;
     * together with no live enemies it moves play to the next line.
     */
    public static boolean allSpawned=false;

    /**
     * Left edge of the camera in pixels; the view is 176 pixels (11 tiles) wide.
     */
    public static int scrollX=0;
    public static int scrollY=0;
    /**
     * Backward scrolling stops at prevLineX, and forward scrolling stops where the view's right
     * edge meets nextLineX.
     */
    public static int prevLineX=0;
    public static int curLineX=0;
    public static int nextLineX=0;

    /**
     * Pixel x of each line, read as a tile count times 16; the last entry only marks the level's
     * end.
     */
    public static int lineXs[]=null;
    /**
     * Cinematic id to play when the camera reaches each line, set to -1 once played.
     */
    public static byte lineCinemas[]=null;
    public static byte lineIndex=0;

    public static int spawnCount;
    /**
     * Each position is a tile index of column*mapHeight+row, matching the column-major order of
     * tileMap.
     */
    public static int spawnPos[];
    /**
     * The top bit is the direction; because the byte is signed, a set bit makes spawnFlags>>7
     * equal -1, so it is tested with !=0.
     */
    public static byte spawnFlags[];//delay,dir
    /**
     * Starts at -1; while it holds an enemy index the spawner is skipped.
     */
    public static short spawnIds[];
    /**
     * Line a spawner belongs to; -1 marks the player start entry or a retired spawner.
     */
    public static byte spawnLine[];
    /**
     * Per spawner, enemy types from the high nibble and remaining counts from the low nibble of
     * one byte each.
     */
    public static byte spawnTypes[][];
    public static byte spawnCounts[][];

    /**
     * Ring buffer of 12 tile columns of 11 rows, 192x176 pixels, reused as the camera moves.
     */
    public static Image buffer=null;
    private static Graphics bufferGraphics=null;

    /**
     * For each ring slot, the map column currently drawn there, or -1 when empty.
     */
    private static int cachedCols[]=null;
    private static int bufferWidth=0; 	//number of pixels
    private static int cacheSize=0;	//total number of columns
    public Image tileImages[]=null;
    public int tileCount=0;

    /**
     * Indexed [column][row]; tileFlags 0 is open, 1 is a step (isStep) and 2 or more is solid
     * (isBlocked).
     */
    public static byte tileMap[][];
    public static byte tileFlags[][];//nxm

    public static int mapWidth=0;
    public static int mapHeight=0;

    /**
     * Starts at -1 so the first loadMap call always loads.
     */
    public static int currentMap=-1;
    /**
     * Set when the camera comes within 2 pixels of its target; nothing here clears it.
     */
    public static boolean scrollDone=false;

    public MapBackground() {
        // Twelve columns cover the 11 visible tiles plus the column that is partly visible
        // whenever scrollX is not a multiple of 16.
        buffer=Image.createImage(12*16,11*16);
        bufferGraphics=buffer.getGraphics();
        bufferWidth=12*16; 	//because it holds 12 columns :D
        cacheSize=12; 		//total number of columns
        cachedCols=new int[12];
        for (int i=0;i<12;i++)
            cachedCols[i]=-1;
    }

    /**
     * Forces every column to be redrawn on the next paint, which is needed whenever tileImages or
     * tileMap change.
     */
    public static void resetCache() {
        for (int i=0;i<cacheSize;i++)
            cachedCols[i]=-1;
    }

    /**
     * After this, the same map must be reloaded with force set, since currentMap still matches and
     * loadMap would otherwise return early.
     */
    public final void flushTiles() {
        System.err.println("FlushTiles CALLED");
        for (int i=0;i<tileImages.length;i++)
            tileImages[i]=null;
    }

    /**
     * Reads a header of tile width, height, tile count and a 1-based tileset index, then for each
     * tile a transform flag and its source x and y in the sheet; tileset 1 maps to image resource
     * 15.
     */
    public final void loadMap(int mapIndex,boolean force) {
        if (currentMap==mapIndex&&!force)
            return;
        else
            currentMap=mapIndex;
        InputStream in=ResourceLoader.getStream(mapIndex);
        byte w=ResourceLoader.readByte(in);
        byte h=ResourceLoader.readByte(in);
        tileCount=ResourceLoader.readByte(in);
        byte tilesetIndex=ResourceLoader.readByte(in);
        try {

            this.tileImages=new Image[this.tileCount];
            Image sheet;
            sheet=ResourceLoader.loadImage(15+tilesetIndex-1);
            for (int i=0;i<tileCount;i++) {
                byte flag=ResourceLoader.readByte(in);
                short tx=ResourceLoader.readUnsignedByte(in);
                short ty=ResourceLoader.readUnsignedByte(in);
                tileImages[i]=Image.createImage(w,h);
                Graphics g=tileImages[i].getGraphics();
                //flag selects the transform of the tile
                int cmd=0;
                // The numbers are the standard MIDP transform codes: flag 1 gives 2 (mirror), flag
                // 2 gives 1 (mirror plus 180-degree rotation, a vertical flip) and flag 3 gives 3
                // (180-degree rotation).
                if (flag==1)
                    cmd=2;
                if (flag==2)
                    cmd=1;
                if (flag==3)
                    cmd=3;
                g.drawRegion(sheet,tx,ty,w,h,cmd,0,0,0);
            }

        }
        catch (Exception e) {
            // An exception stops tile creation, so tiles after the failing one stay null.
            System.err.println("CBackground::creating images\n"+e.toString());
        }

        // Asks for a collection now that the tileset sheet is no longer referenced.
        System.gc();
        System.err.println("-------------- BTL loading ended -----------------");

    }

    /**
     * Reads, in order: tileset byte, little-endian width and height, cells column by column,
     * spawners, lines, objects and master-slave object links.
     */
    public static void readMap(InputStream mapStream) {

        byte tilesetIndex=ResourceLoader.readByte(mapStream);
        mapWidth=ResourceLoader.readShort(mapStream);
        mapHeight=ResourceLoader.readShort(mapStream);

        System.err.println(
            "tileset=" +
            tilesetIndex +
            "mapW = " +
            mapWidth +
            " mapH = " +
            mapHeight);
        tileMap=new byte[mapWidth][mapHeight];
        tileFlags=new byte[mapWidth][mapHeight];

        int x,y;
        short tmp;
        for (x=0;x<mapWidth;x++) {
            for (y=0;y<mapHeight;y++) {
                tmp=ResourceLoader.readUnsignedByte(mapStream);
                // The low six bits are the tile index and the top two bits the collision flag; for
                // example, byte 0x85 (133) gives tile 5 with flag 2.
                tileMap[x][y]=(byte)(tmp&0x3F);

                tileFlags[x][y]=(byte)(tmp>>6);
            }
        }
        //fixup pentru tipul de block butoi
        for (x=1;x<mapWidth-1;x++) {
            for (y=1;y<mapHeight-1;y++) {
                // A step cell that sits on a solid cell and has a solid neighbour to its left or
                // right becomes solid; border cells are not examined.
                if (tileFlags[x][y]==1)

                    if (tileFlags[x][y+1]==2)

                        if ((tileFlags[x-1][y]==2)||(tileFlags[x+1][y]==2)) {
                            tileFlags[x][y]=2;
                            System.out.println("!!!colt butoaie!!!");
                        }

            }
        }
        spawnCount=ResourceLoader.readShort(mapStream);

        spawnPos=new int[spawnCount];
        spawnFlags=new byte[spawnCount];
        spawnIds=new short[spawnCount];
        spawnLine=new byte[spawnCount];
        spawnTypes=new byte[spawnCount][];
        spawnCounts=new byte[spawnCount][];
        int childNo;
        for (x=0;x<spawnCount;x++) {
            spawnIds[x]=-1;
            // With mapHeight 11, position 25 is column 2, row 3, so pixel 32,48.
            spawnPos[x]=ResourceLoader.readShort(mapStream);
            spawnFlags[x]=
                (byte)ResourceLoader.readUnsignedByte(mapStream);
            childNo=ResourceLoader.readUnsignedByte(mapStream);
            spawnTypes[x]=new byte[childNo];
            spawnCounts[x]=new byte[childNo];
            for (y=0;y<childNo;y++) {
                short typeAndCount=
                    ResourceLoader.readUnsignedByte(mapStream);
                spawnTypes[x][y]=(byte)(typeAndCount>>4);
                spawnCounts[x][y]=(byte)(typeAndCount&0x0F);
            }
            // The byte 255 becomes -1 after the cast, which marks the player start; player
            // coordinates are pixels shifted left 8, so position 25 sets player.x to 32<<8 = 8192.
            spawnLine[x]=(byte)ResourceLoader.readUnsignedByte(mapStream);
            if (spawnLine[x]==-1) {
                //--- place default player ---
                GameScreen.player.x=
                    (spawnPos[x]/mapHeight*16)<<8;
                GameScreen.player.y=(spawnPos[x]%mapHeight*16)<<8;
            }

        }

        short lineCount=ResourceLoader.readUnsignedByte(mapStream);
        lineXs=new int[lineCount];
        lineCinemas=new byte[lineCount];
        for (x=0;x<lineCount;x++) {
            lineXs[x]=ResourceLoader.readUnsignedByte(mapStream)*16;
            lineCinemas[x]=(byte)ResourceLoader.readUnsignedByte(mapStream);
        }

        int count;
        short objId,objType;
        int objX,objY;
        // The map must hold at least two lines, because nextLineX reads lineXs[1].
        lineIndex=0;
        scrollX=lineXs[lineIndex];
        curLineX=lineXs[lineIndex];
        prevLineX=curLineX;
        nextLineX=lineXs[lineIndex+1];

        count=ResourceLoader.readShort(mapStream);
        for (x=0;x<count;x++) {
            objId=ResourceLoader.readUnsignedByte(mapStream);
            objX=ResourceLoader.readShort(mapStream);
            objY=ResourceLoader.readShort(mapStream);
            objType=ResourceLoader.readUnsignedByte(mapStream);
            System.err.println(
                "obj added:"+GameScreen.addObject(objId,objX,objY,objType));
        }
        // Links index GameScreen.objects by the order objects were added above, so every object
        // must already exist.
        count=ResourceLoader.readUnsignedByte(mapStream);
        for (x=0;x<count;x++) {
            byte master=ResourceLoader.readByte(mapStream);
            byte slave=ResourceLoader.readByte(mapStream);
            GameScreen.objects[master].targetIndex=slave;
            GameScreen.objects[slave].masterIndex=master;
        }

    }

    /**
     * The argument is a focus x, and the camera aims 88 pixels left of it, which centres it in the
     * 176-pixel view.
     */
    public static void updateScroll(int offsetSpeed) {
        int scrollDest=offsetSpeed-88;
        int flag=0;
        if (scrollX<scrollDest) {
            if (scrollDest>nextLineX-176)
                scrollDest=nextLineX-176;
        }
        else if (scrollX>scrollDest)
            if (scrollDest<prevLineX)
                if (scrollX>=prevLineX)
                    scrollDest=prevLineX;

        // Each call moves half the remaining distance; from scrollX 100 toward 140 it steps 20,
        // 10, 5 and so on, and integer division stalls one pixel short, hence the under-2 test for
        // scrollDone.
        offsetSpeed=(scrollDest-scrollX)/2;
        // A camera left of prevLineX cannot move further back and snaps to it.
        if (scrollX<prevLineX)
            if (offsetSpeed<0) {
                offsetSpeed=0;
                scrollX=prevLineX;
            }
        scrollX+=offsetSpeed;
        if (Math.abs(scrollX-scrollDest)<2)
            scrollDone=true;
        // Once the camera reaches the current line, prevLineX catches up, so the player cannot
        // scroll back behind it.
        if (scrollX>=curLineX)
            if (prevLineX!=curLineX)
                prevLineX=curLineX;

        if (lineCinemas[lineIndex]>=0) {
            if (scrollX>=curLineX) {
                GameScreen.startCinematic(lineCinemas[lineIndex]);
                lineCinemas[lineIndex]=-1;
            }
        }
        // While a cinematic runs, nothing spawns and no line advances.
        if (GameScreen.cinematicId>=0)
            return;
        spawners
                :
                for
        (int x=0;x<spawnCount;x++) {// cu >>7 obtin primul bit de care verific directia
            // Eligible spawners are those on the current line with the direction bit clear, or on
            // the next line with it set.
            if ((!(spawnLine[x]==lineIndex&&(spawnFlags[x]>>7)==0)&&
                !
                (spawnLine[x]==lineIndex+1&&(spawnFlags[x]>>7)!=0))) {
                continue;
            }
            if (spawnIds[x]!=-1)
                continue;
            // Records that an eligible spawner is still pending, which keeps allSpawned from being
            // set this call.
            flag=1;
            // A current-line spawner met before the camera reaches the line ends the whole pass
            // for this call.
            if (spawnLine[x]==lineIndex&&scrollX<lineXs[lineIndex])
                break spawners;

            int t;
            for (t=0;t<spawnTypes[x].length;t++) {
                {
                    if (spawnCounts[x][t]>0) {
                        int spX=
                            spawnPos[x]/mapHeight*16;
                        // Enemies appear one tile below the encoded cell.
                        int spY=spawnPos[x]%mapHeight*16+16;

                        byte type=spawnTypes[x][t];
                        spawnCounts[x][t]--;
                        int levelCheck=GameScreen.randomInt(3);
                        // With hardMode nonzero and randomInt(3) not 0, the enemy gets level
                        // argument 1, otherwise 0.
                        if (GameScreen.hardMode!=0&&levelCheck!=0)
                            spawnIds[x]=
                                (short)GameScreen.addEnemy(
                                    spX,
                                    spY,
                                    1,
                                    type,
                                    spawnFlags[x]>>7);
                        else
                            spawnIds[x]=
                                (short)GameScreen.addEnemy(
                                    spX,
                                    spY,
                                    0,
                                    type,
                                    spawnFlags[x]>>7);
                        // Adds object 15 at the spawn point only when the spawn x lies strictly
                        // between the current and next lines.
                        if (spX>lineXs[lineIndex]&&spX<lineXs[lineIndex+1])
                            GameScreen.addObject(
                                15,
                                spX,
                                spY,
                                0);
                        // Each spawner releases at most one enemy per call.
                        break;

                    }
                }
            }
            //daca am atins fundul spawner-ului
            if (t==spawnTypes[x].length) {
                // Reached only when no type has a count left, so a spawner retires on the call
                // after its last enemy, not on the one that spawns it.
                spawnLine[x]=-1;
            }
        }
        // Only once no spawner is pending and the camera has reached the line is the line treated
        // as fully spawned.
        if (flag==0)
            if (!allSpawned)
                if (scrollX>=lineXs[lineIndex]) {
                    allSpawned=true;
                }

        //daca au murit toti
        if (allSpawned)
            if (GameScreen.enemiesAlive==0) {
                lineIndex++;
                // Stepping onto the last line entry means the level is complete.
                if (lineIndex>=lineXs.length-1) {
                    GameScreen.world++;
                    GameScreen.startCinematic(22);
                    if (GameScreen.gameMode!=2) {
                        GameScreen.saveData[17]=(byte)GameScreen.world;
                        // Slots 18 and 19 hold the low and next score bytes; a score of 1000
                        // (0x3E8) stores 0xE8 and 3.
                        GameScreen.saveData[18]=
                            (byte)((GameScreen.score<<8)>>8);
                        GameScreen.saveData[19]=
                            (byte)(GameScreen.score>>8);
                        GameScreen.saveBestWorld();
                        GameScreen.syncSaveData(true);
                    }
                    // Past world 10 the game shows state 10 when isScoreBeaten is true and returns
                    // to the menu otherwise; saveData[17] is zeroed either way and synced below.
                    if (GameScreen.world>10) {
                        if (GameScreen.isScoreBeaten())
                            GameScreen.gameState=10;
                        else {
                            GameScreen.gameState=2;
                            GameScreen.instance.loadMenu();
                            GameScreen.playSound(0);
                            MissionSelect.currentIndex=0;
                            MissionSelect.currentGroup=0;
                        }

                        //completed all missions
                        GameScreen.saveData[17]=0;
                    }
                    GameScreen.syncSaveData(true);

                    // Clears all 10 enemy and 60 object slots and returns before the line fields
                    // move.
                    allSpawned=false;
                    for (int x=0;x<10;x++)
                        GameScreen.enemies[x]=null;
                    for (int x=0;x<60;x++)
                        GameScreen.objects[x]=null;
                    return;

                }
                // Moves the three-line window one step forward.
                prevLineX=curLineX;
                curLineX=lineXs[lineIndex];
                nextLineX=lineXs[lineIndex+1];
                allSpawned=false;
            }
    }

    /**
     * Draws only columns missing from the ring buffer, then copies 176x176 pixels to the screen.
     */
    public final void paintBackground(Graphics g) {
        // From scrollX 40 this gives 2+11+1 = 14, so columns 2 to 13 (12 columns) are needed; from
        // scrollX 32 it gives 13, so 11 columns.
        wrapX=scrollX/16+12-1;
        if ((scrollX%16)!=0)
            wrapX++;
        curCol=scrollX/16;
        while (curCol<wrapX) {
            // Slots are column mod 12, so a column is redrawn only when its slot holds a different
            // column.
            if (cachedCols[curCol%cacheSize]!=curCol) {
                //pictez un set de blocuri pe coloana curCol
                curRow=0;
                while (curRow<11) {
                    bufferGraphics.drawImage(
                        tileImages[MapBackground
                            .tileMap[curCol][curRow]],
                        16*(curCol%cacheSize),
                        curRow*16,
                        0);
                    curRow++;
                }
                cachedCols[curCol%cacheSize]=curCol;
            }
            curCol++;
        }
        g.setClip(0,0,11*16,11*16);
        // bufferWidth is a multiple of 16, so below 16 this offset equals scrollX%16 and the view
        // fits without wrapping.
        wrapX=scrollX%bufferWidth;
        scrollY=0;
        try {
            // From scrollX 100 the else branch copies 92 pixels from buffer x 100 to 192, then 84
            // pixels from buffer x 0 placed at screen x 92, 176 pixels in all.
            if (wrapX<16) {
                g.drawRegion(
                    buffer,
                    scrollX%16,
                    scrollY,
                    11*16,11*16,
                    0,0,0,0);
            }
            else {
                //the buffer wraps around: draw its right part, then its left part
                g.drawRegion(
                    buffer,
                    wrapX,
                    scrollY,
                    bufferWidth-wrapX,
                    11*16,
                    0,
                    0,
                    0,
                    0);
                g.drawRegion(
                    buffer,
                    0,
                    scrollY,
                    wrapX-16,
                    11*16,
                    0,
                    bufferWidth-wrapX,
                    0,0);

            }

        }
        catch (Exception e) {
            System.out.println("exceptie paint bg ");
        }
    }

    /**
     * Outside the grid, row -1 and any valid row with a negative column are open, while other rows
     * are solid: (4,-1) is open, (4,-2) and (4,11) are solid.
     */
    public static boolean isBlocked(int col,int row) {
        if (col<0||row<0||
            row>=11)
            if (row>=-1&&row<11)
                return false;
            else
                return true;
        if (tileFlags[col][row]>=2)
            return true;
        return false;
    }
    /**
     * Only flag 1 counts as a step; cells outside the rows or left of column 0 never do.
     */
    public static boolean isStep(int col,int row) {
        if (col<0||row<0||row>=11)
            return false;
        if (tileFlags[col][row]==1)
            return true;
        return false;
    }
}
