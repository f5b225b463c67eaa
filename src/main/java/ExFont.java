/*
 * Measures and sets text with one small plain system font held in a static field, which every
 * constructor call resets; charWidth instead measures with the font currently set on the Graphics.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ExFont
{
	public static Font Font_current;
	
	public ExFont()
	{
		Font_current = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	}
	
	public void setFont(Graphics g)
	{
		g.setFont(Font_current);
	}
	public int charWidth(Graphics g,char ch)
	{
		return g.getFont().charWidth(ch);
	}
	public int getHeight()
	{
		return Font_current.getHeight();
	}
	public int stringWidth(String str)
	{
		return Font_current.stringWidth(str);
	}
}
