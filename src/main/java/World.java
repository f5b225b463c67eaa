/*
 * Runs one level of a hexagon-turning puzzle on a 6 by 9 grid held in three parallel static
 * tables. hexag gives the hexagon index a cell must end in (10 marks an empty cell), ordre a
 * colour slot, and rotat a turn counter kept in 0..5. The constructor loads the tables from
 * GameData records. manage_world then moves etape through wait, shuffle, play and won, and draw
 * renders whichever phase is current. During play, mvt reads CarCanvas keys, snaps the cursor with
 * verif_man, and turns the six cells under it with rotation, while gagne tests the grid against
 * the current level's rule.
 */
import javax.microedition.lcdui.Graphics;

public class World
{
	/**
	 * Seven (row, column) pairs, one per hexagon, giving the top-left cell of the 2 by 3 block
	 * that gagne checks for hexagon cpt; for example, hexagon 1 starts at row 1, column 6.
	 */
	public static final byte pos_hexag [] =
	{
		0,3,1,6,3,6,4,3,3,0,1,0,2,3
	};
	public static final byte MAXLEVEL=4;

//resources

	public static ExImage Dessin;
	public static ExImage Sprites;
	public static ExImage Cursor;

//moteur

	public static byte hexag [][];

//orientation en couleur
	public static byte ordre [][];

//orientation en pos
	public static byte rotat [][];

//transition des niveaux
	public static int level;
	/**
	 * Top-left cell of the 2 by 3 block under the cursor: posx_man is the column and posy_man the
	 * row.
	 */
	public static int posx_man,posy_man;
	/**
	 * Elapsed play time in 1024ths of a displayed second; a nonzero value loaded from the record
	 * skips the shuffle.
	 */
	public static int Time;
	public static int timer;
	public static int Tim_gen;				//timer general pour les clignotements
	/**
	 * Shuffle calls still to run; each call makes five random turns.
	 */
	public static int qut_melange;
	public static int etape;
	/**
	 * Toggled by select during play to swap the live grid for the GameData grids on screen.
	 */
	public static int flg_origine;
	/**
	 * Only the constructor clears this flag; manage_world sets it once the win screen ends.
	 */
	public static boolean retour_menu_flag;

	public World(int lvl)
	{
		// Index into the saved level, running from 0 to 53 in row-major order.
		int cnt=0;

		hexag=new byte [6][9];
		ordre=new byte [6][9];
		rotat=new byte [6][9];

//transition d'un niveau
		level=lvl;
		posx_man=3;
		posy_man=2;
		Tim_gen=0;
		etape=0;
		flg_origine=0;
		retour_menu_flag=false;
		// Read here because manage_world uses Time==0 to decide whether the grid gets shuffled.
		Time=GameData.getrecord_time();

//enregistrement dans une table du niveau
		for (int y=0;y<6;y++)
		{
			for (int x=0;x<9;x++)
			{
				// The record stores three consecutive 54-byte (6*9) tables: hexag at +0, ordre at
				// +54 and rotat at +108.
				hexag[y][x]=GameData.getrecord(GameData.Record_offset_data+cnt);
				ordre[y][x]=GameData.getrecord(GameData.Record_offset_data+cnt+54);
				rotat[y][x]=GameData.getrecord(GameData.Record_offset_data+cnt+108);
				cnt++;
			}
		}
	}

//ferme les tables de niveau
	public static void close()
	{
		Dessin=null;
		Sprites=null;
		Cursor=null;
		hexag=null;
		ordre=null;
		rotat=null;
	}

//raccourci sons jeu
	public void play_sound(int priorite,int num)
	{
									//si son on
		if (CarCanvas.Sound_on!=0)
		{
			// A sound type of 1 plays from the sound bank, otherwise from the sound list; event
			// numbers with no case play nothing.
			if (GameData.getrecord(GameData.Record_offset_soundtype)==1)
			{
				switch(num)
				{
				case 1:CarCanvas.play_sound_bank(0,4);
										break;
				case 2:
				case 6:CarCanvas.play_sound_bank(0,1);
										break;
				case 3:
				case 14:CarCanvas.play_sound_bank(0,0);
										break;
				case 4:CarCanvas.play_sound_bank(0,9);
										break;
				case 5:CarCanvas.play_sound_bank(0,10);
										break;
				case 7:
				case 12:CarCanvas.play_sound_bank(0,7);
										break;
				case 8:CarCanvas.play_sound_bank(0,8);
										break;
				case 13:CarCanvas.play_sound_bank(0,11);
										break;
				case 15:CarCanvas.play_sound_bank(0,3);
										break;
				case 17:CarCanvas.play_sound_bank(0,6);
										break;
				case 18:CarCanvas.play_sound_bank(0,5);
										break;
				case 19:CarCanvas.play_sound_bank(0,2);
										break;
				}
			}
			else
			{
				switch(num)
				{
				case 1:CarCanvas.play_sound(9,false);
										break;
				case 2:
				case 6:CarCanvas.play_sound(6,false);
										break;
				case 3:
				case 14:CarCanvas.play_sound(5,false);
										break;
				case 4:CarCanvas.play_sound(14,false);
										break;
				case 5:CarCanvas.play_sound(15,false);
										break;
				case 7:
				case 12:CarCanvas.play_sound(12,false);
										break;
				case 8:CarCanvas.play_sound(13,false);
										break;
				case 13:CarCanvas.play_sound(16,false);
										break;
				case 15:CarCanvas.play_sound(8,false);
										break;
				case 17:CarCanvas.play_sound(11,false);
										break;
				case 18:CarCanvas.play_sound(10,false);
										break;
				case 19:CarCanvas.play_sound(7,false);
										break;
				}
			}
		}
	}

//moteur boucle jeu
	public void manage_world (int cnx_time,boolean pause)
	{
		// Advanced even while paused, so the blinking messages keep blinking.
		Tim_gen+=cnx_time;

		if (pause!=true)
		{
			switch (etape)
			{
//fond + touche select
			case 0:if (CarCanvas.Key_sel==true)
					{
						// A zero time means a fresh start: 50 shuffle calls (250 random turns)
						// follow; otherwise play resumes directly.
						if (Time==0)
						{
							etape++;
							qut_melange=50;
						}
						else
							etape+=2;
						// Clears select so the same press is not read again by mvt as a view
						// toggle.
						CarCanvas.resetKeys();
					}
					break;

//melange
			case 1:melange();
					qut_melange--;
					if (qut_melange==0)
					{
						etape++;
						// melange leaves the cursor on its last random block.
						posx_man=3;						//relaxation dans le centre
						posy_man=2;
					}
					break;

//jeu (mouvements/rotations/replacement du pousseur)
			case 2:Time+=cnx_time;
					mvt();
					if (gagne()==true)
					{
						play_sound(0,2);
						etape++;
						// 10*1024 is ten displayed seconds before the menu returns on its own.
						timer=10*1024;
					}
					break;

//gagne
			case 3:timer-=cnx_time;
					if (timer<0||CarCanvas.Key_sel==true)
						retour_menu_flag=true;
					break;
			}
		}
	}

//verifie si c'est gagne
	public boolean gagne()
	{
		// Numbers the six cells of each block clockwise with ptr, top row 0,1,2 and bottom row
		// 5,4,3, and returns false at the first cell breaking the level's rule.
		int ptr;

		for (int cpt=0;cpt<7;cpt++)
		{
			for (int y=0;y<3;y++)
			{
				for (int x=0;x<2;x++)
				{
					byte hex=hexag[pos_hexag[cpt*2]+x][pos_hexag[cpt*2+1]+y];
					int ord=ordre[pos_hexag[cpt*2]+x][pos_hexag[cpt*2+1]+y];
					byte rot=rotat[pos_hexag[cpt*2]+x][pos_hexag[cpt*2+1]+y];

					ptr=y;
					if (x==1)
						ptr=5-ptr;
					// Level 0 needs every cell in its own hexagon; level 3 adds rot==ptr and falls
					// into case 0; level 2 needs ord==ptr; level 4 needs hex, rot and falls into
					// case 2; level 1 needs hex and a matching pair.
					switch(level)
					{
					case 3:if  (rot!=ptr)
								return false;
					case 0:if  (hex!=cpt)
								return false;
						   break;
					case 1:if  (hex!=cpt)
								return false;
						   // Both values shift down by one and wrap, then compare with bit 0
						   // dropped, so the pairs are {5,0}, {1,2} and {3,4}; for example, ptr 0
						   // and ord 5 become 5 and 4, which both mask to 4 and match.
						   ptr--;
						   ord--;
						   if (ptr<0)
								ptr=5;
						   if (ord<0)
								ord=5;
						   if ((ptr&0x06)!=(ord&0x06))
								return false;
						   break;
					case 4:if  (hex!=cpt)
								return false;
						   if  (rot!=ptr)
								return false;
					case 2:if  (ord!=ptr)
								return false;
						   break;
					}
				}
			}
		}
		return true;
	}

//rotation
	public void rotation(int sens)
	{
		byte tmphex,tmpord,tmprot;

//sens positif
		if (sens==1)
		{
			tmphex=hexag[posy_man+1][posx_man];
			tmpord=ordre[posy_man+1][posx_man];
			tmprot=rotat[posy_man+1][posx_man];
			hexag[posy_man+1][posx_man]=hexag[posy_man+1][posx_man+1];
			ordre[posy_man+1][posx_man]=ordre[posy_man+1][posx_man+1];
			rotat[posy_man+1][posx_man]=rotat[posy_man+1][posx_man+1];
			hexag[posy_man+1][posx_man+1]=hexag[posy_man+1][posx_man+2];
			ordre[posy_man+1][posx_man+1]=ordre[posy_man+1][posx_man+2];
			rotat[posy_man+1][posx_man+1]=rotat[posy_man+1][posx_man+2];
			hexag[posy_man+1][posx_man+2]=hexag[posy_man][posx_man+2];
			ordre[posy_man+1][posx_man+2]=ordre[posy_man][posx_man+2];
			rotat[posy_man+1][posx_man+2]=rotat[posy_man][posx_man+2];
			hexag[posy_man][posx_man+2]=hexag[posy_man][posx_man+1];
			ordre[posy_man][posx_man+2]=ordre[posy_man][posx_man+1];
			rotat[posy_man][posx_man+2]=rotat[posy_man][posx_man+1];
			hexag[posy_man][posx_man+1]=hexag[posy_man][posx_man];
			ordre[posy_man][posx_man+1]=ordre[posy_man][posx_man];
			rotat[posy_man][posx_man+1]=rotat[posy_man][posx_man];
			hexag[posy_man][posx_man]=tmphex;
			ordre[posy_man][posx_man]=tmpord;
			rotat[posy_man][posx_man]=tmprot;
		}
		else
			 		 //sens negatif
		{
			tmphex=hexag[posy_man][posx_man];
			tmpord=ordre[posy_man][posx_man];
			tmprot=rotat[posy_man][posx_man];
			hexag[posy_man][posx_man]=hexag[posy_man][posx_man+1];
			ordre[posy_man][posx_man]=ordre[posy_man][posx_man+1];
			rotat[posy_man][posx_man]=rotat[posy_man][posx_man+1];
			hexag[posy_man][posx_man+1]=hexag[posy_man][posx_man+2];
			ordre[posy_man][posx_man+1]=ordre[posy_man][posx_man+2];
			rotat[posy_man][posx_man+1]=rotat[posy_man][posx_man+2];
			hexag[posy_man][posx_man+2]=hexag[posy_man+1][posx_man+2];
			ordre[posy_man][posx_man+2]=ordre[posy_man+1][posx_man+2];
			rotat[posy_man][posx_man+2]=rotat[posy_man+1][posx_man+2];
			hexag[posy_man+1][posx_man+2]=hexag[posy_man+1][posx_man+1];
			ordre[posy_man+1][posx_man+2]=ordre[posy_man+1][posx_man+1];
			rotat[posy_man+1][posx_man+2]=rotat[posy_man+1][posx_man+1];
			hexag[posy_man+1][posx_man+1]=hexag[posy_man+1][posx_man];
			ordre[posy_man+1][posx_man+1]=ordre[posy_man+1][posx_man];
			rotat[posy_man+1][posx_man+1]=rotat[posy_man+1][posx_man];
			hexag[posy_man+1][posx_man]=tmphex;
			ordre[posy_man+1][posx_man]=tmpord;
			rotat[posy_man+1][posx_man]=tmprot;
		}

//sens rotation
		for (int y=0;y<2;y++)
		{
			for (int x=0;x<3;x++)
			{
				int cpt=rotat[y+posy_man][x+posx_man];
				cpt+=sens;
				if (cpt<0)
					cpt=5;
				if (cpt>5)
					cpt=0;
				rotat[y+posy_man][x+posx_man]=(byte)cpt;
			}
		}
	}

//verifie la position de l'homme
	public void verif_man()
	{
		// Rows 0 and 4 hold only the centre block; row 1 or 3 forces an even column and row 2 an
		// odd one. For example, row 1, column 3 becomes column 2.
		if (posy_man==0||posy_man==4)
		{
			posx_man=3;
		}
		else
		{
			if ((posy_man&1)==1)
			{
				posx_man&=0xfffffffe;
			}
			else
			{
				if ((posy_man&1)==0)
				posx_man|=0x00000001;
			}
		}

		// Row 2, column 7 would put the block's third column past index 8, so it moves back to 5;
		// this happens after stepping down from row 1, column 6.
		if (posy_man==2&&posx_man==7)
			posx_man=5;
	}

//gestion des mouvements
	public void mvt()
	{
		// Only the first pressed key in this order acts each frame, and keys are reset afterwards,
		// so holding a key repeats nothing.
		if (CarCanvas.Key_9)
		{
			rotation(1);
		}
		else if (CarCanvas.Key_7)
		{
			rotation(-1);
		}
		else if (CarCanvas.Key_right)
		{
			// Two-column steps that keep the column at 6 or below before verif_man snaps it.
			if (posx_man<5)
				posx_man+=2;
		}
		else if (CarCanvas.Key_left)
		{
			if (posx_man>1)
				posx_man-=2;
		}
		else if (CarCanvas.Key_up)
		{
			if (posy_man>0)
				posy_man--;
		}
		else if (CarCanvas.Key_down)
		{
			if (posy_man<4)
				posy_man++;
		}
		else if (CarCanvas.Key_sel)
		{
			if (flg_origine==0)
				flg_origine=1;
			else
				flg_origine=0;
		}

		verif_man();
		CarCanvas.resetKeys();
	}

//melange les hexagones du niveau
	public void melange()
	{
		int i;
		for (int cpt=0;cpt<5;cpt++)
		{
			// Picks any block position and lets verif_man snap it to a legal one.
			posx_man=GameData.getrandom()%7;
			posy_man=GameData.getrandom()%5;
			verif_man();
			// Random bit 0 or 1 maps to a turn of -1 or +1.
			i=2*(GameData.getrandom()&1)-1;
			rotation(i);
		}
	}

//-------------------------
//DISPLAY
//-------------------------

//affichage
	public void draw(Graphics g)
	{
		switch (etape)
		{
//fond + touche select pour commencer
		case 0:aff_fond(g);
				aff_hexag(g);
				aff_tps(g);
				aff_boite(g,0);
				break;

//melange
		case 1:aff_fond(g);
				aff_hexag(g);
				aff_tps(g);
				break;

//jeu (mouvements/rotations/replacement du pousseur)
		case 2:aff_fond(g);
				// The GameData grids are drawn without a cursor while select's toggle is on.
				if (flg_origine==0)
				{
					aff_hexag(g);
					aff_curs(g);
				}
				else
					aff_hexag_base(g);
				aff_tps(g);
				break;

//gagne
		case 3:aff_fond(g);
				aff_hexag(g);				//affiche solution
				aff_tps(g);
				aff_boite(g,1);
				break;
		}
	}

//affiche le chronometre
	public void aff_tps(Graphics g)
	{
		String a;
		int b;
		String s;

		// Minutes are Time/61440 (60*1024) and seconds the remainder >>10, so 130000 shows 2'6,
		// with no zero padding.
		s=""+(Time/61440)+"'"+((Time%61440)>>10);
		CarCanvas.drawString(g,s,CarCanvas.Game_startx+8,CarCanvas.Game_starty+16,82,74,40,false,false);

		// A stored best of 0 means no record and shows dashes.
		b=GameData.getrecord_score(level);
		if (b==0)
			a="--'--";
		else
			a=""+(b/61440)+"'"+((b%61440)>>10);
		// Right-aligned 8 pixels in from the play area's right edge.
		CarCanvas.drawString(g,a,CarCanvas.Game_startx+CarCanvas.Game_width-8-GameData.Font_main.stringWidth(a),CarCanvas.Game_starty+16,82,74,40,false,false);
	}

//affichage des hexagones
	public void aff_hexag(Graphics g)
	{
		int pos;

		for (int y=0;y<6;y++)
		{
			for (int x=0;x<9;x++)
			{
				if (hexag[y][x]!=10)
				{
					// The frame column is (rotat-ordre) mod 6; for example, rotat 1 and ordre 3
					// give 4, which sits at x 184.
					pos=rotat[y][x]-ordre[y][x];
					if (pos<0)
						pos+=6;
					pos*=46;
					// The sheet has six 40-pixel rows per hexagon, one per ordre, and six 46-pixel
					// columns. Cells sit on a 24 by 40 pitch, so neighbouring columns overlap.
					Dessin.draw(g,pos,40*(6*hexag[y][x]+ordre[y][x]),CarCanvas.Game_startx+4+24*x,CarCanvas.Game_starty+35+40*y,46,40,0,false);
				}
			}
		}
	}

//affichage des hexagones
	public void aff_hexag_base(Graphics g)
	{
		int pos;

		for (int y=0;y<6;y++)
		{
			for (int x=0;x<9;x++)
			{
				// Same drawing as aff_hexag, but read from the GameData tables.
				if (GameData.Hexag[y][x]!=10)
				{
					pos=GameData.Rotat[y][x]-GameData.Ordre[y][x];
					if (pos<0)
						pos+=6;
					pos*=46;
					Dessin.draw(g,pos,40*(6*GameData.Hexag[y][x]+GameData.Ordre[y][x]),CarCanvas.Game_startx+4+24*x,CarCanvas.Game_starty+35+40*y,46,40,0,false);
				}
			}
		}
	}

//message
	public void aff_boite(Graphics g,int num)
	{
		// Shown while bit 0x100 of Tim_gen is clear, blinking every 256 units (a quarter of a
		// displayed second).
		if ((Tim_gen&0x100)==0)
		{
			String string=GameData.get_string(GameData.Str_ingame)[num];
			int t=GameData.Font_main.stringWidth(string)>>1;
			// The box is the text width plus 23 pixels each side and 40 pixels high, centred in
			// the play area.
			CarCanvas.draw_hud_background(g,CarCanvas.Game_startx+(CarCanvas.Game_width>>1)-(t+23),CarCanvas.Game_starty+(CarCanvas.Game_height>>1)-20,2*t+46,40);
			CarCanvas.drawString(g,string,CarCanvas.Game_startx+(CarCanvas.Game_width>>1)-t,CarCanvas.Game_starty+((CarCanvas.Game_height-GameData.Font_main.getHeight())>>1),255,220,200,false,false);
		}
	}

//affihce le fond
	public void aff_fond(Graphics g)
	{
		Sprites.draw(g,CarCanvas.Game_startx,CarCanvas.Game_starty,0,false);
	}

//affiche le pousseur
	public void aff_curs(Graphics g)
	{
		// The cursor uses the same 24 by 40 cell pitch as aff_hexag, offset one pixel up and left.
		Cursor.draw(g,4+CarCanvas.Game_startx+posx_man*24-1,CarCanvas.Game_starty+35+posy_man*40-1,0,false);
	}
}
