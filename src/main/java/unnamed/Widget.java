/*
 * Base for a widget placed in a WidgetRow. It keeps a position, a size, a value, and a base value
 * that the row reads as a width percentage. resize ignores sizes that are not positive, and
 * updateRow grows the owning row when the widget has become taller than it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget 
{
  private int x;
  private int y;
  private int width;	
  private int height;
  private   int value;
  private   int baseValue;
  private boolean enabled;
  public WidgetRow row;


  public Widget(int base)
  {
    baseValue = base; enabled = true;
  } //--constructor--//
 

  public final int getX()                  { return x; }

  public final int getY()                  { return y; }

  public final int getWidth()              { return width; }

  public final int getHeight()             { return height; }

  public final int getBaseValue()          { return baseValue; }

  public final int getValue()              { return value; }
  
  public void setValue(int v)        { value=v; }

  public void resize(int w,int h)
  {
    // A value of 0 or -1 leaves that dimension unchanged; WidgetRow relies on this to set only
    // heights.
    if( w > 0 ) 
      width  = w;
    if( h > 0 ) 
      height = h; 
  }//resize//

  public final void setPosition(int x_, int y_)
  { 
    x = x_; 
    y = y_;
  }//setPosition//

  public final boolean isEnabled()           
  { return enabled; }

  public abstract void onEvent   (Object eventParam);
  
  public abstract void paint   (Graphics g);

  // grows the row when this widget became taller than it
  protected final void updateRow()
  {
    // row must already be set, which the WidgetRow constructor does for each of its items.
    if( height > row.getHeight() )
      { row.resize(-1,height); row.container.setSize(-1,-1); }
  }//updateRow//

}//class Widget//
