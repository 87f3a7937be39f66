/*
 * Draws game blocks as cells cut from a tile sheet chosen by GameState.screenSize. Drawing uses
 * the sheet's first row, where tiles sit one pixel apart. Each draw clips to one tile-sized cell
 * and offsets the sheet so the chosen column shows there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BlockSprite
{
  public static int anchorFlags=Graphics.LEFT|Graphics.TOP;
  public static int tileWidth;
  public static int tileHeight;
  int x;
  int y;
	byte column;
  static Image tileSheet;
  
  public BlockSprite(int column)
  {
    this.column=(byte)column;    
  }

  public static void loadTileSheet()
  {
    try
    {
      tileSheet = null;
      if (GameState.screenSize==2)
      {
          tileSheet = Image.createImage(GameState.resourcePath+"/12x12pc.png");
          tileWidth=12;
          tileHeight=12;
      }
      else if (GameState.screenSize==1)
      {
          tileSheet = Image.createImage(GameState.resourcePath+"/16x16pc.png");
          tileWidth=16;
          tileHeight=16;
      }
      else if (GameState.screenSize==4)
      {
          tileSheet = Image.createImage(GameState.resourcePath+"/8x8pc.png");
          tileWidth=8;
          tileHeight=8;
      }

      int px=0;
      int py=0;

      System.gc();
      int anchor=0;
      // walk the tile sheet cell by cell, row after row
      do
      {
        px+=tileWidth+1;
        // Once px passes the right edge it wraps to the next row. If no sheet was loaded, getWidth
        // throws and the catch leaves anchorFlags unchanged.
        if (px>tileSheet.getWidth())
        {
          px=0;
          py+=tileHeight+1;
        }
      } while(py<tileSheet.getHeight());
      
      anchorFlags=anchor;

      System.gc();
    }
    catch(Exception e)
    {
    }
  }

  public void drawBlock(Graphics g)
  {  
    g.setColor(0);
    g.setClip(x,y,tileWidth,tileHeight);
    // Column is 1-based: column 3 with 12-pixel tiles draws the sheet 26 pixels left of x,
    // exposing the third tile.
    g.drawImage(tileSheet,x-(column-1)*(tileWidth+1),y,Graphics.TOP|Graphics.LEFT);
  }

  public void drawFrame(Graphics g)
  {  
    g.setClip(x,y,tileWidth,tileHeight);
    // Subtracting the translation places the frame image at frameX, frameY in untranslated screen
    // space. The block cell then shows the matching piece of the frame.
    g.drawImage(GameState.frameImage,
                -g.getTranslateX()+GameState.frameX,
                -g.getTranslateY()+GameState.frameY,Graphics.TOP|Graphics.LEFT);
  }
  
  public static void drawBlockAt(Graphics g, int x, int y, int column)
  {  
    try
    {
      // x and y are grid cells, not pixels, and cells on screen are packed with no gap.
      g.setClip(x*tileWidth,y*tileHeight,tileWidth,tileHeight);
      g.drawImage(tileSheet,x*tileWidth-(column-1)*(tileWidth+1),y*tileHeight,Graphics.TOP|Graphics.LEFT);
    }
    catch (Exception e)
    {
    }  
  }

  public static Image cropImage(Image img,int X,int Y,int w,int h)
  {
		Image img2=null;
    try
    {
      // Returns the w by h region at X, Y of img, or null if the new image cannot be created.
      img2=Image.createImage(w,h);
      Graphics g2 = img2.getGraphics();
      g2.drawImage(img,-X,-Y,Graphics.TOP|Graphics.LEFT);
    }
    catch (Exception e)
    {
    }
    return img2;
  }
}
