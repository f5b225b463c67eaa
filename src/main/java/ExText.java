/*
 * Word-wraps a text into lines and draws a scrollable page of them, with an optional title, inside
 * a window of the game canvas. update re-wraps through create_lines when the text object or window
 * width changes and works out how many lines fit. draw calls update, clamps the scroll line, sways
 * an over-wide title back and forth, then draws the visible lines through draw_lines. manage
 * scrolls on arrow-key flags and advances the countdown read by unlocked.
 */
import javax.microedition.lcdui.Graphics;

public final class ExText
{
	/**
	 * create_lines stops here and drops any further text.
	 */
	public static final byte EXTEXT_LINES_MAX					= 96;
	public static final byte EXTEXT_ALIGN_HLEFT				    = 0;
	public static final byte EXTEXT_ALIGN_HCENTER   			= 1;
	public static final byte EXTEXT_ALIGN_HRIGHT		    	= 2;
	public static final byte EXTEXT_ALIGN_VUP               	= 0;
	public static final byte EXTEXT_ALIGN_VCENTER  				= 1;
	public static final byte EXTEXT_ALIGN_VDOWN		    		= 2;
	
	public String Text;
	public String[] Text_lines;
	public short X,Y;
	public short Width,Height;
	public short Height_space;
	public short Height_title;
	
	/**
	 * Index of the first shown line, lines produced, and lines that fit the window.
	 */
	public short Line_cur,Lines_nb,Lines_nbdraw;
	
	public short Text_color_r,Text_color_g,Text_color_b;
	public short Title_color_r,Title_color_g,Title_color_b;
	/**
	 * Fixed point with 8 fractional bits; Title_dx>>8 is the pixel offset.
	 */
	public short Title_speed,Title_dx;
	public boolean Update;
	
	public int Timer;
	public int Timer_max;
	
	public ExText()
	{
		init();
	}
	public ExText(byte[] array)
	{
		init();
		// The first 4 bytes are skipped; the rest is decoded with the platform default charset.
		Text = new String(array,4,array.length-4);
	}
	public void init()
	{
		X = (short)(CarCanvas.Game_startx+16);
		Y = (short)(CarCanvas.Game_starty+16);
		Width = (short)(CarCanvas.Game_width-32);
		Height = (short)(CarCanvas.Game_height-32);
		Height_space = 1;
		set_color_text(0,0,0);
		set_color_title(0,0,0);
		// Text
		Text_lines = new String[EXTEXT_LINES_MAX];
		Update = true;
		// Title
		Title_speed = -2048;
		// Countdown
		Timer_max = 0;
		Timer = 0;
	}
	public void close()
	{
		Text = null;
		for (int i=0;i<Text_lines.length;i++)
			Text_lines[i] = null;
		Text_lines = null;
	}
	public void set_color_text(int r,int g,int b)
	{
		Text_color_r = (short)r;
		Text_color_g = (short)g;
		Text_color_b = (short)b;
	}
	public void set_color_title(int r,int g,int b)
	{
		Title_color_r = (short)r;
		Title_color_g = (short)g;
		Title_color_b = (short)b;
	}
	/**
	 * Only a width change forces re-wrapping, since height and position do not affect line breaks.
	 */
	public void set_window(int x,int y,int w,int h)
	{
		if (Width != w)
			Update = true;
		Width = (short)w;
		Height = (short)h;
		X = (short)x;
		Y = (short)y;
	}
	// Text
	public void create_lines(Graphics g)
	{
		// Greedy wrap: with 6-pixel characters and Width 20, "ab cd" reaches c at 24 >= 20, breaks
		// at the space at index 2, gives "ab" and restarts at 3.
		Lines_nb = 0;
		int xc,d;
		for (int i=0;i<Text.length() && (Lines_nb < EXTEXT_LINES_MAX);)
		{
			// Set when a word longer than the line is cut
			boolean cut = false;
			xc=d=i;
			int w = 0;
			while (d<Text.length())
			{
				// Retour à la ligne
				if (Text.charAt(d) == '\n')
					break;
				// Position espace
				if (Text.charAt(d) == ' ')
					xc = d;
				// Largeur du caractere
				int wd = GameData.Font_main.charWidth(g,Text.charAt(d));
				// = Largeur du texte
				if (w+wd >= Width)
				{
					// A space after the line start was seen, so the line ends before it.
					if (xc != i)
						d=xc;
					else if (xc != d)
						cut = true;
					break;
				}
				else
				{
					w+=wd;
					d++;
				}
			}
			Text_lines[Lines_nb] = Text.substring(i,d);
			// Steps past the newline or space that ended the line.
			i = d+1;
			if (cut)
				i--;
			Lines_nb++;
		}
	}
	// Timer
	public boolean unlocked()
	{
		// With Timer_max at 0 this is true at once.
		return Timer >= Timer_max;
	}
	// Events
	public void manage(int step_time)
	{
		// Key flags are cleared so each press scrolls one line; draw clamps the result.
		Timer += step_time;
		// Arrow keys
		if (CarCanvas.Key_up)
		{
			CarCanvas.Key_up = false;
			Line_cur--;
		}
		if (CarCanvas.Key_down)
		{
			CarCanvas.Key_down = false;
			Line_cur++;
		}
	}
	// Graphics
	public void draw_lines(Graphics g,int align_h,int align_v)
	{
		int hln = GameData.Font_main.getHeight() + Height_space;
		int yc = Y + 3*Height_space + Height_title;
		switch (align_v)
		{
			// Center
			case EXTEXT_ALIGN_VCENTER :
					// When fewer lines remain than fit, only the remaining block is centred.
					if (Line_cur+Lines_nbdraw > Lines_nb)
						yc = Y + Height/2 - ((((Lines_nb-Line_cur)*hln) - Height_space)/2);
					else
						yc = Y + ((Height-(hln*Lines_nbdraw))/2);
					break;
			// Align down
			case EXTEXT_ALIGN_VDOWN	:
					// Pushes the text down by the number of empty slots so the last line sits at
					// the bottom.
					if (Line_cur+Lines_nbdraw > Lines_nb)
						yc += (((Line_cur+Lines_nbdraw)-Lines_nb)*hln);
					break;
		}
		// Lines
		for (int i=Line_cur;i<Line_cur+Lines_nbdraw;i++)
		{
			if (i >= Lines_nb)
				break;
			int xc = X;
			switch (align_h)
			{
				// Center
				case EXTEXT_ALIGN_HCENTER :
						xc += (Width-GameData.Font_main.stringWidth(Text_lines[i]))/2;
						break;
				// Align right
				case EXTEXT_ALIGN_HRIGHT  :
						xc += Width-GameData.Font_main.stringWidth(Text_lines[i]);
						break;
			}
			CarCanvas.drawString(g,Text_lines[i],xc,yc);
			yc += hln;
		}
	}
	public void update(Graphics g,String title,String text)
	{
		// Lines
		if (Update || Text != text)
		{
			Update = false;
			Text = text;
			create_lines(g);
		}
		// Title
		boolean title_enable = (title != null && title.length() != 0);
		if (title_enable)
			Height_title = (short)(GameData.Font_main.getHeight() + Height_space*2);
		else
			Height_title = 0;
		// Lines draw
		Lines_nbdraw = (short)((Height-Height_title-Height_space*4)/(GameData.Font_main.getHeight()+Height_space));
	}
	public void draw(Graphics g,String title,String text,int align_h,int align_v)
	{
		boolean title_enable = (title != null && title.length() != 0);

		// Lines
		update(g,title,text);
		// With fewer lines than fit the bound is negative, and the next check lifts it to 0.
		if (Line_cur >= (Lines_nb-Lines_nbdraw))
			Line_cur = (short)(Lines_nb-Lines_nbdraw);
		if (Line_cur < 0)
			Line_cur = 0;
		// Title
		if (title_enable)
		{
			int x = X;
			if (GameData.Font_main.stringWidth(title) >= (Width-4))
			{
				int rest = (GameData.Font_main.stringWidth(title) - (Width-4))/2;
				// With Title_speed -2048 and a step time of 16, Title_dx moves by -32, an eighth
				// of a pixel; it reverses at plus or minus rest pixels.
				Title_dx += (Title_speed * CarCanvas.Step_time)>>10;
				if (Title_dx <= (-rest<<8))
				{
					Title_dx = (short)(-rest<<8);
					Title_speed = (short)-Title_speed;
				}
				if (Title_dx >= (rest<<8))
				{
					Title_dx = (short)(rest<<8);
					Title_speed = (short)-Title_speed;
				}
				x += (Title_dx>>8); 
			}
			// The clip narrows to the window so the swaying title can't spill, then goes back to
			// the game area.
			g.setClip(X,CarCanvas.Game_starty,Width,CarCanvas.Game_height);
			CarCanvas.setColor(g,Title_color_r,Title_color_g,Title_color_b);
			CarCanvas.drawString(g,title,x+(Width-GameData.Font_main.stringWidth(title))/2,Y);
			g.setClip(CarCanvas.Game_startx,CarCanvas.Game_starty,CarCanvas.Game_width,CarCanvas.Game_height);
		}
		// Text
		CarCanvas.setColor(g,Text_color_r,Text_color_g,Text_color_b);
		draw_lines(g,align_h,align_v);
	}
}
