/*
 * Lays out a row of widgets from left to right. The constructor sizes widgets whose base value is
 * a percentage, makes the row as tall as its tallest item and links each item back to the row.
 * paint places each item right after the previous one's width, inside a clip limited to the row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WidgetRow {
  private int        originX;
  private int        originY;
  private int        width;
  private int        height;
  private Widget[]   items;
  public ScrollPanel container;

  
  public WidgetRow(int width , Widget[] items) {
    this.width = width;
    this.items   = items;
    
    int height = 0;
    
    // For example, a row 200 wide and a base value of 25 give a width of 50; other base values
    // leave the widget's width as it was.
    for( int i = 0; i < this.items.length; i++ ) {
      // a base value of 1..100 is a width in percent of the row
      if( this.items[ i ].getBaseValue(  ) > 0 &&
          this.items[ i ].getBaseValue(  ) <= 100 ) {
        this.items[ i ].resize( ( this.width * this.items[ i ].getBaseValue(  ) ) / 100, -1 );
      }

      if( this.items[ i ].getHeight(  ) > height ) {
        height = this.items[ i ].getHeight(  );
      }
      
      this.items[ i ].row = this;
    }

    // Passing the row height here stretches every item to it.
    resize( this.width , height );
  }

  public final int getOriginX() {
    return originX;
  }
  
  
  public final int getOriginY() {
    return originY;
  }

  
  public final int getWidth() {
    return width;
  }


  public final int getHeight(  ) {
    return height;
  }

  
  public final void resize(int width , int height) {
    if( width > 0 ) {
      this.width = width;
    }

    if( height > 0 ) {
      this.height = height;
    }

    // Items take the row height rather than their own, so they line up.
    for( int i = 0; i < items.length; i++ ) {
      items[ i ].resize( -1 , this.height );
    }
  }

  
  public final void setOrigin(int x , int y) {
    originX = x;
    originY = y;
  }


  public final Widget[] getItems(  ) {
    return items;
  }


  public final Widget getItem(int index) {
    return items[ index ];
  }

  
  public final void paint(Graphics graphics) {
    int clipX      = graphics.getClipX();
    int clipY      = graphics.getClipY();
    int clipWidth  = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    // The clip is narrowed to the row, plus one pixel in width and height, and the earlier clip is
    // restored after the items are painted.
    graphics.clipRect( originX , originY , width + 1 , height + 1 );

    int currentX = originX;

    for( int i = 0; i < items.length; i++ ) {
      items[ i ].setPosition( currentX , originY );
      items[ i ].paint( graphics );
      currentX += items[ i ].getWidth(  );
    }

    graphics.setClip( clipX , clipY , clipWidth , clipHeight );
  }
}
