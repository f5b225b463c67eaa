/*
 * Holds a picture as an ARGB int array (Image_data), as a platform Image (Image_alpha), or as
 * both. Constructors load it from a resource name or bytes, or crop or nearest-neighbour resize
 * another ExImage's pixel array. copy and apply_mask edit only the int array, and apply_mask
 * rebuilds Image_alpha from it when one exists. draw uses drawRGB on the array for clipped draws
 * and drawRegion on the Image otherwise, building that Image from the array on first need.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExImage
{
	public static final int FLIP_NONE       	= 0;
	public static final int FLIP_HZ         	= 2;
	public static final int FLIP_VT         	= 1;
	public static final int FLIP_HZVT       	= 3;
	public static final int ROTATE_90			= 5;
	public static final int ROTATE_270			= 6;
	public static final int ROTATE_90_HZ		= 7;
	public static final int ROTATE_270_HZ		= 4;
	public static final int MASK_COLOR			= 0;
	public static final int MASK_FILTER			= 1;
	public static final int MASK_COLORINV		= 2;

	/**
	 * Pixels row by row, index x + y*Width; null when the picture is held only as an Image.
	 */
	public int[] Image_data;
    public Image Image_alpha;
	public short Width,Height;
	/**
	 * Shift counts from get_decal, for example 5 for a dimension of 32.
	 */
	public short Dwidth,Dheight;

	/**
	 * Leaves Image_alpha untouched, so each caller sets or keeps it itself.
	 */
	public void init(int width,int height,boolean getInt)
	{
		Width = (short)width;
		Height = (short)height;
		Dwidth = (short)get_decal(Width);
		Dheight = (short)get_decal(Height);
		if (getInt)
			Image_data = new int[Width*Height];
		else
			Image_data = null;
	}

	public ExImage(int width,int height,boolean getInt)
	{
		// With getInt only the pixel array exists, and Image_alpha stays null until draw or
		// apply_mask needs it.
		if (!getInt)
			Image_alpha = Image.createImage(width,height);
		init(width,height,getInt);
	}
	public ExImage(String name)
	{
		// If the resource fails to load, the exception is swallowed and the sizes stay 0 with both
		// stores null.
		try
		{
			Image_alpha = Image.createImage(name);
			init(Image_alpha.getWidth(),Image_alpha.getHeight(),false);
		}
		catch (Exception e)
		{
		}
	}
	// Chargement RGB ou transparence
	public ExImage(byte[] array,boolean getInt)
	{
		Image i = Image.createImage(array,0,array.length);
		init(i.getWidth(),i.getHeight(),getInt);
		if (getInt)
			i.getRGB(Image_data,0,Width,0,0,Width,Height);
		else
		{
			Image_data = null;
			Image_alpha = i;
		}
		i = null;
	}
	// Crop depuis source
	public ExImage(ExImage src,int x,int y,int width,int height)
	{
		// The Width x Height window starting at (x,y) must lie inside src for the indices to stay
		// in range.
		init(width,height,true);
		copy(src,x,y);
	}
	// Rezise depuis source
	public ExImage(ExImage source,int width,int height)
	{
		init(width,height,true);
		// 16.16 fixed-point step in source pixels per destination pixel; 64 wide down to 16 gives
		// 4<<16, so destination x reads source x*4.
		int xratio = (source.Width<<16)/Width;
		int yratio = (source.Height<<16)/Height;
		int dx,dy,x,y;
		for (y=dy=0;y<Height;y++,dy+=yratio)
			for (x=dx=0;x<Width;x++,dx+=xratio)
				Image_data[x + (y * Width)] = source.Image_data[((dx>>16) + (dy>>16) * source.Width)];
	}
	public void close()
	{
		Image_data = null;
		Image_alpha = null;
	}
	/**
	 * Powers of two from 2 to 128 map to their exponent; any other value, including 1 or 256,
	 * gives 0.
	 */
	public int get_decal(int dim)
	{
		switch(dim)
		{
			case 2 : return 1;
			case 4 : return 2;
			case 8 : return 3;
			case 16 : return 4;
			case 32 : return 5;
			case 64 : return 6;
			case 128 : return 7;
			default : return 0;
		}
	}
	public void copy(ExImage src,int xs,int ys)
	{
		if (Image_data == null || src.Image_data == null)
			return;
		// Copie
		for (int y=0;y<Height;y++)
			for (int x=0;x<Width;x++)
				Image_data[x + y*Width] = src.Image_data[(xs + x) + (ys + y)*src.Width];
	}
	/**
	 * Scales all of src into a width x height block of this image whose top-left corner is
	 * (xs,ys).
	 */
	public void copy(ExImage src,int xs,int ys,int width,int height)
	{
		if (Image_data == null)
				return;
		// Ratio
		int xratio = (src.Width<<16)/width;
		int yratio = (src.Height<<16)/height;
		int yf = 0;
		for (int y=0,yd=xs+ys*Width;y<height;y++,yf+=yratio)
		{
			int xre = (yf>>16) * src.Width;
			// The start offset is already folded into yd, so xs is reused as the fixed-point
			// source x.
			xs=0;
			for (int x=0;x<width;x++,xs+=xratio)
				Image_data[x + yd] = src.Image_data[(xs >> 16) + xre];
			yd += Width;
		}
	}
	/**
	 * Alpha is always kept; MASK_COLOR recolours pixels matching (cr,cg,cb) to (r,g,b),
	 * MASK_COLORINV recolours all others, and MASK_FILTER scales channels. width 0 means the whole
	 * image, whatever height was passed.
	 */
	public void apply_mask(int type,int r,int g,int b,int cr,int cg,int cb,int xs,int ys,int width,int height)
	{
		if (Image_data == null)
			return;
		// Full image when no size is given
		if (width == 0)
		{
			width = Width;
			height = Height;
		}
		for (int y=ys;y<ys+height;y++)
		{
			int xre = y * Width;
			for (int x=xs;x<xs+width;x++)
				switch (type)
				{
					// Mask
					case MASK_COLOR :
							if ((cr != ((Image_data[xre + x] & 0x00FF0000)>>16)) || (cg != ((Image_data[xre + x] & 0x0000FF00)>>8)) || (cb != (Image_data[xre + x] & 0x000000FF)))
								continue;
							else
								Image_data[xre + x] = (((Image_data[xre + x] & 0xFF000000)>>24)<<24) |
								(r<<16) | (g<<8) | (b);
							break;
					// Filter	
					case MASK_FILTER :
							// Each channel is multiplied by its factor and shifted down by 8, so
							// 256 keeps it and red 200 with r=128 becomes 100.
							Image_data[xre + x] = (((Image_data[xre + x] & 0xFF000000)>>24)<<24) |
								((((Image_data[xre + x] & 0x00FF0000)>>16)*r)>>8<<16) |
								((((Image_data[xre + x] & 0x0000FF00)>>8)*g)>>8<<8) |
								(((Image_data[xre + x] & 0x000000FF)*b)>>8);
							break;
					// Invert Mask
					case MASK_COLORINV :
							if ((cr == ((Image_data[xre + x] & 0x00FF0000)>>16)) && (cg == ((Image_data[xre + x] & 0x0000FF00)>>8)) && (cb == (Image_data[xre + x] & 0x000000FF)))
								continue;
							else
								Image_data[xre + x] = (((Image_data[xre + x] & 0xFF000000)>>24)<<24) |
								(r<<16) | (g<<8) | (b);
							break;		
				}
		}
		// Keeps the Image in step with the edited pixels, dropping the old one before allocating
		// the new.
		if (Image_alpha != null)
		{
			Image_alpha = null;
			System.gc();
			Image_alpha = Image.createRGBImage(Image_data,Width,Height,true);
		}
	}
	/**
	 * Each slot except id gets a resize of miph[id] to (nb-i+id)/nb of its size, at least 1 pixel;
	 * for nb=4 and id=0, slots 1 to 3 get 3/4, 2/4 and 1/4.
	 */
	public static void create_mipmaps(ExImage[] miph,int id,int nb)
	{
		for (int i = 0;i < nb;i++)
			if (i != id)
			{
				int w = (miph[id].Width * (((nb-i)+id))) / nb;
				int h = (miph[id].Height * (((nb-i)+id))) / nb;
				if (w == 0)
					w = 1;
				if (h == 0)
					h = 1;
				miph[i] = new ExImage(miph[id],w,h);
			}
	}
	public void draw(Graphics g,int xs,int ys,int xd,int yd,int width,int height,int trans,boolean clip)
	{
		// Clip
		int xc = g.getClipX();
		int yc = g.getClipY();
		int wc = g.getClipWidth();
		int hc = g.getClipHeight();
		if (xd > xc + wc || xd + width <= xc || yd > yc + hc || yd + height <= yc)
				return;
		// Clipage image
		if (clip)
		{
			// Shifts the source origin with the destination; xd=-5 with xc=0 gives xs+5, width-5
			// and xd=0.
			if (xd < xc)
			{
				xs -= (xd-xc);
				width += xd-xc;
				xd = xc;
			}
			if (xd + width > xc + wc)
				width = xc+wc-xd;
			if (yd < yc)
			{
				ys -= (yd-yc);
				height += yd-yc;
				yd = yc;
			}
			if (yd + height > yc + hc)
				height = yc+hc-yd;
		}
		if (Image_data != null)
		{
			// drawRGB ignores trans, so flips and rotations only take effect on the unclipped
			// path.
			if (clip)
				g.drawRGB(Image_data,xs+ys*Width,Width,xd,yd,width,height,true);
			else
			{
				// The Image is cached; later direct edits to Image_data don't reach it.
				if (Image_alpha == null)
					Image_alpha = Image.createRGBImage(Image_data,Width,Height,true);
				g.drawRegion(Image_alpha,xs,ys,width,height,trans,xd,yd,0);
			}
		}
		else
			g.drawRegion(Image_alpha,xs,ys,width,height,trans,xd,yd,0);
	}
	public void draw(Graphics g,int xd,int yd,int trans,boolean clip)
	{
		draw(g,0,0,xd,yd,Width,Height,trans,clip);
	}
}
