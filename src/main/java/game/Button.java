/*
 * Provides an on-screen button that is drawn either from two images or as a filled rectangle with
 * a text label. press hit-tests a point and latches state to 1, release clears it and reports a
 * click, and paint picks what to draw by state.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {
  public final void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }
  
  public Button() {
    if (images == null)
      images = new Image[2];
  }
  
  /**
   * Without images, the button paints as a rectangle in color when idle and pressedColor when
   * pressed, with its label 5 pixels inside its top-left corner.
   */
  public Button(int x, int y, int width, int height, int color, int pressedColor) {
    this.x      = x;
    this.y      = y;
    this.width  = width;
    this.height = height;
    
    colors[0]  = color;
    colors[1]  = pressedColor;
    mode       = 1;
    
    instanceCount++;
    
    label = "button" + instanceCount;
    
    labelX = x + 5;
    labelY = y + 5;
  }
  
  public Button(int x, int y, String normalImage, String pressedImage) {
    this.x = x;
    this.y = y;
    
    if (images == null)
      images = new Image[2];
    
    // A failed load leaves the slot null.
    try {
      images[0] = Image.createImage(normalImage);
    } catch (Exception ex) {
    }
    
    try {
      images[1] = Image.createImage(pressedImage);
    } catch (Exception ex) {
    }
    
    // A missing pressed image falls back to the normal one.
    if (images[1] == null && images[0] != null) {
      images[1] = images[0];
    }
    
    // If neither image loaded, width and height stay 0 and the rectangle hit test never succeeds.
    if (images[0] != null) {
      width  = images[0].getWidth();
      height = images[0].getHeight();
    } else if (images[1] != null) {
      width  = images[1].getWidth();
      height = images[1].getHeight();
    }
    
    mode = 1;
    instanceCount++;
    
    label = "button" + instanceCount;
  }
  
  /**
   * On a hit, state latches to 1; while already pressed, it tests nothing and returns false.
   */
  public final boolean press(int px, int py) {
    boolean p = false;
    
    if (state == 0) {
      // mode 2 tests the touch point against the image's opaque pixels
      if (mode == 2 && images != null) {
        if (sprite == null) {
          sprite = new Sprite(Image.createImage(2, 2));
        }
        
        sprite.setPosition(px, py);
        
        if (images[0] != null) {
          p = sprite.collidesWith(images[0], x, y, true);
        } else {
          p = sprite.collidesWith(images[1], x, y, true);
        }
      } else {
        // Bounds are exclusive: with x 10 and width 20, only px 11 to 29 hit.
        p = px > x && px < x + width && py > y && py < y + height;
      }
      
      if (p) {
        state = 1;
      }
    }
    
    return p;
  }
  
  // A click counts only if the release point is still over the button.
  public final boolean release(int px, int py) {
    if (state == 1) {
      // State is cleared first because press only hit-tests in state 0; on a hit, press sets it to
      // 1 again, hence the second reset.
      state = 0;
      
      if (press(px, py)) {
        state = 0;
        
        return true;
      } else {
        return false;
      }
    } else
      return false;
  }
  
  /**
   * Images and colors are indexed by state, 0 for idle and 1 for pressed; a color of -1 skips the
   * fill.
   */
  public final void paint(Graphics graphics) {
    if (images != null) {
      if (images[state] != null) {
        graphics.drawImage(images[state], x, y, Graphics.TOP | Graphics.LEFT);
      }
    } else {
      if (colors[state] != -1) {
        graphics.setColor(colors[state]);
        graphics.fillRect(x, y, width, height);
      }
      
      graphics.setColor(0);
      graphics.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  int         x;
  
  int         y;
  
  int         width;
  int         height;
  int         labelX;
  int         labelY;
  
  byte        state  = 0;
  
  private byte mode   = 1;
  
  Image[]     images;
  private Sprite sprite;
  private int[] colors = {0x000000, 0xff0000};
  
  String      label  = "button";
  
  private int spare = 0;
  
  private static byte instanceCount;
}
