/*
 * Draws upper-case text from one glyph sheet, using a fixed-size cell per character. The
 * constructor loads the sheet and sets the static glyph size from BrickCanvas.screenSize. The
 * static drawText relies on that size, so an instance must be built before any text is drawn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
  static Image glyphSheet;
  public static int glyphWidth;
  public static int glyphHeight;
  private int offsetX;
  private int offsetY;
  private int frame=0;
  
  public BitmapFont()
  {
    try
    {
      glyphSheet = Image.createImage(BrickCanvas.resourcePath+"/myfont.png");
      // Screen size 4 uses 4x5 glyphs and sizes 1 and 2 use 6x7. Any other size leaves the glyph
      // size as it was.
      if (BrickCanvas.screenSize == 4)
      {
        glyphWidth=4;
        glyphHeight=5;
      }
      else if ((BrickCanvas.screenSize == 2) || (BrickCanvas.screenSize == 1))
      {
        glyphWidth=6;
        glyphHeight=7;
      }
    }
    catch (IOException e)
    {
    }    
  }

  public static void drawText(Graphics g,String s, int x, int y, int rightAlignedTo, boolean flag)
  {
    // Each glyph is clipped to its own cell, so the caller's clip is put back at the end.
    int clipX=g.getClipX(), clipY=g.getClipY(), clipWidth=g.getClipWidth(), clipHeight=g.getClipHeight();
    try
    {
      int initialX=x;
	    s=s.toUpperCase();
      // A positive rightAlignedTo left-pads with '0' to that many characters, so "42" with 5
      // becomes "00042".
      if (rightAlignedTo>0)
      {
        if (s.length()<rightAlignedTo)
        {
          while(s.length()<rightAlignedTo)
          {
            s="0"+s;
          }
        }
      }

      byte[] stringData=new byte[s.length()];
      byte[] byteData=s.getBytes();
      for (int index=0;index<byteData.length;index++)
      {
        g.setClip(x,y,glyphWidth,glyphHeight);
        if (byteData[index]>=48 && byteData[index]<=58)
          g.drawImage(glyphSheet,initialX+(index-byteData[index]+48)*glyphWidth,y,Graphics.TOP|Graphics.LEFT);
        else if (byteData[index]>=65 && byteData[index]<=72)
          g.drawImage(glyphSheet,initialX+(index-byteData[index]+54)*glyphWidth,y,Graphics.TOP|Graphics.LEFT);
        else if (byteData[index]>=73 && byteData[index]<=90)
          g.drawImage(glyphSheet,initialX+(index-byteData[index]+73)*glyphWidth,y-glyphHeight,Graphics.TOP|Graphics.LEFT);
        x+=glyphWidth;
      }
    }
    catch(Exception e)
    {
    }
    g.setClip(clipX,clipY,clipWidth,clipHeight);
  }
  
}
