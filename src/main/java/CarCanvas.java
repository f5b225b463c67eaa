/*
 * Runs a MIDP game's full-screen canvas. A worker thread started by start() repeats tick, repaint
 * and serviceRepaints at about 32 ms per frame until stop() clears AnimationThread, and then
 * destroys the MIDlet. tick drives a state machine of logo, menu, in-game, lose and win states
 * through init, tick and close handlers. paint calls the matching paint handler once State_cleanup
 * shows that init has run. Key events write static boolean flags that the handlers read and clear.
 * Nearly all state is static and shared, including the players in GameData.Mids, a probe that
 * picks a playback strategy for the device, and menu pages that switch behind a timed black-bar
 * transition.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The constructor stores this instance in the static Canvas so the static helpers can repaint
 * through it; it is also the PlayerListener, and its callback is empty.
 */
public class CarCanvas extends GameCanvas implements Runnable, PlayerListener
{
	/**
	 * Used for destroyApp, for vibration through its Display, and for reading the version
	 * property.
	 */
	public static RackRoll Midlet;
	public static CarCanvas Canvas;
	/**
	 * Loop sentinel: run() keeps going while this is non-null, so stop() setting it to null ends
	 * the loop at its next check.
	 */
	public static Thread AnimationThread = null;
	
	public static final byte SOFTKEYS_OK				= 0x00;
	public static final byte SOFTKEYS_CANCEL			= 0x01;
	public static final byte SOFTKEYS_BACK				= 0x02;
	/**
	 * Selectors for softkey_set; any other value falls into the default branch and shows no
	 * softkey.
	 */
	public static final byte SOFTKEYS_SET_NONE			= 0x00;
	public static final byte SOFTKEYS_SET_OK			= 0x01;
	public static final byte SOFTKEYS_SET_CANCEL		= 0x02;
	public static final byte SOFTKEYS_SET_BACK			= 0x03;
	public static final byte SOFTKEYS_SET_OKCANCEL		= 0x04;
	public static final byte SOFTKEYS_SET_OKBACK		= 0x05;
	
	/**
	 * Loading phases read by paint: INIT may show the loading text, EXIT draws nothing, and NONE
	 * paints the state normally.
	 */
	public static final byte LOADING_NONE = 0;
	public static final byte LOADING_INIT = 1;
	public static final byte LOADING_EXIT = 2;
	
	/**
	 * State ids; a tick handler returns STATE_NOCHANGE to stay in the current state.
	 */
	public static final byte STATE_NOCHANGE = 0;
	public static final byte STATE_LOGO		= 1;
	public static final byte STATE_MENU		= 2;
	public static final byte STATE_INGAME	= 3;
	public static final byte STATE_LOSE		= 4;
	public static final byte STATE_WIN		= 5;
	public static final byte STATE_QUIT		= 6;
	
	/**
	 * Menu page ids. tickMenu_change maps main-list row i to page i + 1, so MODE through QUIT have
	 * to follow the order of Str_menu_main.
	 */
	public static final byte MENU_CHOICE_MAIN			= 0;
	public static final byte MENU_CHOICE_MODE			= 1;
	public static final byte MENU_CHOICE_OPTIONS		= 2;
	public static final byte MENU_CHOICE_HELP			= 3;
	public static final byte MENU_CHOICE_CREDITS		= 4;
	public static final byte MENU_CHOICE_QUIT			= 5;
	public static final byte MENU_CHOICE_LANG			= 6;
	public static final byte MENU_CHOICE_RESET			= 7;
	public static final byte MENU_CHOICE_TRAINING		= 8;
	
	/**
	 * Row indices on the options page, in the order of Str_menu_options; MENU_QUIT_* are the rows
	 * of the in-game quit dialog.
	 */
	public static final byte MENUSUB_CHOICE_MUSIC		= 0;
	public static final byte MENUSUB_CHOICE_SOUND		= 1;
	public static final byte MENUSUB_CHOICE_VIBRA		= 2;
	public static final byte MENUSUB_CHOICE_LANG		= 3;
	public static final byte MENUSUB_CHOICE_RESET		= 4;
	public static final byte MENU_QUIT_RESTART			= 0;
	public static final byte MENU_QUIT_QUIT				= 1;
	
	/**
	 * Transition phases. manage_transition_1 advances by incrementing, so START, UP, CHANGE and
	 * DOWN must stay consecutive. paint_transition_1 treats every value below DOWN as the closing
	 * half.
	 */
	public static final byte MENU_TRANSITION_NONE		= 0;
	public static final byte MENU_TRANSITION_START		= 1;
	public static final byte MENU_TRANSITION_UP			= 2;
	public static final byte MENU_TRANSITION_CHANGE		= 3;
	public static final byte MENU_TRANSITION_DOWN		= 4;
	public static final byte MENU_TRANSITION_1			= 0;
	/**
	 * Length of each transition phase in Step_time units of 1/1024 s, so 256 is a quarter second.
	 */
	public static final int  MENU_TRANSITION_TIME		= 256;
	
	/**
	 * Playback strategy saved by test_sound: 1 when seeking inside one player works, 2 when
	 * restarting players was timed, and 3 otherwise. 0 means no probe has run yet, which makes
	 * initLogo schedule one.
	 */
	public static final byte SOUND_TYPE_0		= 0;
	public static final byte SOUND_TYPE_1		= 1;
	public static final byte SOUND_TYPE_2		= 2;
	public static final byte SOUND_TYPE_3		= 3;
	
	/**
	 * Row indices of the mode page, in Str_worlds order. Rows 0 to 2 are centred at the top; later
	 * rows sit in a column on the right.
	 */
	public static final byte MENUSUB_CONTINUE		= 0;
	public static final byte MENUSUB_NEWGAME		= 1;
	public static final byte MENUSUB_LEVEL			= 2;
	public static final byte MENUSUB_TIME			= 3;
	public static final byte MENUSUB_TPS1			= 4;
	public static final byte MENUSUB_BEST			= 5;
	public static final byte MENUSUB_TPS2			= 6;
	
	/**
	 * Input flags are set by checkKeys on a key press and cleared by resetKeys on any release, so
	 * they reflect only the most recently pressed key.
	 */
	public static boolean	Key_pressed;
	public static boolean 	Key_up;
	public static boolean 	Key_down;
	public static boolean 	Key_left;
	public static boolean 	Key_right;
	public static boolean 	Key_sel;
	public static boolean 	Key_menu_sel;
	public static boolean 	Key_menu_cancel;
	public static boolean 	Key_menu_up;
	public static boolean 	Key_menu_down;
	
	public static boolean	Key_sound;
	public static boolean	Key_cheat;
	public static boolean	Key_pause;
	                                  
	public static boolean	Key_0;
	public static boolean	Key_1;
	public static boolean	Key_2;
	public static boolean	Key_3;
	public static boolean	Key_4;
	public static boolean	Key_5;
	public static boolean	Key_6;
	public static boolean	Key_7;
	public static boolean	Key_8;
	public static boolean	Key_9;

	/**
	 * Start time of the previous frame in milliseconds, refreshed by run on each loop.
	 */
	public static long Timer;
	/**
	 * Step_time units accumulated since the current state's init; wait_leave compares its timeout
	 * against this value.
	 */
	public static long Timer_state;
	/**
	 * Countdown in Step_time units. While it is positive, tick_sound decrements it and stops the
	 * current player when it reaches zero.
	 */
	public static long Timer_sound;
	/**
	 * Raised by 10 for each state a player has to climb in play_sound or play_sound_bank.
	 */
	public static long Timer_sounderr;
	/**
	 * Milliseconds that test_sound's restart loop took, or -1 if a player was found outside
	 * STARTED or PREFETCHED.
	 */
	public static long Timer_restart;
	/**
	 * Milliseconds that test_sound's prefetch/deallocate loop took; it stays 0 when that loop is
	 * skipped.
	 */
	public static long Timer_reload;
	
	/**
	 * Frame duration in 1/1024 second units, clamped by run to the range 32 to 127.
	 */
	public static int	Step_time;
	public static int	Global_time;
	/**
	 * Screen_* holds the device canvas size. The Game_* fields describe a centred play area of at
	 * most 240x320, with its origin and centre point.
	 */
	public static int	Screen_width;
	public static int	Screen_height;
	public static int	Game_startx;
	public static int	Game_starty;
	public static int	Game_width;
	public static int	Game_height;
	public static int	Game_midx;
	public static int	Game_midy;

	/**
	 * Quit and Pause select the in-game overlays; showNotify forces Pause only while the quit
	 * dialog is closed.
	 */
	public static boolean Quit;
	public static boolean Pause;
	/**
	 * Set while the canvas is hidden; tick then does nothing until a select key arrives.
	 */
	public static boolean Focus_lost;
	public static byte Loading;
	/**
	 * Set by hideNotify and showNotify so that the next paint first clears the whole screen to
	 * black.
	 */
	public static boolean Is_notify = false;
	
	public static String Version;
	
	/**
	 * Which softkey icons softkey_draw shows; Softkey_invert swaps their sides, both there and in
	 * the draw_dialog captions.
	 */
	public static boolean Softkey_ok;
	public static boolean Softkey_cancel;
	public static boolean Softkey_back;
	public static boolean Softkey_invert;
	
	/**
	 * When false, Sound_enable and Vibra_enable grey out the option rows and lock them.
	 */
	public static boolean Sound_enable;
	public static boolean Vibra_enable;
	public static boolean Vibra_on;
	/**
	 * Sound_index is the player last started, or -1 after stop_sound. Sound_bank is 1 when
	 * test_sound found that seeking works, and -1 otherwise.
	 */
	public static int Sound_index;
	public static int Sound_bank;
	
	/**
	 * Music_on and Sound_on are level indices into Str_percent; volume_sound turns them into a
	 * volume by multiplying by 25.
	 */
	public static byte Music_on;
	public static byte Sound_on;
	/**
	 * Probe stages: initLogo sets 1, tickLogo raises it to 2, and at 2 tickLogo runs test_sound
	 * and resets it to 0.
	 */
	public static byte Sound_test;
	
	/**
	 * Layout of the flag grid on the language page. Flags_movey is an 8.8 fixed-point offset that
	 * bounces between 0 and 100 pixels at Flags_speed pixels per second.
	 */
	public static int Flags_width_max_nb	;
	public static int Flags_width_nb		;
	public static int Flags_height_nb		;
	public static int Flags_width			;
	public static int Flags_height			;
	public static int Flags_space_width		;
	public static int Flags_space_height	;
	public static int Flags_movey			;
	public static int Flags_speed			;
	
	public static ExText MyText;
	
	/**
	 * State_next holds the request from the tick handler. State_cleanup stays 0 until initState
	 * has run for State, and paint draws nothing for the state until it is 1.
	 */
	public static byte State;
	public static byte State_next;
	public static byte State_cleanup;
	
	public static ExImage Company;
	public static ExImage Publisher;
	public static ExImage Softkeys;
	public static ExImage Hud_backs;
	
	/**
	 * Menu_page is the visible page, Menu_level1 its selected row, and Menu_level2 a per-row value
	 * such as a level or a percentage index.
	 */
	public static byte Menu_page;
	public static byte Menu_level1;
	public static byte Menu_level2;
	/**
	 * Menu_movey is in 1/256 pixel units for draw_menu_scroll.
	 */
	public static int Menu_movex;
	public static int Menu_movey;
	public static int Menu_speed;
	/**
	 * Menu_transition_time counts Step_time units within the current phase.
	 */
	public static int Menu_transition_mode;
	public static int Menu_transition_type;
	public static int Menu_transition_time;
		
	/**
	 * Menu_intro shows the intro image instead of the menu. Menu_transition_sel records whether
	 * the running transition came from select (true) or from cancel (false).
	 */
	public static boolean Menu_intro;
	public static boolean Menu_transition_sel;
	
	public static World MyWorld;
	/**
	 * Zero-based level, set to Menu_level2 - 1; initInGame uses it to pick the level image.
	 */
	public static int Map_index;
	
	public static ExImage Ergo;
		
	/**
	 * Stops the current player while the canvas is hidden, so it does not keep playing in the
	 * background.
	 */
	protected final void hideNotify()
	{
		Focus_lost = true;
		Is_notify = true;
		stop_sound();
	}
	
	/**
	 * Restarts looping sound 17 when returning to the menu with music on. In a game it forces
	 * pause unless the quit dialog is open, so play does not resume by itself.
	 */
	protected final void showNotify()
	{
		Focus_lost = false;
		Is_notify = true;
		if(State == STATE_MENU)
		{
			if(Music_on != 0)
			{
				play_sound(17, true);
			}
		}
		if(State == STATE_INGAME)
		{
			if(!Quit)
				Pause = true;
		}
	}
	
	/**
	 * Clamps the requested play area to the screen and centres it; the shift halves the leftover
	 * margin. Example: a 360x640 screen with 240x320 gives start 60,160 and centre 180,320, while
	 * a 176x208 screen clamps to the full screen at 0,0.
	 */
	public static void update_gamesize(int w, int h)
	{
		if (w > Screen_width)
			w = Screen_width;
		if (h > Screen_height)
			h = Screen_height;

		Game_width	= w;
		Game_height	= h;
		Game_startx = (Screen_width-Game_width) >> 1;
		Game_starty = (Screen_height-Game_height) >> 1;
		Game_midx	= Game_startx + (Game_width>>1);
		Game_midy	= Game_starty + (Game_height>>1);
	}
	
	/**
	 * The screen size has to be stored before update_gamesize, which clamps against it; the play
	 * area is always requested at 240x320.
	 */
	public static void set_gamesize(int w, int h)
	{
		Screen_width = w;
		Screen_height = h;
		update_gamesize(240, 320);
	}
	
	protected void sizeChanged(int w, int h)
	{
		set_gamesize(w, h);
	}
	
	/**
	 * super(false) keeps key events going to keyPressed and keyReleased. Saved settings are loaded
	 * and an out-of-range language is fixed and saved back before the music, sound and vibration
	 * settings are read.
	 */
	public CarCanvas(RackRoll midlet)
	{
		super(false);
		setFullScreenMode(true);
		
		Midlet = midlet;
		Canvas = this;
		
		Timer = System.currentTimeMillis();
		Version = new StringBuffer().append("Ver. ").append(midlet.getAppProperty("MIDlet-Version")).toString();
		
		Softkey_invert = false;
		set_gamesize(getWidth(), getHeight());
			
		GameData.loadRecord();
		// Clamps to the last language; with three languages, a stored 5 becomes 2.
		if(GameData.getrecord(GameData.Record_offset_language) >= GameData.Str_language.length)
			GameData.setrecord(GameData.Str_language.length - 1, GameData.Record_offset_language);
		GameData.saveRecord();

		Sound_enable = true;
		Music_on = GameData.getrecord(GameData.Record_offset_music);
		Sound_on = GameData.getrecord(GameData.Record_offset_sound);
		
		Vibra_enable = true;
		Vibra_on = GameData.getrecord(GameData.Record_offset_vibra) != 0;
		
		// With State_cleanup at 0, the first tick calls initState for the logo.
		State = STATE_LOGO;
		State_cleanup = 0;
		
		MyText = new ExText();

		Softkeys = new ExImage("/SoftKeys.png");
	}

	public void start()
	{
		// Cleared so the first ticks are not held waiting for select.
		Focus_lost = false;
		
		AnimationThread = new Thread(this);
		AnimationThread.start();
	}

	public void stop()
	{
		// This only ends run at its next loop check; run then calls destroyApp.
		AnimationThread = null;
		stop_sound();
	}

	/**
	 * Each loop measures the elapsed time into Step_time, runs one tick, paints synchronously and
	 * then sleeps for whatever is left of a 32 ms frame.
	 */
	public void run()
	{	
		long current_time;
		int timetosleep;
		int limit_timesleep = 32;
		
		while(AnimationThread != null)
		{	
			current_time = System.currentTimeMillis();	
			// Scales milliseconds by 1024/1000 into 1/1024 s units. 40 ms gives 40960/1000 = 40;
			// 200 ms gives 204, clamped to 127; 10 ms gives 10, raised to 32.
			Step_time = ((int)(current_time - Timer)) << 10;
			Step_time /= 1000;
			
			if (Step_time > 127)
				Step_time = 127;
			if (Step_time < limit_timesleep)
				Step_time = limit_timesleep;
			
			// Timer marks the start of this frame, so the sleep below subtracts the time taken by
			// tick and paint.
			Timer = current_time;
			
			tick();
			Canvas.repaint(0, 0, getWidth(), getHeight());
			Canvas.serviceRepaints();
			
			// Example: if tick and paint took 20 ms the thread sleeps 12 ms; past 32 ms it skips
			// the sleep but still yields.
			timetosleep = limit_timesleep - (int)(System.currentTimeMillis() - Timer);
			
			if(timetosleep > 0)
			{
				try
				{
					Thread.sleep(timetosleep);
				}
				catch (InterruptedException exception){}
			}
			Thread.yield();
		}
		
		// Reached only after stop() has cleared AnimationThread.
		Midlet.destroyApp(true);
	}

	/**
	 * Maps one key code to flags. Keys 2, 4, 6 and 8 also set the direction flags, and 5 and raw
	 * code -7 also set both select flags. Raw codes 6 and 1 set the menu down and up flags. Codes
	 * without an explicit case fall back to their game action, where FIRE selects and GAME_A sets
	 * Key_sound.
	 */
	public void checkKeys(int code, boolean pressed)
	{
		Key_pressed = pressed;
		
		switch(code)
		{
		case -7:
			Key_sel = pressed;
			Key_menu_sel = pressed;
		break;
        
		case -6:
			Key_menu_cancel = pressed;
        break;
        
		case KEY_NUM1:
			Key_1 = pressed;
		break;
        
		case KEY_NUM3:
			Key_3 = pressed;
		break;
        
		case KEY_NUM7:
			Key_7 = pressed;
		break;
        
		case KEY_NUM9:
			Key_9 = pressed;
		break;
        
		case KEY_NUM2:
			Key_2 = pressed;
			Key_up = pressed;
		break;
        
		case KEY_NUM6:
			Key_6 = pressed;
			Key_right = pressed;
		break;
        
		case KEY_NUM5:
			Key_5 = pressed;
			Key_sel = pressed;
			Key_menu_sel = pressed;
		break;
        
		case KEY_NUM4:
			Key_4 = pressed;
			Key_left = pressed;
		break;
        
		case KEY_NUM8:
			Key_8 = pressed;
			Key_down = pressed;
		break;
        
		case 6:
			Key_menu_down = pressed;
		break;
        
		case KEY_NUM0:
			Key_0 = pressed;
		break;
        
		case KEY_POUND:
			Key_pause = pressed;
		break;

		case KEY_STAR:
			Key_cheat = pressed;
		break;
		
		case 1:
			Key_menu_up = pressed;
		break;

		// Only codes not matched above reach getGameAction, so an explicit case wins over the
		// device's game-action mapping.
		default:
			switch(this.getGameAction(code))
			{
			case LEFT:
				Key_left = pressed;
			break;
				
			case UP:
				Key_up = pressed;
			break;
				
			case DOWN:
				Key_down = pressed;
			break;
				
			case RIGHT:
				Key_right = pressed;
			break;
				
			case FIRE:
				Key_menu_sel = pressed;
				Key_sel = pressed;
			break;

			case GAME_A:
				Key_sound = pressed;
			break;
			
			default: break;
			}
		}
	}
	
	protected void keyPressed(int code)
	{		
		// Clearing first means only one key is tracked at a time; pressing a second key while
		// holding the first replaces it.
		resetKeys();
		
		checkKeys(code, true);
	}
	
	protected void keyReleased(int code)
	{
		// Releasing any key clears every flag, including the flag of a different key that is still
		// held.
		resetKeys();
		
	}
	
	/**
	 * Also called by initState and tickMenu after input has been read, so a single press acts only
	 * once on the menu.
	 */
	public static void resetKeys()
	{	
		Key_pressed		= false;
		Key_up			= false;
		Key_down		= false;
		Key_left		= false;
		Key_right		= false;
		Key_sel			= false;
		Key_menu_sel	= false;
		Key_menu_cancel	= false;
		Key_menu_up		= false;
		Key_menu_down	= false;
		Key_sound		= false;
		Key_pause		= false;
		Key_cheat		= false;
		Key_0			= false;
		Key_1			= false;
		Key_2			= false;
		Key_3			= false;
		Key_4			= false;
		Key_5			= false;
		Key_6			= false;
		Key_7			= false;
		Key_8			= false;
		Key_9			= false;
	}

	/**
	 * Clears all three flags before setting any, so each call fully replaces the shown set.
	 */
	public static void softkey_set(int softkey)
	{
		Softkey_back	= false;
		Softkey_cancel	= false;
		Softkey_ok		= false;
		
		switch(softkey)
		{
		default:
		case SOFTKEYS_SET_NONE: break;
		case SOFTKEYS_SET_OK: Softkey_ok = true; break;
		case SOFTKEYS_SET_CANCEL: Softkey_cancel = true; break;
		case SOFTKEYS_SET_BACK: Softkey_back = true; break;
		case SOFTKEYS_SET_OKCANCEL: Softkey_ok = true; Softkey_cancel = true; break;
		case SOFTKEYS_SET_OKBACK: Softkey_ok = true; Softkey_back = true; break;
		}
	}
	
	/**
	 * The softkey image holds three equal cells: OK, cancel and back. OK goes to the bottom-right
	 * corner of the play area unless Softkey_invert is set. Cancel and back go to the bottom-left
	 * corner unless it is set. A 1-pixel margin is kept.
	 */
	public static void softkey_draw(Graphics g)
	{
		int x;
		int y;
		int softkey_width = Softkeys.Width / 3;
		int softkey_height = Softkeys.Height;
		
		x = Game_startx + 1;
		// Example: Game_starty 0, height 320 and an image 16 pixels high give y = 303.
		y = Game_starty + Game_height - 1 - softkey_height;
		if(Softkey_ok) 
		{
			if(!Softkey_invert)
				Softkeys.draw(g, 0*softkey_width, 0, x + Game_width - 2 - softkey_width, y, softkey_width, Softkeys.Height, 0, false);
			else
				Softkeys.draw(g, 0*softkey_width, 0, x, y, softkey_width, Softkeys.Height, 0, false);
		}
		if(Softkey_cancel) 
		{	
			if(Softkey_invert)
				Softkeys.draw(g, 1*softkey_width, 0, x + Game_width - 2 - softkey_width, y, softkey_width, Softkeys.Height, 0, false);
			else
				Softkeys.draw(g, 1*softkey_width, 0, x, y, softkey_width, Softkeys.Height, 0, false);
		}
		if(Softkey_back) 
		{
			if(Softkey_invert)
				Softkeys.draw(g, 2*softkey_width, 0, x + Game_width - 2 - softkey_width, y, softkey_width, Softkeys.Height, 0, false);
			else
				Softkeys.draw(g, 2*softkey_width, 0, x, y, softkey_width, Softkeys.Height, 0, false);
		}
	}
		
	/**
	 * Paints a loading frame synchronously before the init, which may be slow, then one
	 * LOADING_EXIT frame that draws nothing. Keys and Timer_state are reset so that presses made
	 * during loading, and the load time itself, do not count toward the new state.
	 */
	public static void initState(int state)
	{	
		Loading = LOADING_INIT;
		Canvas.repaint(0, 0, Screen_width, Screen_height);
		Canvas.serviceRepaints();
		
		switch(state)
		{
		case STATE_LOGO: 		initLogo(); break;
		case STATE_MENU:	 	initMenu(); break;
		case STATE_INGAME:  	initInGame(); break;
		case STATE_LOSE: 		initLose(); break;
		case STATE_WIN: 		initWin(); break;
		}
		
			Loading = LOADING_EXIT;
			Canvas.repaint(0, 0, Screen_width, Screen_height);
			Canvas.serviceRepaints();
			resetKeys();
			Timer_state = 0;
			Loading = LOADING_NONE;
	}
	
	/**
	 * Runs the cleanup of the state being left; ids without a case do nothing.
	 */
	public static void closeState(int state)
	{
		switch(state)
		{
		case STATE_LOGO: closeLogo(); return;
		case STATE_MENU: closeMenu(); return;
		case STATE_INGAME: closeInGame(); return;
		case STATE_LOSE: closeLose(); return;
		case STATE_WIN: closeWin(); return;
		}
	}

	/**
	 * Returns early while loading so no half-initialised state is drawn, and draws state content
	 * only once State_cleanup shows init has run. Each state sets its softkeys just before
	 * painting, and the softkeys are drawn last, on top.
	 */
	public void paint(Graphics g)
	{	
		if(Is_notify)
		{
			Is_notify = false;
			clear_rect(g, 0, 0, Screen_width, Screen_height, 0, 0, 0, 255);
		}
			
		GameData.Font_main.setFont(g);
			
		switch(Loading)
		{
		case LOADING_INIT:
			// The loading text is drawn at the bottom right, and only on screens 320 pixels high.
			if(Screen_height == 320)
			{
				drawString(g, GameData.get_string(GameData.Str_loading), Screen_width - 2 - GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_loading)), Screen_height - 2 - GameData.Font_main.getHeight(), 255, 255, 0, true, false);
			}
			return;
			
		case LOADING_EXIT:
			return;
		}
			
		// Clips to the play area; clear_rect restores this same clip after filling outside it.
		g.setClip(Game_startx, Game_starty, Game_width, Game_height);
			
		if(State_cleanup != 0)
		{
			switch(State)
			{
				case STATE_LOGO:
					softkey_set(SOFTKEYS_SET_OK);
					paintLogo(g);
				break;
				
				case STATE_MENU:
					paintMenu(g);
				break;
				
				case STATE_INGAME:
					softkey_set(SOFTKEYS_SET_BACK);
					paintInGame(g);
				break;
				
				case STATE_LOSE:
					softkey_set(SOFTKEYS_SET_OK);
					paintLose(g);
				break;
				
				case STATE_WIN:
					softkey_set(SOFTKEYS_SET_OK);
					paintWin(g);
				break;
			}
			
			if(Loading == LOADING_NONE)
				softkey_draw(g);
		}
	}
	
	/**
	 * Applies one frame. It advances Timer_state, initialises the current state if needed, counts
	 * down timed sound, runs the state's handler and closes the old state when a new one is
	 * requested. The new state's init runs at the start of the next tick. Returning the current
	 * id, as the in-game restart does, therefore closes the state and reinitialises it.
	 */
	public static void tick()
	{
		// After the canvas was hidden, the game stays frozen until the player presses select.
		if(Focus_lost)
		{
			
			if(!Key_sel && !Key_menu_sel) return;
			Focus_lost = false;
		}
		
		Timer_state += Step_time;
		State_next = STATE_NOCHANGE;	
		 
		if(State_cleanup == 0) {initState(State); State_cleanup = 1;}
		
		tick_sound(Step_time);
		
		switch(State)
		{
		case STATE_LOGO		: State_next = tickLogo(); break;
		case STATE_MENU		: State_next = tickMenu(); break;
		case STATE_INGAME	: State_next = tickInGame(); break;
		case STATE_LOSE		: State_next = tickLose(); break;
		case STATE_WIN		: State_next = tickWin(); break;
		}	
		
		if(State_next != STATE_NOCHANGE)
		{
			closeState(State);
			
			State = State_next;
			State_cleanup = 0;
		}
	}
	
	/**
	 * Vibrates for time milliseconds when Vibra_on is set; any platform exception is ignored.
	 */
	public static void play_vibra(int type, int time)
	{
		try
		{
			if(Vibra_on)
				Display.getDisplay(Midlet).vibrate(time);
		}
		catch (Exception e){}
	}
	
	/**
	 * Builds a player of the given MIME type from in-memory bytes into GameData.Mids[num] and
	 * realizes it. Exceptions are swallowed, so a failure leaves the slot as the failing step left
	 * it.
	 */
	public static void load_sound(int num, byte[] data, String type)
	{
		ByteArrayInputStream bais;
		
		try
		{
			bais = new ByteArrayInputStream(data);
			GameData.Mids[num] = Manager.createPlayer(bais, type);
			bais.close();
			bais = null;
			GameData.Mids[num].realize();
		} 
		catch (Exception e){}
	}
	
	/**
	 * Prepares every loaded player: it prefetches (skipped for sound type 3, where play_sound
	 * prefetches on demand), sets play once, and applies the effects volume. A player that throws
	 * is skipped and the others are still prepared.
	 */
	public static void init_sound()
	{
		Timer_sound = 0;
		for(int i = 0; i < GameData.Mids.length; i++)
		{
			if(GameData.Mids[i] != null)
			{
				try
				{
					if(GameData.getrecord(GameData.Record_offset_soundtype) != SOUND_TYPE_3) GameData.Mids[i].prefetch();
					GameData.Mids[i].setLoopCount(1);
					// The volume is Sound_on * 25; for example level 3 gives 75.
					volume_sound(i, Sound_on);
				}
				catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Stops a timed clip started by play_sound_bank once Timer_sound runs out. play_sound leaves
	 * Timer_sound at 0, so its sounds are never stopped here. Example: 512 units at 40 per tick
	 * stop after 13 ticks.
	 */
	public static void tick_sound(int step)
	{
		if(Sound_index >= 0 && Timer_sound > 0)
		{
			Timer_sound -= step;
			try
			{
				if(Timer_sound <= 0)
				{
					Timer_sound = 0;
					GameData.Mids[Sound_index].stop();
				}
			}
			catch (Exception e) {}
		}
	}
	
	// Probes how the device handles players and stores the detected sound type
	public static void test_sound(int seek, int restart_a, int restart_b, int reload_a, int reload_b)
	{
		// Seek probe. Media time is in microseconds. If the player reports a positive time after a
		// seek to the 2 s mark, Sound_bank becomes 1 and the device is recorded as type 1, which
		// initInGame serves with a single bank resource.
		Sound_bank = -1;
		
		try
		{
			GameData.Mids[seek].prefetch();
			GameData.Mids[seek].setMediaTime(1000000);
			if(GameData.Mids[seek].setMediaTime(2000000) > 0) Sound_bank = 1;
		}
		catch (Exception e) {}
		
		// release_sound also stops whatever player Sound_index points at, and each probe slot is
		// nulled after use.
		release_sound(seek);
		GameData.Mids[seek] = null;
		
		// Restart probe, run only when seeking failed: two players at volume 5 get ten rounds of
		// stop and start. Timer_restart becomes the elapsed milliseconds, or -1 if either player
		// leaves STARTED or PREFETCHED.
		Timer_restart = 0;
		if(Sound_bank != 1)
		{
			try
			{
				GameData.Mids[restart_a].prefetch();
				((VolumeControl) GameData.Mids[restart_a].getControl("VolumeControl")).setLevel(5);
				GameData.Mids[restart_b].prefetch();
				((VolumeControl) GameData.Mids[restart_b].getControl("VolumeControl")).setLevel(5);
				long old_time = System.currentTimeMillis();
				long player_state;
				for(int j = 0; j < 10; j++)
				{
					player_state = GameData.Mids[restart_a].getState();
					if(player_state != Player.STARTED && player_state != Player.PREFETCHED)
					{
						Timer_restart = -1;
						break;
					}
					GameData.Mids[restart_a].stop();
					GameData.Mids[restart_a].start();
					player_state = GameData.Mids[restart_b].getState();
					if(player_state != Player.STARTED && player_state != Player.PREFETCHED)
					{
						Timer_restart = -1;
						break;
					}
					GameData.Mids[restart_b].stop();
					GameData.Mids[restart_b].start();
				}
				if(Timer_restart != -1) Timer_restart = System.currentTimeMillis() - old_time;
			}
			catch (Exception e) {}
		}
		
		release_sound(restart_a);
		GameData.Mids[restart_a] = null;
		release_sound(restart_b);
		GameData.Mids[restart_b] = null;
		
		// Reload probe, run only when seeking failed and the restart probe gave no positive time:
		// each player gets ten rounds of prefetch, start, stop and deallocate, timed in
		// milliseconds.
		Timer_reload = 0;
		if(Sound_bank != 1 && Timer_restart <= 0)
		{
			try
			{
				((VolumeControl) GameData.Mids[reload_a].getControl("VolumeControl")).setLevel(5);
				((VolumeControl) GameData.Mids[reload_b].getControl("VolumeControl")).setLevel(5);
				long old_time = System.currentTimeMillis();
				for(int j = 0; j < 10; j++)
				{
					GameData.Mids[reload_a].prefetch();
					GameData.Mids[reload_a].start();
					GameData.Mids[reload_a].stop();
					GameData.Mids[reload_a].deallocate();
					GameData.Mids[reload_b].prefetch();
					GameData.Mids[reload_b].start();
					GameData.Mids[reload_b].stop();
					GameData.Mids[reload_b].deallocate();
				}
				Timer_reload = System.currentTimeMillis() - old_time;
			}
			catch (Exception e) {}
		}
		release_sound(reload_a);
		GameData.Mids[reload_a] = null;
		release_sound(reload_b);
		GameData.Mids[reload_b] = null;
		
		// Saves the chosen strategy: 1 for seeking, 2 when the restart timing is positive,
		// otherwise 3. When both timings exceed 2500 ms, effects are muted and that setting is
		// saved too.
		if(Sound_bank == 1)
		{
			GameData.setrecord(SOUND_TYPE_1, GameData.Record_offset_soundtype);
		}
		else
		{
			if(Timer_restart > 0)
			{
				GameData.setrecord(SOUND_TYPE_2, GameData.Record_offset_soundtype);
			}
			else
			{
				GameData.setrecord(SOUND_TYPE_3, GameData.Record_offset_soundtype);
			}
			if(Timer_restart > 2500 && Timer_reload > 2500)
			{
				Sound_on = 0;
				GameData.setrecord(Sound_on, GameData.Record_offset_sound);
			}
		}
		GameData.saveRecord();
	}
	
	/**
	 * Maps a level index onto VolumeControl's 0 to 100 scale by multiplying by 25; level 4 gives
	 * 100.
	 */
	public static void volume_sound(int num, int sound_on)
	{
		((VolumeControl) GameData.Mids[num].getControl("VolumeControl")).setLevel(sound_on * 25);
	}
	
	public static void play_sound(int sound, boolean loop)
	{
		// Under sound type 3 the previous player is first stopped and deallocated, so it releases
		// its resources before this one starts.
		if(GameData.getrecord(GameData.Record_offset_soundtype) == SOUND_TYPE_3) stop_sound();
		
		try
		{
			Sound_index = sound;
			Timer_sound = 0;
			// The cases fall through from the player's current state, realizing, prefetching or
			// stopping as needed, so every handled state ends PREFETCHED before start. Any other
			// state returns without playing.
			switch(GameData.Mids[Sound_index].getState())
			{
			case Player.CLOSED:
				Timer_sounderr += 10;
			case Player.UNREALIZED:
				Timer_sounderr += 10;
				GameData.Mids[Sound_index].realize();
			case Player.REALIZED:
				Timer_sounderr += 10;
				GameData.Mids[Sound_index].prefetch();
			case Player.STARTED:
				GameData.Mids[Sound_index].stop();
			case Player.PREFETCHED: break;
			default: return;
			}
			// Looping sounds repeat forever at the music level; one-shot sounds keep the loop
			// count and volume set by init_sound.
			if(loop)
			{
				GameData.Mids[Sound_index].setLoopCount(-1);
				volume_sound(Sound_index, Music_on);
			}
			GameData.Mids[Sound_index].start();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Plays a slice of one bank player. It reaches PREFETCHED the same way play_sound does, seeks
	 * to position seconds minus 100 microseconds, and arms Timer_sound so tick_sound stops it 512
	 * units later. Example: position 3 starts at 2,999,900 microseconds.
	 */
	public static void play_sound_bank(int sound, long position)
	{
		try
		{
			Sound_index = sound;
			switch(GameData.Mids[Sound_index].getState())
			{
			case Player.CLOSED:
				Timer_sounderr += 10; 
			case Player.UNREALIZED:
				GameData.Mids[sound].realize();
				Timer_sounderr += 10; 
			case Player.REALIZED:
				GameData.Mids[sound].prefetch();
				Timer_sounderr += 10; 
			case Player.STARTED:
				GameData.Mids[Sound_index].stop();
			case Player.PREFETCHED: break;
			default: return;
			}
			
			GameData.Mids[Sound_index].setMediaTime(position*1000000 - 100);
			Timer_sound = 512;
			GameData.Mids[Sound_index].start();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Stops and deallocates the current player and then marks none as current. Does nothing when
	 * none is current or its slot is empty.
	 */
	public static void stop_sound()
	{
		if(Sound_index >= 0 && GameData.Mids[Sound_index] != null) 
		{
			try
			{
				GameData.Mids[Sound_index].stop();
				GameData.Mids[Sound_index].deallocate();
			}
			catch (Exception e) {}
			
			Sound_index = -1;
		}
	}
	
	/**
	 * Closes player num; stop_sound is called first and acts on the current player, not on num.
	 */
	public static void release_sound(int num)
	{
		if(GameData.Mids[num] != null) 
		{
			stop_sound();
			GameData.Mids[num].close();
		}
	}
	
	public void playerUpdate(Player player, String event, Object eventData)
	{
	}
	
	/**
	 * True once select is pressed or Timer_state passes time * 1000 units. With 1/1024 s units, 4
	 * gives 4000 units, just under four seconds.
	 */
	public static boolean wait_leave(int time)
	{
		return (Key_sel || Key_menu_sel || Timer_state > time * 1000);
	}

	public static void drawString(Graphics g, String s, int x, int y)
	{
		g.drawString(s, x, y, 0);
	}
	
	/**
	 * With pos, a 0x202020 shadow is drawn first: a one-pixel outline on four sides when zoom is
	 * set, otherwise one copy offset by 2,2. The coloured text then goes on top.
	 */
	public static void drawString(Graphics g, String s, int x, int y, int r, int gr, int b, boolean pos, boolean zoom)
	{
		if(pos)
		{
			if(zoom)
			{
				g.setColor(0x202020);
				drawString(g, s, x+1, y);
				drawString(g, s, x-1, y);
				drawString(g, s, x  , y+1);
				drawString(g, s, x  , y-1);
			}
			else
			{	
				g.setColor(0x202020);
				drawString(g, s, x+2, y+2);
			}
		}
			
		g.setColor(r, gr, b);
		drawString(g, s, x, y);
	}
	
	/**
	 * Draws s2 in a bitmap font whose image holds the characters of s1 in equal cells, two glyph
	 * rows high; offset_y picks the row. Characters not found in s1 draw nothing but still advance
	 * the pen. Example: a 200-pixel-wide image for 10 characters gives 20-pixel cells.
	 */
	public static void drawString(Graphics g, ExImage fonts, String s1, int offset_y, String s2, int string_x, int string_y, boolean centre)
	{
		int width;
		int height;
		int string_xx;
		
		width = fonts.Width/s1.length();
		height = fonts.Height/2;
		// Centring shifts left by half of s2.length()*width; five 20-pixel characters start 50
		// pixels left of string_x.
		string_xx = (centre) ? string_x - (s2.length()*width/2) : string_x;
		for(int i = 0; i < s2.length(); i++)
		{
			for(int j = 0; j < s1.length(); j++)
			{
				if(s1.charAt(j) == s2.charAt(i))
				{
					fonts.draw(g, width*j, offset_y*height, string_xx, string_y, width, height, 0, false);
					break;
				}
			}
			
			string_xx += width;
		}
	}

	/**
	 * Width of s2 in the same fixed-width bitmap font, using the same advance as the drawString
	 * above.
	 */
	public static int StringWidth(ExImage fonts, String s1, String s2)
	{
		return s2.length()*(fonts.Width/s1.length());
	}
	
	public static int StringHeight(ExImage fonts)
	{
		return fonts.Height/2;
	}

	/**
	 * Loads the logo images. When no sound type is stored yet, it also loads five sound resources
	 * and fetches them so tickLogo can run the device probe. Menu_page 1 makes paintLogo and
	 * tickLogo use their second branch.
	 */
	public static boolean initLogo()
	{
		Company = new ExImage("/Core.png");
		Publisher = new ExImage("/Core.png");

		{
		if(GameData.getrecord(GameData.Record_offset_soundtype) == SOUND_TYPE_0)
		{
			GameData.load_data(GameData.RES_SndT0, false);
			GameData.load_data(GameData.RES_SndT1, false);
			GameData.load_data(GameData.RES_SndT2, false);
			GameData.load_data(GameData.RES_SndT3, false);
			GameData.load_data(GameData.RES_SndT4, false);
			GameData.stream_get();
			Sound_test = 1;
		}
		else
		{
			Sound_test = 0;
		}
		}
		
		Menu_page = 1;
		
		return true;
	}
	
	public static void closeLogo()
	{
		// Frees the data and logo images, and sets Menu_intro so the menu opens on its intro
		// screen.
		GameData.close_data();
		
		Company.close();
		Company = null;
		Publisher.close();
		Publisher = null;
		
		Menu_intro = true;
	}
	
	/**
	 * Page 0 draws Publisher on black; any other page draws Company on an RGB 114,44,44 fill. Each
	 * is centred on the play area.
	 */
	public static void paintLogo(Graphics g)
	{
		if(Menu_page == 0)
		{
			clear_rect(g, 0, 0, Screen_width, Screen_height, 0, 0, 0, 255);
			Publisher.draw(g, Game_midx - Publisher.Width/2, Game_midy - Publisher.Height/2, 0, false);
		}
		else
		{
			clear_rect(g, 0, 0, Screen_width, Screen_height, 114, 44, 44, 255);
			Company.draw(g, Game_midx - Company.Width/2, Game_midy - Company.Height/2, 0, false);
		}
	}
	
	/**
	 * On page 0, wait_leave(4) advances the page and the keys are cleared so the same press does
	 * not also skip page 1. On page 1 the probe waits one tick after init, so the logo is painted
	 * before test_sound blocks. wait_leave(8) counts from state init, not from the page change.
	 */
	public static byte tickLogo()
	{
		{
			if(Menu_page == 0)
			{
				if(wait_leave(4)) Menu_page++;
				resetKeys();
			}
			else
			{
				{
				if(Sound_test == 1)
					Sound_test++;
				else if(Sound_test == 2)
				{
					test_sound(0, 1, 2, 3, 4);
					Sound_test = 0;
				}
				}
				if(wait_leave(8)) return STATE_MENU;
			}
		}
		
		return STATE_NOCHANGE;
	}
	
	public static boolean initLose()
	{
		
		return true;
	}
	
	public static void closeLose()
	{
		GameData.close_data();
	}
		
	public static void paintLose(Graphics g){}
	/**
	 * The lose and win states hand straight back to the menu on their first tick.
	 */
	public static byte tickLose(){return STATE_MENU;}
	
	public static boolean initWin()
	{
		
		return true;
	}
	
	public static void closeWin()
	{
		GameData.close_data();
	}

	public static void paintWin(Graphics g){}
	public static byte tickWin(){return STATE_MENU;}
	
	public static void draw_menu_background(Graphics g, ExImage img)
	{
		// Minus binds tighter than the shift, so this is (Game_height - img.Height) >> 1, which
		// centres the image vertically.
		int y = Game_starty + (Game_height - img.Height >> 1);
		
		clear_rect(g, 0, 0, Screen_width, Screen_height, 0, 0, 0, 255);
		img.draw(g, Game_midx - (img.Width >> 1), y, 0, false);
	
	}
	
	public static void draw_arrow(Graphics g, int y, int sx)
	{
	}
	
	/**
	 * Advances Menu_movey by Menu_speed pixels per second in 1/256 pixel units, wraps it within
	 * one image height, and tiles the image over the play area from that offset. Example: speed 15
	 * and Step_time 40 add 15*256*40/1024 = 150, about 0.6 pixel.
	 */
	public static void draw_menu_scroll(Graphics g, ExImage img)
	{
		
		Menu_movey += (Menu_speed << 8)*Step_time / 1024;
		
		
		while(Menu_movey >= img.Height << 8)
			Menu_movey -= img.Height << 8;
		
		
		for(int i = -(Menu_movey >> 8); i < Game_height; i += img.Height)
		{
			for(int j = Game_startx; j < Game_startx + Game_width; j += img.Width)
			{
				img.draw(g, j, Game_starty + i, 0, false);
			}
		}
	}
	
	public static void draw_menu_main(Graphics g)
	{
		int x;
		int y;
		int i;
		int size;
		
		// Centres the list vertically with a row pitch of font height plus 3; the selected row is
		// yellow, the others white, all with a shadow.
		y = Game_midy - (GameData.get_string(GameData.Str_menu_main).length*(GameData.Font_main.getHeight() + 3))/2;
		
		for(i = 0; i < GameData.get_string(GameData.Str_menu_main).length; i++)
		{
			size = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_menu_main)[i]);
			x = Game_midx - size/2;
			
			if(i == Menu_level1)
			{	
				draw_arrow(g, y, size);
				drawString(g, GameData.get_string(GameData.Str_menu_main)[i], x, y, 255, 255, 0, true, false);
			}
			else
			{	
				drawString(g, GameData.get_string(GameData.Str_menu_main)[i], x, y, 255, 255, 255, true, false);
			}
			y += GameData.Font_main.getHeight()+3;
		}
	}

	public static void draw_menu_help(Graphics g)
	{
		int x;
		int y;
		int width = 164;
		int height = 180;
		
		// A 164x180 dialog centred horizontally, 95 pixels below the top of the play area.
		x = Game_midx - width/2;
		y = Game_starty + 95;
		
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[2], GameData.get_string(GameData.Str_help), "", "", x, y, width, height, ExText.EXTEXT_ALIGN_HCENTER, ExText.EXTEXT_ALIGN_VUP);
	}
	
	public static void draw_menu_credit(Graphics g)
	{
		int x;
		int y;
		int width = 164;
		int height = 180;
	
		x = Game_midx - width/2;
		y = Game_starty + 95;
		
		// Same layout as the help page, with title entry 3 and the credits text.
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[3], GameData.get_string(GameData.Str_credits), "", "", x, y, width, height, ExText.EXTEXT_ALIGN_HCENTER, ExText.EXTEXT_ALIGN_VUP);
	}
	
	/**
	 * Draws the five option rows at the main list's pitch; value rows append their current
	 * setting. A row is grey when its feature is disabled (for language, when only one exists),
	 * yellow when selected and white otherwise.
	 */
	public static void draw_menu_options(Graphics g)
	{
		int x;
		int y;
		int i;
		int size;
		String s;
		
		y = Game_midy - (GameData.get_string(GameData.Str_menu_options).length*(GameData.Font_main.getHeight() + 3))/2;
		
		s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_MUSIC];
		s = new StringBuffer().append(s).append(" ").append(GameData.get_string(GameData.Str_percent)[Music_on]).toString();
		size = GameData.Font_main.stringWidth(s);
		x = Game_midx - size/2;
		if(Menu_level1 == MENUSUB_CHOICE_MUSIC)
		{
			draw_arrow(g, y, size);
			if(!Sound_enable)
				drawString(g, s, x, y, 192, 192, 192, true, false);
			else
				drawString(g, s, x, y, 255, 255, 0, true, false);
		}
		else
		{	
			if(!Sound_enable)
				drawString(g, s, x, y, 192, 192, 192, true, false);
			else
				drawString(g, s, x, y, 255, 255, 255, true, false);
		}
		
		y += GameData.Font_main.getHeight()+3;
		s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_SOUND];
		s = new StringBuffer().append(s).append(" ").append(GameData.get_string(GameData.Str_percent)[Sound_on]).toString();
		size = GameData.Font_main.stringWidth(s);
		x = Game_midx - size/2;
		if(Menu_level1 == MENUSUB_CHOICE_SOUND)
		{
			draw_arrow(g, y, size);
			if(!Sound_enable)
				drawString(g, s, x, y, 192, 192, 192, true, false);
			else
				drawString(g, s, x, y, 255, 255, 0, true, false);
		}
		else
		{	
			if(!Sound_enable)
				drawString(g, s, x, y, 192, 192, 192, true, false);
			else
				drawString(g, s, x, y, 255, 255, 255, true, false);
		}
		
		y += GameData.Font_main.getHeight()+3;
		s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_VIBRA];
		// Vibration shows Str_onoff entry 0 when on and entry 1 when off.
		s = new StringBuffer().append(s).append(" ").append((Vibra_on) ? GameData.get_string(GameData.Str_onoff)[0] : GameData.get_string(GameData.Str_onoff)[1]).toString();
		size = GameData.Font_main.stringWidth(s);
		x = Game_midx - size/2;
		if(Menu_level1 == MENUSUB_CHOICE_VIBRA)
		{
			draw_arrow(g, y, size);
			if(!Vibra_enable)
				drawString(g, s, x, y, 192, 192, 192, true, false);
			else
				drawString(g, s, x, y, 255, 255, 0, true, false);
		}
		else
		{	
			if(!Vibra_enable)
				drawString(g, s, x, y, 192, 192, 192, true, false);
			else
				drawString(g, s, x, y, 255, 255, 255, true, false);
		}
		y += GameData.Font_main.getHeight()+3;
		s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_LANG];
		size = GameData.Font_main.stringWidth(s);
		x = Game_midx - size/2;
		if(Menu_level1 == MENUSUB_CHOICE_LANG)
		{
			draw_arrow(g, y, size);
			if(GameData.Str_language.length > 1)
				drawString(g, s, x, y, 255, 255, 0, true, false);
			else
				drawString(g, s, x, y, 192, 192, 192, true, false);
		}
		else
		{	
			if(GameData.Str_language.length > 1)
				drawString(g, s, x, y, 255, 255, 255, true, false);
			else
				drawString(g, s, x, y, 192, 192, 192, true, false);
		}
		y += GameData.Font_main.getHeight()+3;
		s = GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_RESET];
		size = GameData.Font_main.stringWidth(s);
		x = Game_midx - size/2;
		if(Menu_level1 == MENUSUB_CHOICE_RESET)
		{
			draw_arrow(g, y, size);
			drawString(g, s, x, y, 255, 255, 0, true, false);
		}
		else
		{	
			drawString(g, s, x, y, 255, 255, 255, true, false);
		}
	}
	
	public static void draw_menu_quit(Graphics g, int subtype)
	{
		// A 164x128 confirmation dialog centred on the play area, with the first two action labels
		// as captions.
		draw_dialog(g, GameData.get_string(GameData.Str_menu_main)[4], GameData.get_string(GameData.Str_quit), GameData.get_string(GameData.Str_actions)[0], GameData.get_string(GameData.Str_actions)[1], 164, 128, ExText.EXTEXT_ALIGN_HCENTER, ExText.EXTEXT_ALIGN_VUP);
	}
	
	/**
	 * Lays out the language flags in rows of up to three, centred on the play area. The selected
	 * flag gets a pulsing yellow frame, and the stored language gets a green frame when it is not
	 * selected.
	 */
	public static void draw_menu_lang(Graphics g)
	{
		int i, j;
		int move_y;
		int flags_x;
		int flags_index;
		int flags_xx, flags_yy;
		
			Flags_width_max_nb	= 3;
		Flags_width			= GameData.Imgs[GameData.RES_Lang_0].Width;
		Flags_height		= GameData.Imgs[GameData.RES_Lang_0].Height;
		Flags_space_width	= 12;
		Flags_space_height	= 12;
		
		// Example: 2 languages give one row of 2; 5 give 3 columns and 1 + 4/3 = 2 rows.
		if(GameData.Str_language.length - 1 < Flags_width_max_nb)
			Flags_width_nb = GameData.Str_language.length;
		else
			Flags_width_nb = Flags_width_max_nb;
		Flags_height_nb = 1 + ((GameData.Str_language.length - 1) / Flags_width_max_nb);
		move_y = 100;
		// Bounces Flags_movey between 0 and 100 pixels, reversing the speed at either end. The
		// pixel value drives the frame brightness 127 + move_y*128/100, so 0 gives 127 and 100
		// gives 255.
		Flags_movey += (Flags_speed << 8)*Step_time >> 10;
		if(Flags_movey > move_y << 8)
		{
			Flags_movey = move_y << 8;
			Flags_speed = -Flags_speed;
		}
		else if(Flags_movey < 0)
		{
			Flags_movey = 0;
			Flags_speed = -Flags_speed;
		}
		move_y = Flags_movey >> 8;
		
		flags_xx = Game_midx - (Flags_width_nb * (Flags_width + Flags_space_width) - Flags_space_width) / 2;
		flags_yy = Game_midy - (Flags_height_nb * (Flags_height + Flags_space_height) - Flags_space_height) / 2;
		
		flags_index = 0;
		for(i = 0; i < Flags_height_nb; i++, flags_yy += Flags_height + Flags_space_height)
		{
			// flags_index stops at the language count, so a partial last row draws only the flags
			// that exist.
			for(j = 0, flags_x = flags_xx; j < Flags_width_nb && flags_index < GameData.Str_language.length; j++, flags_index++, flags_x += Flags_width + Flags_space_width)
			{
				if(flags_index == Menu_level1) 			{g.setColor(127 + (move_y*128)/100, 127 + (move_y*128)/100, 0x000000); g.fillRect(flags_x-2, flags_yy-2, Flags_width+4, Flags_height+4);}
				else if(flags_index == GameData.getrecord(GameData.Record_offset_language))	{g.setColor(32, 255, 32); g.fillRect(flags_x-2, flags_yy-2, Flags_width+4, Flags_height+4);}
				GameData.Imgs[GameData.getindex("Lang_"+flags_index)].draw(g, flags_x, flags_yy, 0, false);
			}
		}
	}
	
	public static void draw_menu_reset(Graphics g)
	{
		int x;
		int y;
		int width = 164;
		int height = 180;
		
		x = Game_midx - width/2;
		y = Game_starty + 85;
		
		draw_dialog(g, GameData.get_string(GameData.Str_menu_options)[MENUSUB_CHOICE_RESET], GameData.get_string(GameData.Str_reset), GameData.get_string(GameData.Str_actions)[0], GameData.get_string(GameData.Str_actions)[1], x, y, width, height, ExText.EXTEXT_ALIGN_HCENTER, ExText.EXTEXT_ALIGN_VUP);
	}
	
	/**
	 * Draws the seven mode rows with the selected one highlighted, side frames on the new-game
	 * row, and a preview of the chosen level.
	 */
	public static void draw_menu_mode(Graphics g)
	{
		int i;
		int x;
		int y;
		int r;
		int gr;
		int b;
		boolean pos;
		String s;
		
		pos = true;
		
		// Times are in 1/1024 s units and 61440 is one minute, so 73728 shows as 1'12 (12288 >> 10
		// = 12 seconds).
		int tps = GameData.getrecord_time();
		for(i = 0; i < 7; i++)
		{	
			r = 0xFF; gr = 0xDC; b = 0xC8;
			s = GameData.get_string(GameData.Str_worlds)[i];
			// Only rows 0 and 1 get a drop shadow.
			if(i > 1 ) pos = false;
			
			// Continue is dimmed when no saved level exists.
			if(i == MENUSUB_CONTINUE && GameData.Record_index == 0) {r = 0xAA; gr = 0x82; b = 0x6E;}
			// The TPS1 row shows the saved time only while Continue is selected; TPS2 shows the
			// best time of the chosen level, or its label when none is stored.
			if(i == MENUSUB_LEVEL) s = new StringBuffer().append(s).append(" ").append(Menu_level2).toString();
			else if(i == MENUSUB_TPS1 && Menu_level1 == MENUSUB_CONTINUE) s = new StringBuffer().append(tps/61440).append("'").append((tps%61440)>>10).toString();
			else if(i == MENUSUB_TPS2) {tps = GameData.getrecord_score(Menu_level2-1); s = (tps == 0) ? s : new StringBuffer().append(tps/61440).append("'").append((tps%61440)>>10).toString();}
			if(i < 3)
			{
				x = Game_midx - (GameData.Font_main.stringWidth(s)/2);
				y = Game_starty + 28 + (i*(GameData.Font_main.getHeight() + 10));
			}
			else
			{
				x = Game_startx + 192;
				y = Game_starty + 108 + (GameData.Font_main.getHeight()/2) + ((i-3)*32);
			}
			if(i == Menu_level1) {r = 200; gr = 150; b = 130;}
			drawString(g, s, x, y, r, gr, b, pos, false);
			
			// On the new-game row, arrows inside the side frames swing with Timer when the row is
			// selected. (Timer & 511)*16 >> 9 runs 0 to 15; subtracting 8 and taking the absolute
			// value gives 0 to 8. For example 384 gives 12, then 4.
			if(i == MENUSUB_NEWGAME)
			{
				Ergo.draw(g, 640,   0, Game_startx + 20,                     y - 4, 44, 32, 0, false);
				Ergo.draw(g, 640,   0, Game_startx - 20 + Game_width - 44,   y - 4, 44, 32, 0, false);
				
				int offset = 0;
				if(i == Menu_level1)
				{
					offset = ((int)Timer & 511);
					offset = (offset*16) >> 9;
					offset -= 8;
					if(offset < 0) offset = -offset;

					Ergo.draw(g, 640,  32, Game_startx + 20 + 6 +                offset, y - 4 + 6, 24, 20, 0, false);
					Ergo.draw(g, 664,  32, Game_startx - 20 - 6 + Game_width - 24 - offset, y - 4 + 6, 24, 20, 0, false);
				}
			}
		}
		// Level preview: the 128x128 cell number Menu_level2 - 1 along the top of the Ergo atlas.
		Ergo.draw(g, (Menu_level2-1)*128, 0, Game_startx + 20, Game_starty + 108, 128, 128, 0, false);
	}
	
	/**
	 * Loads the flags, backgrounds and atlas in one fetch. Opens on the main page with Quit and
	 * Pause set, starts looping sound 17 when music is on, and clears any transition.
	 */
	public static boolean initMenu()
	{
		for(int i = 0; i < GameData.Str_language.length; i++)
			GameData.load_data(GameData.getindex("Lang_"+i), 			false);
		GameData.load_data(GameData.RES_Intro, 						false);
		GameData.load_data(GameData.RES_MBack, 						false);
		GameData.load_data(GameData.RES_HBack, 						false);
		GameData.load_data(GameData.RES_Ergo, 						false);
		GameData.load_data(GameData.RES_Logo, 						false);
		GameData.load_data(GameData.RES_Theme, 						false);
		GameData.stream_get();
				
		Hud_backs = GameData.Imgs[GameData.RES_HBack];
		Ergo = GameData.Imgs[GameData.RES_Ergo];
		
		Menu_page = MENU_CHOICE_MAIN;
		Menu_level1 = MENU_CHOICE_MAIN;
		resetKeys();
		Quit = true;
		Pause = true;
		
		if(Music_on != 0)
			play_sound(17, true);
		
		Menu_transition_mode = MENU_TRANSITION_NONE;
		Menu_transition_type = MENU_TRANSITION_1;
		Menu_transition_time = 0;
		
		Menu_movey = 0;
		Menu_speed = 15;
		
		return true;
	}
	
	public static void closeMenu()
	{
		// Also stops the menu music.
		GameData.close_data();
		
		stop_sound();
	}
	
	/**
	 * The intro replaces everything else. Otherwise it draws the background, the logo except on
	 * the mode page, the page with its softkeys, and the transition bars on top.
	 */
	public static void paintMenu(Graphics g)
	{
		if(Menu_intro)
		{
			draw_menu_background(g, GameData.Imgs[GameData.RES_Intro]);
			return;
		}
		 
		draw_menu_background(g, GameData.Imgs[GameData.RES_MBack]);
		if(Menu_page != MENU_CHOICE_MODE) GameData.Imgs[GameData.RES_Logo].draw(g, Game_midx - (GameData.Imgs[GameData.RES_Logo].Width/2), Game_starty + 24, 0, false);
		switch(Menu_page)
		{
		case MENU_CHOICE_MAIN: 	softkey_set(SOFTKEYS_SET_OK); 		draw_menu_main(g); break;
		case MENU_CHOICE_MODE: 	softkey_set(SOFTKEYS_SET_OKBACK); 	draw_menu_mode(g); break;
		case MENU_CHOICE_OPTIONS: 	softkey_set(SOFTKEYS_SET_OKBACK); 	draw_menu_options(g); setColor(g, 0xc0, 0xff, 0xc0); drawString(g, Version, Game_midx - (GameData.Font_main.stringWidth(Version)/2), Game_starty + Game_height - GameData.Font_main.getHeight() - 1); break;
		case MENU_CHOICE_HELP: 		softkey_set(SOFTKEYS_SET_BACK); 	draw_menu_help(g); break;
		case MENU_CHOICE_CREDITS: 	softkey_set(SOFTKEYS_SET_BACK); 	draw_menu_credit(g); break;
		case MENU_CHOICE_QUIT: 	softkey_set(SOFTKEYS_SET_OKCANCEL); draw_menu_quit(g, 0); break;
		case MENU_CHOICE_LANG:		softkey_set(SOFTKEYS_SET_OKBACK); 	draw_menu_lang(g); break;
		case MENU_CHOICE_RESET: 	softkey_set(SOFTKEYS_SET_OKCANCEL); draw_menu_reset(g); break;
		case MENU_CHOICE_TRAINING:	softkey_set(SOFTKEYS_SET_OKBACK); 	draw_menu_training(g); break;
		default: break;
		}

		paint_transition(g);
	}
	
	/**
	 * Shows the intro first. Afterwards it reads input while no transition runs. During a
	 * transition only manage_transition advances, and tickMenu_change switches the page in the
	 * CHANGE phase between the closing and opening halves. Keys are cleared each tick so one press
	 * acts once.
	 */
	public static byte tickMenu()
	{
		byte state;
		
		state = STATE_NOCHANGE;
		
		if(Menu_intro)
		{
			if(wait_leave(8)) Menu_intro = false;
		}			
		else
		{
			if(Menu_transition_mode == MENU_TRANSITION_NONE)
				tickMenu_nochange();
			else
			{
				manage_transition();
				if(Menu_transition_mode == MENU_TRANSITION_CHANGE)
				{
					state = tickMenu_change();
				}
			}
		}

		resetKeys();
		return state;
	}
	
	public static void tickMenu_nochange()
	{
		
		switch(Menu_page)
		{
		case MENU_CHOICE_MAIN:
			Menu_level1 = manage_level(false, Menu_level1, GameData.get_string(GameData.Str_menu_main).length, false, false);
			
			if(Key_sel) {Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true;}
			break;
			
		case MENU_CHOICE_MODE:
			// Without a saved game, Continue cannot be chosen and the selection moves to New game.
			// With one, up and down move between the first two rows only.
			if(GameData.Record_index != 0)
				Menu_level1 = manage_level(false, Menu_level1, 2, false, false);
			else if(Menu_level1 == MENUSUB_CONTINUE)
				Menu_level1 = MENUSUB_NEWGAME;
			
			if(Menu_level1 == MENUSUB_NEWGAME)
			{	
				// Left and right cycle the start level from 1 to 5 with wrap: at 5, manage_level
				// gets 4, wraps 5 to 0, and adding 1 gives 1.
				Menu_level2 = (byte)(manage_level(true, (byte)(Menu_level2 - 1), 5, true, false) + 1);
			}
			else
				Menu_level2 = (byte)GameData.Record_index;
			
			if(Key_sel) {Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true;}
			break;
			
		case MENU_CHOICE_OPTIONS:
			Menu_level1 = manage_level(false, Menu_level1, GameData.get_string(GameData.Str_menu_options).length, false, false);
			
			switch(Menu_level1)
			{
			case MENUSUB_CHOICE_MUSIC:
				if(Sound_enable)
				{
					// Wraps through the Str_percent entries. On a change it updates the record,
					// then starts the music if it was off, stops it if now off, or adjusts its
					// volume.
					Menu_level2 = (byte)manage_level(true, Music_on, GameData.get_string(GameData.Str_percent).length, true, false);
					if(Menu_level2 != Music_on)
					{
						byte temp_music = Music_on;
						
						Music_on = Menu_level2;
						GameData.setrecord(Music_on, GameData.Record_offset_music);
						
						if(temp_music == 0)
							play_sound(17, true);
						else if(Music_on == 0)
							stop_sound();
						else
							volume_sound(17, Music_on);
					}
				}
			break;
			
			case MENUSUB_CHOICE_SOUND:
				if(Sound_enable)
				{
					Menu_level2 = (byte)manage_level(true, Sound_on, GameData.get_string(GameData.Str_percent).length, true, false);
					if(Menu_level2 != Sound_on)
					{
						Sound_on = Menu_level2;
						GameData.setrecord(Sound_on, GameData.Record_offset_sound);
					}
				}
			break;
			
			case MENUSUB_CHOICE_VIBRA:
				if(Vibra_enable)
				{
					// With two values, either arrow changes the level, so select or either arrow
					// toggles Vibra_on.
					Menu_level2 = (byte)manage_level(true, (byte)((Vibra_on) ? 1 : 0), 2, true, false);
					if(Key_sel || Menu_level2 != ((Vibra_on) ? 1 : 0))
					{
						Vibra_on = !Vibra_on;
						GameData.setrecord((Vibra_on) ? 1 : 0, GameData.Record_offset_vibra);
					}
				}
			break;
			
			case MENUSUB_CHOICE_LANG:
				if(Key_sel)
				{
					if(GameData.Str_language.length > 1)
					{
						Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true;
					}
				}
			break;
			
			case MENUSUB_CHOICE_RESET:
				if(Key_sel) {Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true;}
			break;
			}
		break;
		
		case MENU_CHOICE_HELP:	
		case MENU_CHOICE_CREDITS:
			MyText.manage(Step_time);
		break;
		
		case MENU_CHOICE_QUIT:
			MyText.manage(Step_time);
			
			// Confirming quit calls stop(); the loop ends and run then destroys the MIDlet.
			if(Key_menu_sel) Canvas.stop();
		break;
		
		case MENU_CHOICE_TRAINING:
		
			MyText.manage(Step_time);
			if(Key_sel)
			{
				Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true;
			}
		break;
		
		case MENU_CHOICE_LANG:
			// Grid navigation over the flags, wrapping on both axes. Select stores the language at
			// once; it is saved when the options page is left.
			Menu_level1 = manage_level(Menu_level1, Flags_width_nb, Flags_height_nb, GameData.Str_language.length, true, true, false, false);
			if(Key_sel) GameData.setrecord(Menu_level1, GameData.Record_offset_language);
		break;
			
		case MENU_CHOICE_RESET:
			MyText.manage(Step_time);
			if(Key_sel) {Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = true;}
		break;
		
		default: break;
		}

		// Cancel on any page except main starts a back transition, and tickMenu_change picks the
		// parent page.
		if(Key_menu_cancel)
		{
			switch(Menu_page)
			{
			case MENU_CHOICE_MAIN: break;
			case MENU_CHOICE_MODE: Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_OPTIONS: Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_LANG: Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			case MENU_CHOICE_RESET: Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			default: Menu_transition_mode = MENU_TRANSITION_START; Menu_transition_sel = false; break;
			}
		}
	}
	
	/**
	 * Applies the page switch at the midpoint of a transition. Select moves deeper, and cancel
	 * returns to the parent with the row that led there reselected. Returns STATE_INGAME when a
	 * game should start, otherwise STATE_NOCHANGE.
	 */
	public static byte tickMenu_change()
	{
		boolean by_level2;
		byte null_level2;
			
		by_level2 = false;
		null_level2 = Menu_level1;
		if(Menu_transition_sel)
		{	
			switch(Menu_page)
			{
			case MENU_CHOICE_MAIN:
				Menu_transition_mode = MENU_TRANSITION_DOWN;
				// Main row i opens page i + 1, so row 0 opens MODE and row 1 OPTIONS. Resetting
				// Line_cur scrolls the text back to the top.
				Menu_page = (byte)(1 + Menu_level1);
				MyText.Line_cur = 0;
				if(Menu_page == MENU_CHOICE_MODE)
				{
					if(GameData.Record_index != 0) {Menu_level1 = MENUSUB_CONTINUE; Menu_level2 = (byte)GameData.Record_index;}
					else				    	   {Menu_level1 = MENUSUB_NEWGAME; Menu_level2 = 1;}
				}
				break;
				
			case MENU_CHOICE_MODE:
				Menu_transition_mode = MENU_TRANSITION_DOWN;
				// The chosen level becomes the save slot; New game clears that slot's records and
				// saves at once.
				GameData.Record_index = Menu_level2;
				Map_index = Menu_level2 - 1;
				
				switch(Menu_level1)
				{
				case MENUSUB_CONTINUE: case MENUSUB_LEVEL:
				case MENUSUB_TPS1: case MENUSUB_TPS2:
				case MENUSUB_BEST:
				break;
					
				case MENUSUB_NEWGAME:
					GameData.set_default_records(false, true, GameData.Record_index);
					GameData.saveRecord();
				break;
				}
				
				{
				// Level 1 (Map_index 0) shows the training text first. Later levels start the game
				// directly and leave MODE as the page to return to.
				if(Map_index < 1)
					Menu_page = MENU_CHOICE_TRAINING;
				else
				{	
					Menu_page = MENU_CHOICE_MODE;
					return STATE_INGAME;
				}
				}
			break;
				
			case MENU_CHOICE_OPTIONS:
				switch(Menu_level1)
				{
				case MENUSUB_CHOICE_LANG:
					Menu_transition_mode = MENU_TRANSITION_DOWN;
					Menu_page = MENU_CHOICE_LANG;
					// Opens the flag page with the current language selected and the pulse
					// restarted at 0 with speed 150.
					Menu_level1 = GameData.getrecord(GameData.Record_offset_language);
					Flags_movey = 0;
					Flags_speed = 150;
					break;
					
				case MENUSUB_CHOICE_RESET:
					Menu_transition_mode = MENU_TRANSITION_DOWN;
					Menu_page = MENU_CHOICE_RESET;
					break; 
				}
			break;
				
			case MENU_CHOICE_QUIT: break;
			
			case MENU_CHOICE_RESET:
				// The reset records are saved later, when the options page is left with cancel.
				GameData.set_default_records(false, true, -1);
				Menu_page = MENU_CHOICE_OPTIONS;
				Menu_transition_mode = MENU_TRANSITION_DOWN;
			break;
			
			case MENU_CHOICE_TRAINING:
					Menu_page = MENU_CHOICE_MODE;
					return STATE_INGAME;
			}
		}
		else
		{
			switch(Menu_page)
			{
			case MENU_CHOICE_MAIN: break;
			case MENU_CHOICE_MODE: Menu_transition_mode = MENU_TRANSITION_DOWN;
							       Menu_page = MENU_CHOICE_MAIN; Menu_level1 = 0; break;
			// Leaving the options page is where option changes are saved.
			case MENU_CHOICE_OPTIONS: GameData.saveRecord();
							   Menu_page = MENU_CHOICE_MAIN; Menu_level1 = 1; Menu_transition_mode = MENU_TRANSITION_DOWN; break;
			
			case MENU_CHOICE_HELP: 
			Menu_page = MENU_CHOICE_MAIN; Menu_level1 = 2; Menu_transition_mode = MENU_TRANSITION_DOWN; break;
			case MENU_CHOICE_LANG: Menu_page = MENU_CHOICE_OPTIONS; Menu_level1 = MENUSUB_CHOICE_LANG; Menu_transition_mode = MENU_TRANSITION_DOWN; break;
			case MENU_CHOICE_RESET: Menu_page = MENU_CHOICE_OPTIONS; Menu_level1 = MENUSUB_CHOICE_RESET; Menu_transition_mode = MENU_TRANSITION_DOWN; break;
			
			case MENU_CHOICE_TRAINING:
			Menu_page = MENU_CHOICE_MODE; Menu_level1 = MENUSUB_CONTINUE; Menu_transition_mode = MENU_TRANSITION_DOWN; break;
			
			default: Menu_page = MENU_CHOICE_MAIN; Menu_level1 = null_level2; Menu_transition_mode = MENU_TRANSITION_DOWN; break;
			}
			if(by_level2)
			{
				Menu_level2 = null_level2;
				Timer_state = 0;
			}
		}
		
		return STATE_NOCHANGE;
	}
	
	/**
	 * Loads the level assets and sounds in one fetch, using a single bank for sound type 1 and
	 * separate clips otherwise. It then prepares the players and builds the World with its images.
	 * Map_index must be 0 to 4 to index the level table.
	 */
	public static void initInGame()
	{
		int tab_data_index[] = {GameData.RES_Level1, GameData.RES_Level2, GameData.RES_Level3, GameData.RES_Level4, GameData.RES_Level5};
		
		update_gamesize(240, 320);
		

		GameData.load_data(GameData.RES_HBack, 	false);
		GameData.load_data(GameData.RES_Sprites, false);
		GameData.load_data(GameData.RES_Cursor, 		false);
		GameData.load_data(tab_data_index[Map_index], false);
		
		if(GameData.getrecord(GameData.Record_offset_soundtype) == SOUND_TYPE_1)
			GameData.load_data(GameData.RES_SndT0, false);
		else
		{	
			GameData.load_data(GameData.RES_S_A2, false);

			GameData.load_data(GameData.RES_S_A2d, false);
			GameData.load_data(GameData.RES_S_A3d, false);
			GameData.load_data(GameData.RES_S_A4, false);
			GameData.load_data(GameData.RES_S_C1, false);
			GameData.load_data(GameData.RES_S_C4, false);
			
			GameData.load_data(GameData.RES_S_C4d, false);
			GameData.load_data(GameData.RES_S_D4, false);
			GameData.load_data(GameData.RES_S_F2d, false);
			
			GameData.load_data(GameData.RES_S_F4d, false);
			
			GameData.load_data(GameData.RES_S_G2, false);
			GameData.load_data(GameData.RES_S_G4, false);
			
		}
		GameData.stream_get();
		
		
		Hud_backs = GameData.Imgs[GameData.RES_HBack];
		
		init_sound();
		
		
		MyWorld = new World(Map_index);
		MyWorld.Sprites = GameData.Imgs[GameData.RES_Sprites];
		MyWorld.Dessin 	= GameData.Imgs[tab_data_index[Map_index]];
		MyWorld.Cursor = GameData.Imgs[GameData.RES_Cursor];
		
		Pause = false;
		Quit = false;
		Global_time = 0;
		Menu_level1 = MENU_QUIT_RESTART;
	}
	
	public static void closeInGame()
	{
		GameData.close_data();
		update_gamesize(240, 320);
	}
	
	/**
	 * Draws the world, then the overlays; pause and quit each override the softkeys that paint
	 * set.
	 */
	void paintInGame(Graphics g)
	{
		MyWorld.draw(g);

		draw_hud(g);
		if(Pause)
		{
			softkey_set(SOFTKEYS_SET_BACK);
			draw_pause(g);
		}
		if(Quit)
		{
			softkey_set(SOFTKEYS_SET_OKCANCEL);
			draw_quit(g);
		}
	}
	
	/**
	 * In-game key flags stay set until release, so each flag handled here is cleared explicitly; a
	 * held key then acts only once.
	 */
	public static byte tickInGame()
	{
		// Pound toggles pause, but not while the quit dialog is open.
		if(Key_pause)
		{
			Key_pause = false;
			if(!Quit)
				Pause = !Pause;
		}
		
		if(Pause)
		{
			MyText.manage(Step_time);
			if(Key_menu_cancel)
			{
				Key_menu_cancel = false;
				Pause = false;
			}
		}
		else
		{
			// Cancel opens or closes the quit dialog, with Restart preselected.
			if(Key_menu_cancel)
			{
				Key_menu_cancel = false;
				Quit = !Quit;
				
				Menu_level1 = MENU_QUIT_RESTART;
			}
			
			if(Quit)
			{
				if(Key_up) { Key_up = false; if(Menu_level1 > 0) Menu_level1--; }
				else if(Key_down) { Key_down = false; if(Menu_level1 < GameData.get_string(GameData.Str_ingame_quit).length - 1) Menu_level1++; }
				else if(Key_menu_sel)
				{
					Key_menu_sel = false;
					Quit = false;
					
					// Returning the current state makes tick close the game and reinitialise it on
					// the same level.
					if(Menu_level1 == MENU_QUIT_RESTART) return STATE_INGAME;
					
					Menu_level1 = 0;
					
					Menu_level2 = (byte)GameData.Record_index;
					
 return STATE_MENU;
				}
			}
			else
			{
				// The world advances only while neither overlay is shown.
				MyWorld.manage_world(Step_time, (Pause | Quit));
				
				if(MyWorld.retour_menu_flag)
				{
					// A stored score of 0 means no record yet; otherwise the lower time wins. The
					// save slot is then cleared before returning to the menu.
					if(MyWorld.Time < GameData.getrecord_score(MyWorld.level) || GameData.getrecord_score(MyWorld.level) == 0)
					{
						GameData.setrecord_score(MyWorld.Time, MyWorld.level);
						
					}
					GameData.saveRecord();
					Menu_level1 = MENUSUB_NEWGAME;
					Menu_level2 = (byte)GameData.Record_index;
					GameData.Record_index = 0;
					return STATE_MENU;
				}
				
			}
		}
		
		return STATE_NOCHANGE;
	}
	
	public static void manage_hud(int previous_time)
	{
	}
	
	public static void draw_hud(Graphics g)
	{
	}
	
	public static void draw_pause(Graphics g)
	{
		int width = 192;
		int height = 80;
		
		// A 192x80 dialog centred on the play area, with a title from Str_actions and the version
		// string as its vertically centred text.
		draw_dialog(g, GameData.get_string(GameData.Str_actions)[6], Version, "", "", width, height, ExText.EXTEXT_ALIGN_HCENTER, ExText.EXTEXT_ALIGN_VCENTER);
	}
	
	/**
	 * Draws a framed box four font lines high, then the quit options centred with a pitch of font
	 * height plus 2; the selected option is white and the rest grey.
	 */
	public static void draw_quit(Graphics g)
	{
		int x;
		int y;
		int width = 180;
		int height = (GameData.Font_main.getHeight() * 4);
		
		x = Game_midx - width/2;
		y = Game_midy - height/2;
		
		draw_hud_background(g, x, y, width, height);
		
		
		int i;
		int size;
		int dist_char = GameData.Font_main.getHeight()+2;
		int total_size = (dist_char * GameData.get_string(GameData.Str_ingame_quit).length);
		y = Game_midy - total_size/2;
		for(i = 0; i < GameData.get_string(GameData.Str_ingame_quit).length; i++)
		{
			size = GameData.Font_main.stringWidth(GameData.get_string(GameData.Str_ingame_quit)[i]);
			x = Game_midx - size/2;
			
			if(i == Menu_level1)
			{
				draw_arrow(g, y, size);
				setColor(g, 255, 255, 255);
			}
			else
				setColor(g, 180, 180, 180);
				
			drawString(g, GameData.get_string(GameData.Str_ingame_quit)[i], x, y);
			y += dist_char;
		}
	}
	
	public static void draw_dialog(Graphics g, String title, String text, String softkey_left, String softkey_mid, int width, int height, int align_h, int align_v)
	{
		// Centres a dialog of the given size on the play area and delegates to the positioned
		// overload.
		draw_dialog(g, title, text, softkey_left, softkey_mid, Game_midx - width/2, Game_midy - (height/2), width, height, align_h, align_v);
	}
	
	/**
	 * Lays out the text with MyText, draws the framed background behind it, then the text, a
	 * scrollbar when the text overflows, and the captions on the bottom line.
	 */
	public static void draw_dialog(Graphics g, String title, String text, String softkey_left, String softkey_mid, int x, int y, int width, int height, int align_h, int align_v)
	{
		int xx, yy, hh;

		hh = height;
		xx = 0;
		// Any caption reserves one font line at the bottom: the text window shrinks by that line
		// and moves down by half of it. Example: height 180 with a 16-pixel font gives a 164-pixel
		// window 8 pixels lower.
		if(softkey_left.length() != 0 || softkey_mid.length() != 0)
			hh -= GameData.Font_main.getHeight();
		MyText.set_window(x, y + ((height - hh)/2), width, hh);

		MyText.set_color_title(0xFF, 0xDC, 0xC8);
		MyText.set_color_text(0xFF, 0xDC, 0xC8);

		MyText.update(g, title, text);
		// When the text overflows, the frame widens by 3 pixels on each side to make room for the
		// scrollbar.
		xx += (MyText.Lines_nbdraw < MyText.Lines_nb) ? 3 : 0;

		draw_hud_background(g, MyText.X - xx, MyText.Y, MyText.Width + 2*xx, height);

		MyText.draw(g, title, text, align_h, align_v);

		// Scrollbar: the track height yy is the text area below the title; the thumb is sized by
		// the visible share and placed by Line_cur. Example: yy 120 with 6 of 12 lines visible and
		// Line_cur 3 gives a 60-pixel thumb 30 pixels down.
		yy = MyText.Height - (MyText.Height_title + 2);
		hh = yy;
		hh = hh*MyText.Lines_nbdraw/MyText.Lines_nb;
		if(MyText.Lines_nbdraw < MyText.Lines_nb)
		{
		setColor(g, 0xFF, 0xDC, 0xC8);
		g.drawRect(MyText.X + MyText.Width + 1, MyText.Y + MyText.Height_title + 1, 3, yy);
		g.drawRect(MyText.X + MyText.Width + 2, MyText.Y + MyText.Height_title + 1 + (MyText.Line_cur*yy/MyText.Lines_nb), 1, hh);
		}

		setColor(g, 0xFF, 0xDC, 0xC8);
		hh = GameData.Font_main.getHeight();
		String s_left, s_right;
		// Without inversion, softkey_mid goes on the left and softkey_left on the right;
		// Softkey_invert swaps them, as in softkey_draw.
		if(!Softkey_invert)
		{
			s_left = softkey_mid;
			s_right = softkey_left;
		}
		else
		{
			s_left = softkey_left;
			s_right = softkey_mid;
		}
		drawString(g, s_left, MyText.X + 2, MyText.Y + height - hh);
		drawString(g, s_right, MyText.X + MyText.Width - 2 - GameData.Font_main.stringWidth(s_right), MyText.Y + height - hh);
	}
	
	public static void setColor(Graphics g, int r, int gr, int b)
	{
		g.setColor(r, gr, b);
	}
	
	/**
	 * Widens the clip to the whole screen so the fill can reach outside the play area, then
	 * restores the play-area clip.
	 */
	public static void clear_rect(Graphics g, int x, int y, int width, int height, int r, int gr, int b, int a)
	{
		g.setClip(0, 0, Screen_width, Screen_height);
		setColor(g, r, gr, b);
		g.fillRect(x, y, width, height);
		g.setClip(Game_startx, Game_starty, Game_width, Game_height);
	}

	/**
	 * Draws a nine-slice frame from Hud_backs: a 44-pixel centre tile repeated across the box,
	 * with 20-pixel edges and corners placed outside the given rectangle. Clips clamped to the
	 * play area cut off the last tile of each run.
	 */
	public static void draw_hud_background(Graphics g, int x, int y, int width, int height)
	{
		int i, j;
		int xx, yy, ww, hh;
		int border = 20;
		int boxsize = 44;
		
		xx = x;
		yy = y;
		ww = width;
		hh = height;
		if(xx < Game_startx) xx = Game_startx;
		if(xx + ww >= Game_startx + Game_width) ww = Game_startx + Game_width - xx;
		if(yy < Game_starty) yy = Game_starty;
		if(yy + hh >= Game_starty + Game_height) hh = Game_starty + Game_height - yy;
		g.setClip(xx, yy, ww, hh);
		// Example: width 164 draws centre tiles at x, x+44, x+88 and x+132, and the clip cuts the
		// last one to 32 pixels.
		for(i = y; i < y + height; i += boxsize)
		{
			for(j = x; j < x + width; j += boxsize)
			{
				Hud_backs.draw(g, border, border, j, i, boxsize, boxsize, 0, false);
			}
		}
		// The top and bottom edges are clipped horizontally to the box but may reach anywhere
		// vertically within the play area, so they can sit outside the box.
		g.setClip(xx, Game_starty, ww, Game_height);
		for(i = x; i < x + width; i += boxsize)
		{
			Hud_backs.draw(g, border, 0, i, y - border, boxsize, border, 0, false);
			
			Hud_backs.draw(g, border, border + boxsize, i, y + height, boxsize, border, 0, false);
		}
		g.setClip(Game_startx, yy, Game_width, hh);
		for(i = y; i < y + height; i += boxsize)
		{
			Hud_backs.draw(g, 0, border, x - border, i, border, boxsize, 0, false);
			
			Hud_backs.draw(g, border + boxsize, border, x + width, i, border, boxsize, 0, false);
		}
		g.setClip(Game_startx, Game_starty, Game_width, Game_height);
		// Atlas layout: corners at 0 and 64 (border + boxsize) on each axis, edges between them,
		// and the centre tile at 20,20.
		Hud_backs.draw(g, 0, 0, x - border, y - border, border, border, 0, false);
		Hud_backs.draw(g, border + boxsize, 0, x + width, y - border, border, border, 0, false);
		Hud_backs.draw(g, 0, border + boxsize, x - border, y + height, border, border, 0, false);
		Hud_backs.draw(g, border + boxsize, border + boxsize, x + width, y + height, border, border, 0, false);
	}
	
	/**
	 * Moves a one-dimensional selection by one step. Vertical uses up and down, horizontal left
	 * and right, and reverse swaps them; decrease wins if both apply. behaviour true wraps at the
	 * ends and false clamps. Example: maxlevel 5 and level 4 with increase give 0 when wrapping, 4
	 * when clamping.
	 */
	public static byte manage_level(boolean horizontal, byte level, int maxlevel, boolean behaviour, boolean reverse)
	{	
		boolean decrease;
		boolean increase;
		
		decrease = false;
		increase = false;
		if(!horizontal)
		{
			if(!reverse)
			{
				decrease = (Key_up || Key_menu_up);
				increase = (Key_down || Key_menu_down);
			}
			else
			{
				decrease = (Key_down || Key_menu_down);
				increase = (Key_up || Key_menu_up);
			}
		}
		else
		{
			if(!reverse)
			{
				decrease = Key_left;
				increase = Key_right;
			}
			else
			{
				decrease = Key_right;
				increase = Key_left;
			}
		}
		
		if(decrease)
		{
			level--;
			if(level < 0)
			{
				if(behaviour) level = (byte)(maxlevel - 1);
				else		  level = 0;
			}
		}
		else if(increase)
		{
			level++;
			if(level >= maxlevel)
			{
				if(behaviour) level = 0;
				else		  level = (byte)(maxlevel - 1);
			}
		}
		
		return level;
	}
	
	/**
	 * Treats level as column level % maxlevelx and row level / maxlevelx, and moves each axis by
	 * one with its own wrap flag. A move that lands at or past maxlevel returns the old level.
	 * Example: 5 items in 3 columns, level 2 moving down gives index 5, so 2 is kept.
	 */
	public static byte manage_level(byte level, int maxlevelx, int maxlevely, int maxlevel, boolean behaviourx, boolean behaviouryy, boolean reversex, boolean reversey)
	{
		boolean decreased;
		boolean increased;
		boolean decreasex;
		boolean increasex;
		int levelx;
		int levely;
		
		decreased = false;
		increased = false;
		if(!reversey)
		{
			decreased = (Key_up || Key_menu_up);
			increased = (Key_down || Key_menu_down);
		}
		else
		{
			decreased = (Key_down || Key_menu_down);
			increased = (Key_up || Key_menu_up);
		}
		
		if(!reversex)
		{
			decreasex = Key_left;
			increasex = Key_right;
		}
		else
		{
			decreasex = Key_right;
			increasex = Key_left;
		}
		
		levelx = level % maxlevelx;
		levely = level / maxlevelx;
		
		if(decreasex)
		{
			levelx--;
			if(levelx < 0)
			{
				if(behaviourx) levelx = maxlevelx - 1;
				else		  levelx = 0;
			}
		}
		else if(increasex)
		{
			levelx++;
			if(levelx >= maxlevelx)
			{
				if(behaviourx) levelx = 0;
				else		  levelx = maxlevelx - 1;
			}
		}
		
		if(decreased)
		{
			levely--;
			if(levely < 0)
			{
				if(behaviouryy) levely = maxlevely - 1;
				else		  levely = 0;
			}
		}
		else if(increased)
		{
			levely++;
			if(levely >= maxlevely)
			{
				if(behaviouryy) levely = 0;
				else		  levely = maxlevely - 1;
			}
		}
		if(levelx + levely*maxlevelx >= maxlevel) return level;
		
		return (byte)(levelx + levely*maxlevelx);
	}
	
	public static void manage_transition()
	{
		switch(Menu_transition_type)
		{
		case MENU_TRANSITION_1:
			manage_transition_1();
		break;
		}
	}
	
	/**
	 * START resets the clock and enters UP. Every 256 units the mode steps from UP to CHANGE, DOWN
	 * and then NONE. The step into CHANGE zeroes the clock, and tickMenu_change usually jumps
	 * straight to DOWN, so the opening half also lasts 256 units.
	 */
	public static void manage_transition_1()
	{
		if(Menu_transition_mode == MENU_TRANSITION_START)
		{
			Menu_transition_time = 0;
			Menu_transition_mode = MENU_TRANSITION_UP;
		}
		Menu_transition_time += Step_time;
		if(Menu_transition_time >= MENU_TRANSITION_TIME)
		{
			Menu_transition_time = 0;
			
			Menu_transition_mode++;
			if(Menu_transition_mode > MENU_TRANSITION_DOWN)
				Menu_transition_mode = MENU_TRANSITION_NONE;
		}
	}
	
	public static void paint_transition(Graphics g)
	{
		switch(Menu_transition_type)
		{
		case MENU_TRANSITION_1:
			paint_transition_1(g);
		break;
		}
	}
	
	/**
	 * Draws four black bars closing in from the edges: left and right columns dec_x wide, and top
	 * and bottom bands dec_y high between them. Below DOWN they grow with the clock, and in DOWN
	 * they shrink; NONE with a zero clock draws nothing. Example: width 240 gives a maximum dec_x
	 * of 160, so at time 128 each column is 80 pixels wide.
	 */
	public static void paint_transition_1(Graphics g)
	{
		int dec_x;
		int dec_y;
		
		if(Menu_transition_mode < MENU_TRANSITION_DOWN)
		{
			dec_x = (Game_width/2 + 40)*Menu_transition_time/MENU_TRANSITION_TIME;
			dec_y = (Game_height/2+ 40) * Menu_transition_time/MENU_TRANSITION_TIME;
		}
		else
		{
			dec_x = (Game_width/2 + 40)*(MENU_TRANSITION_TIME - Menu_transition_time)/MENU_TRANSITION_TIME;
			dec_y = (Game_height/2 + 40)*(MENU_TRANSITION_TIME - Menu_transition_time)/MENU_TRANSITION_TIME;
		}
		setColor(g, 0, 0, 0);
		g.fillRect(Game_startx, Game_starty, dec_x, Game_height);
		g.fillRect(Game_startx + Game_width - dec_x, Game_starty, dec_x, Game_height);
		g.fillRect(Game_startx + dec_x, Game_starty, Game_width - (2*dec_x), dec_y);
		g.fillRect(Game_startx + dec_x, Game_starty + Game_height - dec_y, Game_width - (2*dec_x), dec_y);
	}
	
	/**
	 * A filled label box sized to the text plus padding, at x,y relative to the play-area origin,
	 * with white text.
	 */
	public static void paint_info(Graphics g, String strings, int x, int y, int r, int gr, int b)
	{
		setColor(g, r, gr, b);
		g.fillRect(Game_startx + x, Game_starty + y, GameData.Font_main.stringWidth(strings) + 3, GameData.Font_main.getHeight() + 2);
		setColor(g, 255, 255, 255);
		drawString(g, strings, Game_startx + x + 1, Game_starty + y + 1);
	}
	
	// Times are in 1/1024 seconds
	public static String convert_time(int time, boolean diff, boolean full)
	{
		String str;
		if(!diff)
		{
			// Zero means no time and shows dashes.
			if(time == 0) {str = "--------";}
			else
			{
				// time >> 10 is whole seconds, and csecond is milliseconds. For example, 3789
				// units give 3 seconds, and 3789000 >> 10 = 3700 ms, so csecond is 700.
				int hours = 		  ((time >> 10))	/ 3600;
				int minutes = 	((time >> 10) - (hours*3600))	/ 60;
				int seconds = 	   (time >> 10) - (minutes*60) - (hours*3600);
				int csecond = ((time*1000 >> 10) - ((hours*3600 + minutes*60 + seconds)*1000));
				// full gives hh'mm'ss; otherwise the text is mm'ss"mmm, with the milliseconds
				// padded to three digits.
				if(full)	str = new StringBuffer().append("").append((hours<10) ? "0" : "").append(hours).append("").append("'").append((minutes<10) ? "0" : "").append(minutes).append("").append("'").append((seconds<10) ? "0" : "").append(seconds).toString();
				else			str = new StringBuffer().append("").append((minutes<10) ? "0" : "").append(minutes).append("").append("'").append((seconds<10) ? "0" : "").append(seconds).append("").append("\"").append((csecond<100) ? "0" : "").append((csecond<10) ? "0" : "").append(csecond).toString();
			}
		}
		else
		{
			// Differences of a minute (61440 units) or more show as fixed text.
			if(time >= 60*1024) str = ">60\"";
			else
			{
				String temp = "+";
				if(time < 0) {temp = "-"; time = -time;}
				else temp = "+";
					
				int hours = 0;
				// In this branch minutes holds whole seconds, since hours is 0. Example: -2560
				// gives the sign -, then 2 and 2500 - 2000 = 500, shown as -02"500.
				int minutes = 	(time >> 10) - (hours*60);
				int csecond = ((time*1000 >> 10) - ((hours*60 + minutes)*1000));
				str = new StringBuffer().append(temp).append((minutes<10 && hours < 1) ? "0" : "").append(minutes).append("\"").append((csecond<100) ? "0" : "").append((csecond<10) ? "0" : "").append(csecond).toString();
			}
		}
		
		return str;
	}
	
	public static void draw_menu_training(Graphics g)
	{
		// Training text in the same 164x180 box as the help page, with no title and no captions.
		draw_dialog(g, "", GameData.get_string(GameData.Str_didact), "", "", Game_midx - 82, Game_starty + 95, 164, 180, ExText.EXTEXT_ALIGN_HCENTER, ExText.EXTEXT_ALIGN_VUP);
	}
}
