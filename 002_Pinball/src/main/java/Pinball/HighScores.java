/*
 * Drives several screens and overlays of a pinball game on an LCDUI canvas: the options page, the
 * in-game score line with timed banners, the controls page, the high-score table with name entry,
 * the table lights and the bonus-level targets. Every method takes the PinballCanvas and a
 * Graphics and reads or writes that canvas's shared fields (page, timers, key bits, score), so
 * pages are switched by setting canvas.page. After the game-over delay, updateStatus calls
 * testHighScore, which inserts the score and starts name entry. drawHighScores then edits the name
 * and, on star, saves through lsHighScores. updateBonusTable counts target hits; testbonus then
 * sets a deadline that updateStatus pays out.
 */
package Pinball;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the score table and name-entry state between frames, since each method draws and handles
 * keys for one frame.
 */
public class HighScores						//* this routine handles the high scores page
{
	int highscorepos = 0;					// where to update the high score
	int entername = 0;						// set if name is being entered
	/**
	 * An index into hschrs rather than a character.
	 */
	int currentchr = 0;						// currently changing character
	int currentpos = 0;						// position of current character
	char[] newname = null;					// high score name
	/**
	 * Stores the hschrs index of each entered character as a char, so stepping left can restore
	 * the selection. Index 26 is the space.
	 */
	char[] newnametab = null;				// tab position of high score name
	/**
	 * Counts frames a direction key has been held. It is reset only when no key is down, which
	 * gives one step per press plus auto-repeat.
	 */
	int keyisdown = 0;						// used to detect key presses
	/**
	 * 29 selectable characters; selection wraps at both ends.
	 */
	char[] hschrs = new char[]{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',' ','-','.'};
	int hsdrawn = 0;						// high scores have been drawn
	/**
	 * Names are padded to 8 characters because lsHighScores copies exactly 8 bytes per name. Only
	 * the first four entries are drawn and saved; entries 4 and 5 only receive scores shifted down
	 * by testHighScore.
	 */
	public String[] highscorenames = new String[]{"VORLON  ","TRON    ","KLAATU  ","GOOBY   ","ZERO    ","DR. G   "};
	public int[] highscoretable = new int[]{24000,12500,6400,200,6000,1000,7,5};
	/**
	 * A 128-byte record image; a load replaces it with the stored record.
	 */
	public byte[] hsdata = null;			// high score data record store
	public RecordStore rs = null;			// storage for high scores
	long holdhighscoretimer = 0;
	
	public HighScores()
	{
		highscorepos = 0;					// where to update the high score
		entername = 0;						// set if name is being entered
		currentchr = 0;						// currently changing character
		currentpos = 0;						// position of current character
		newname = new char[8];				// high score name
		newnametab = new char[8];			// tab position of high score name
		keyisdown = 0;						// used to detect key presses
		hsdrawn = 0;						// high scores have been drawn
		hsdata = new byte[128];
		rs = null;
		holdhighscoretimer = 0;
	}
	
	/**
	 * holdkey debounces input: each action sets it, and it clears only once allkeys reads 0, so a
	 * held key acts once.
	 */
	public void drawOptions(PinballCanvas canvas, Graphics g)
	{
		// Indexed by optionson values 0 or 1, so 0 shows OFF and 1 shows ON.
		String[] opt = new String[]{Text.OFF,Text.ON};
				
		g.setColor(0x00000000);
		g.fillRect(0,0,canvas.swidth,canvas.sheight);
		g.setColor(0x00fffff0);
		g.setFont(canvas.ingamefont);
		canvas.drawTextCentered(g,Text.SOUND_STATE+opt[canvas.optionson[0]],30,0x00ffff00);
		canvas.drawTextCentered(g,Text.LIGHT_STATE+opt[canvas.optionson[1]],45,0x00ffff00);
		canvas.drawTextCentered(g,"(Use U/D or 2/8)",90,0x00ff0000);
		// The bar sits at 28 + 15*optionselect, so it frames the sound row (text at 30) or the
		// light row (text at 45).
		g.drawRect(1,28+canvas.optionselect*15,125,14);
		// Bit 8 steps forward and bit 4 steps back; both wrap within the two rows 0 and 1.
		if((canvas.keypressed&8)==8 && canvas.holdkey==0)
		{
			canvas.optionselect++;
			if(canvas.optionselect==2)
				canvas.optionselect = 0;
			canvas.holdkey = 1;
		}
		else if((canvas.keypressed&4)==4 && canvas.holdkey==0)
		{
			canvas.optionselect--;
			if(canvas.optionselect<0)
				canvas.optionselect = 1;
			canvas.holdkey = 1;
		}
		if(canvas.allkeys==FullCanvas.KEY_SOFTKEY2 && canvas.holdkey==0)
		{
			// 1 - x flips 0 and 1. The backlight is set again after either toggle, so it always
			// matches optionson[1].
			canvas.optionson[canvas.optionselect] = 1 - canvas.optionson[canvas.optionselect];
			if(canvas.optionson[1]==1)
				DeviceControl.setLights(0,100);
			else
				DeviceControl.setLights(0,0);
			canvas.holdkey = 1;
		}
		canvas.drawText(g,Text.BACK,1,canvas.sheight-12,0x00ffff00);
		canvas.drawText(g,Text.CHANGE,canvas.swidth-canvas.getStringWidth(g,Text.CHANGE),canvas.sheight-12,0x00ffff00);
		// Unlike the other keys, this is not gated by holdkey. The attract timer is restarted 6
		// seconds ahead.
		if(canvas.allkeys==FullCanvas.KEY_SOFTKEY1)
		{
			canvas.page = PinballCanvas.TITLESCREEN;
			canvas.attractmodetimer = canvas.gametime + 6000;
		}
		if(canvas.allkeys==0)
			canvas.holdkey = 0;
	}
	
	/**
	 * The bonus-level branch returns early, so during a bonus level the score, lives, game-over
	 * and extra-ball parts are not drawn.
	 */
	public void updateStatus(PinballCanvas canvas, Graphics g)
	{
		if(canvas.gamewon>0)
		{
			if(canvas.optionson[0]==1)
			{
				// Pitch index rises as the jackpot deadline nears. For example, with 1500 ms left
				// it is (3000-1500)/100 = 15. This stays non-negative only while gamewon is at
				// most 3000 ms ahead.
				canvas.sfx.init(Table.freqlist[(3000-(int)(canvas.gamewon-canvas.gametime))/100],50);
				canvas.sfx.play(1);
			}
			// Shows the text on two frames out of every four, making it blink.
			if((canvas.timer&3)<2)
			{
				canvas.drawTextCenteredAgainstBlack(g,Text.JACKPOT,40);
				canvas.drawTextCenteredAgainstBlack(g,Text.POINTSX10,60);
			}
			if(canvas.gametime>canvas.gamewon)
			{
				canvas.superjackpotactive = 10;	// events count for 10 points
				canvas.gamewon = 0;
			}
		}
		if(canvas.bonuslevel>0)
		{
			// bonuslevelbegins is the end time of the intro. The else-if chain below picks one
			// state in this order: intro just ended, bonus achieved, out of time, counting down.
			if(canvas.bonuslevelbegins>canvas.gametime)
			{
				if(canvas.optionson[0]==1)
				{
					canvas.sfx.init(Table.freqlist[(3000-(int)(canvas.bonuslevelbegins-canvas.gametime))/100],50);
					canvas.sfx.play(1);
				}
				if((canvas.timer&3)<2)
					canvas.drawTextCentered(g,Text.BONUS_LEVEL,40,0x00ffffff);
			}
			else
			{
				if(canvas.bonuslevelbegins>0)	// start playing
				{
					canvas.bonuslevelbegins = 0;
					// Clearing bonuslevelbegins lets this start branch run only once, opening a 30
					// second play window.
					canvas.bonusleveltimer = canvas.gametime + 30000;
				}
				else
				if(canvas.bonusachieved>0)		// achieved bonus
				{
					if((canvas.timer&3)<2)
						canvas.drawTextCentered(g,Text.FIVE_THOUSAND_BONUS,40,0x00ffffff);
					// bonusachieved is the deadline set by testbonus 3 seconds after the targets
					// were cleared. bonuscomplete is the number of lights updateLights keeps
					// steadily lit.
					if(canvas.gametime>canvas.bonusachieved)
					{
						canvas.score += 5000;
						canvas.bonuscomplete++;
						canvas.flipBonusLevel(0);
					}
				}
				else if(canvas.bonusleveltimer<canvas.gametime && canvas.gamepaused==0)		// game over
				{
					// The message stays for 3 seconds past the deadline before the table is
					// flipped back.
					canvas.drawTextCenteredAgainstBlack(g,Text.OUT_OF_TIME,40);
					if(canvas.gametime>(canvas.bonusleveltimer+3000))
						canvas.flipBonusLevel(0);
				}
				else if(canvas.gamepaused==0)		// display time left
					canvas.drawTextCentered(g,""+((canvas.bonusleveltimer-canvas.gametime)/1000),12,0x00ffffff);
			}
			return;
		}
		else
		{
			if(canvas.multiballgo>0)
			{
				if(canvas.multiballgo>canvas.gametime)
				{
					if((canvas.timer&3)<2)
						canvas.drawTextCenteredAgainstBlack(g,Text.MULTIBALL,20);
					if(canvas.optionson[0]==1)
					{
						// Here the index falls as the deadline nears: 2000 ms left gives 20, and
						// 100 ms gives 1.
						canvas.sfx.init(Table.freqlist[(int)(canvas.multiballgo-canvas.gametime)/100],50);
						canvas.sfx.play(1);
					}
				}
				else
				{
					canvas.multiballgo = 0;
					canvas.resetGame(1);							// reset screen
				}
			}
			if(canvas.warpball>0)
			{
				if(canvas.warpball>canvas.gametime)
				{
					if(canvas.optionson[0]==1)
					{
						canvas.playsound = 1;
						// Tone climbs from 20 to 30 over the last 2000 ms: 2000 ms left gives 20,
						// 1000 ms gives 25.
						canvas.tone = 20 + ((2000-(int)(canvas.warpball-canvas.gametime))/200);
						canvas.drawTextCentered(g,Text.WARP,20,0x00fffff0);
					}
				}
				else
				{
					canvas.warpball = 0;
					// Timer parity picks one of two fixed positions for ball 0 when the warp ends.
					if((canvas.timer&1)==0)
					{
						canvas.pinballx[0] = 940000;
						canvas.pinbally[0] = 1650000;
					}
					else
					{
						canvas.pinballx[0] = 70000;
						canvas.pinbally[0] = 1770000;
					}
				}
			}
		}
		// Black text drawn one pixel down and right of the light text acts as a drop shadow.
		g.setColor(0x00000000);
		g.drawString(""+canvas.score,5,2,Graphics.TOP|Graphics.LEFT);
		g.setColor(0x00fffff0);
		g.drawString(""+canvas.score,4,1,Graphics.TOP|Graphics.LEFT);
		g.drawImage(canvas.ball,canvas.swidth-30,3,Graphics.TOP|Graphics.LEFT);
		g.drawString("x"+canvas.lives,canvas.swidth-20,3,Graphics.TOP|Graphics.LEFT);
		
		//--- show gameover screen ---//
		if(canvas.showgameover>0)
		{
			canvas.drawTextCentered(g,Text.GAME_OVER,canvas.centery-10,0x00ffffff);
			// After the game over delay, the high-score page is entered with hsdrawn cleared so it
			// repaints in full. A zero attractmodetimer keeps that page up during name entry.
			if(canvas.gametime>canvas.showgameover)
			{
				// test here to see if they've got a high score
				if(testHighScore(canvas))	// player has got a high score
				{
					// testHighScore has already placed the score in the table. A zero attract
					// timer makes drawHighScores skip its return to the title page.
					entername = 1;
					canvas.attractmodetimer = 0;
					currentpos = 0;
				}
				else
					canvas.attractmodetimer = canvas.gametime + 5000;
				hsdrawn = 0;
				canvas.gamepaused = 0;
				canvas.page = PinballCanvas.HIGHSCORES;
			}
		}
		
		//--- flash extra ball ---//
		if(canvas.flashextraball>0)
		{
			// Uses the system clock: the low 9 bits fall below 256 for half of every 512 ms.
			if((System.currentTimeMillis()&0x01FF)<0x0100)
				canvas.drawTextCentered(g,Text.EXTRA_BALL,canvas.centery-10,0x00ffffff);
			if(canvas.gametime>canvas.flashextraball)
			{
				canvas.flashextraball = 0;
				canvas.tuneplaying = false;
			}
		}
	}
	
	/**
	 * The caller's font is saved and restored. Rows are 15 px apart starting at y 20.
	 */
	public void showControls(PinballCanvas canvas, Graphics g)
	{
		Font oldfont = g.getFont();
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		int ofs = 15;
		int starty = 20;
		
		canvas.drawTextCentered(g,Text.LEFT_FLIPPER,starty,0x00ffff00);
		canvas.drawTextCentered(g,Text.RIGHT_FLIPPER,starty+ofs,0x00ffff00);
		canvas.drawTextCentered(g,Text.BOTH_FLIPPERS,starty+ofs*2,0x00ffff00);
		canvas.drawTextCentered(g,Text.LAUNCH_TILT,starty+ofs*3,0x00ffff00);
		canvas.drawTextCentered(g,Text.PAUSE,starty+ofs*4,0x00ffff00);
		canvas.drawTextCentered(g,Text.QUIT_GAME,starty+ofs*5,0x00ffff00);
		
		// Back label is visible for 512 ms of every 1024 ms.
		if((System.currentTimeMillis()&0x03FF)<0x0200)
			canvas.drawText(g,Text.BACK,1,canvas.sheight-15,0x00ffff00);
		
		if(canvas.allkeys==FullCanvas.KEY_SOFTKEY1)
		{
			canvas.page = PinballCanvas.TITLESCREEN;
			canvas.attractmodetimer = canvas.gametime + 6000;
		}
		
		g.setFont(oldfont);
	}
	
	/**
	 * Repaints everything only when hsdrawn is 0. After that, only the row being named is cleared
	 * and redrawn each frame, which keeps the blinking cursor cheap.
	 */
	public void drawHighScores(PinballCanvas canvas, Graphics g)
	{
		int i = 0;
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));	
		if(hsdrawn==0)
		{
			g.setColor(0x00000000);
			g.fillRect(0,0,canvas.swidth,canvas.sheight);
			canvas.drawTextCentered(g,Text.HI_SCORE,10,0x00ffff00);
		}
		if(entername==1)
			canvas.drawTextCentered(g,Text.NAMEENTRYKEYS,100,0x00ff0000);
		for(i=0;i<4;i++)
		{
			if(hsdrawn==0)
				canvas.drawText(g,""+(i+1)+". ",11,30+i*14,0x0000ffff);
			if(highscorepos==i && entername==1)
			{
				g.setColor(0x00000000);
				// 46+i*14-15 equals 31+i*14, the text row; for row 2 that is y 59, with a 9 px
				// high box.
				g.fillRect(26,46+i*14-15,80,9);
				g.setColor(0x00ffffff);
				canvas.drawText(g,highscorenames[i],26,31+i*14,0x00ff00ff);
				canvas.drawText(g,""+highscoretable[i],76,31+i*14,0x000000ff);
			}
			else
			if(hsdrawn==0)
			{
				canvas.drawText(g,highscorenames[i],26,31+i*14,0x00ff00ff);
				canvas.drawText(g,""+highscoretable[i],76,31+i*14,0x000000ff);
			}
		}
		hsdrawn = 1;
		
		//--- update new high score ---//
		if(entername==1)
		{
			// The row is rebuilt from the buffer as it stood before this frame's edits, so a
			// change shows on the next frame.
			highscorenames[highscorepos] = new String(newname);
			// currentpos never passes 6, so at most six characters (positions 0 to 5) are entered.
			// Position 6 is kept blank, and 7 stays as cleared by testHighScore.
			if(currentpos==6) newname[currentpos] = ' '; else
			{
				newname[currentpos] = hschrs[currentchr];	// set current character
				newnametab[currentpos] = (char)currentchr;
			}
			//--- update character selected ---//
			if((canvas.keypressed&8)==8)	// up
			{
				keyisdown++;
				// Steps on the first held frame, then on every frame after the tenth, giving
				// auto-repeat.
				if((keyisdown==1) || (keyisdown>10))
					currentchr--;
				if(currentchr<0)
					currentchr = hschrs.length-1;
			}
			else
			if((canvas.keypressed&4)==4)	// down
			{
				keyisdown++;
				if((keyisdown==1) || (keyisdown>10))
					currentchr++;
				if(currentchr>=hschrs.length)
					currentchr = 0;
			}
			else
			if((canvas.keypressed&2)==2 && keyisdown==0)	// right
			{
				// The character under the cursor was already written above, so moving right keeps
				// it and starts the next slot at index 0 ('A').
				currentchr = 0;
				if(currentpos<6)
					currentpos++;
				keyisdown = 1;	
			}
			else
			if((canvas.keypressed&1)==1 && keyisdown==0)	// left
			{
				keyisdown = 1;
				// Blanks the slot being left, then restores the previous slot's saved index so it
				// can be edited again.
				newname[currentpos] = ' ';
				newnametab[currentpos] = 26;
				if(currentpos>0)
				{
					currentpos--;
					currentchr = newnametab[currentpos];
				}
			}
			// While no key is held, the cursor slot shows as a space on two of every four frames.
			// The next frame writes the character back.
			if(keyisdown==0 && (canvas.timer&3)<2)
			{
				newname[currentpos] = ' ';
				highscorenames[highscorepos] = new String(newname);
			}
			if(canvas.allkeys==0)
				keyisdown = 0;
			if(canvas.allkeys==Canvas.KEY_STAR)
			{
				// Star ends entry. The attract timer then sends the page back to the title 2
				// seconds later through the check below, and the table is saved.
				newname[currentpos] = ' ';
				highscorenames[highscorepos] = new String(newname);
				entername = 0;	// back to attract mode
				canvas.attractmodetimer = canvas.gametime + 2000;
				currentpos = 0;
				lsHighScores(canvas,1);	// save
			}

		}
		
		//--- reset to play mode ---//
		if(canvas.attractmodetimer>0 && entername==0 && canvas.gametime>canvas.attractmodetimer)
		{
			// hsdrawn is cleared so the next visit repaints the whole page.
			canvas.page = PinballCanvas.TITLESCREEN;
			canvas.attractmodetimer = canvas.gametime + 6000;
			hsdrawn = 0;
		}
	}
	
	/**
	 * Scans the top four slots and uses the first whose score is strictly lower; ties do not
	 * displace. Lower entries shift down through index 5, dropping the old entry 5. For example,
	 * with 24000, 12500, 6400, 200 and a score of 7000, slot 2 is used, 6400 moves to 3 and 200 to
	 * 4. Returns false and changes nothing when the score does not beat any of the four.
	 */
	public boolean testHighScore(PinballCanvas canvas)
	{
		int i;
		for(i=0;i<4;i++)
		{
			if(canvas.score>highscoretable[i])
			{
				highscorepos = i;
				for(int j=5;j>i;j--)
				{
					highscorenames[j] = highscorenames[j-1];
					highscoretable[j] = highscoretable[j-1];
				}
				highscoretable[i] = canvas.score;
				for(int j=0;j<8;j++)
				{
					// The name buffer starts as all spaces with index 26. The slot keeps the
					// displaced name until drawHighScores writes the buffer over it.
					newname[j] = ' ';
					newnametab[j] = 26;	// space
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws the table's timed lights. Coordinates are table positions minus the scroll offsets
	 * ctablex and ctabley, with half the sprite size subtracted.
	 */
	public void updateLights(PinballCanvas canvas, Graphics g)
	{		
		int i;
		
		//--- draw skull bumpers and alter rotation ---//
		for(i=0;i<3;i++)
		{
			// Each skull is placed on a circle around (60,94) using its angle in degrees (0 to
			// 359) as an index into the trig tables, scaled by 100/1000.
			canvas.skullrotx[i] = 60 + canvas.cos_table[canvas.skullrot[i]]*100/1000;
			canvas.skullroty[i] = 94 + canvas.sin_table[canvas.skullrot[i]]*100/1000;
			// skullhit counts down one per frame, and the hit frame shows while it is above zero.
			if(canvas.skullhit[i]>0)
			{
				g.drawImage(canvas.skullshit[1],canvas.skullrotx[i]-canvas.ctablex-11,canvas.skullroty[i]-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);	// hit frame
				canvas.skullhit[i]--;
			}
			else
			{
				g.drawImage(canvas.skullshit[0],canvas.skullrotx[i]-canvas.ctablex-11,canvas.skullroty[i]-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);	
			}
			if(canvas.skullroton>0 && canvas.gamepaused==0)
				canvas.skullrot[i]+=2;
			if(canvas.skullrot[i]>=360)
				canvas.skullrot[i]-=360;
		}
		
		//--- count down bumper hit timers ---//
		for(i=0;i<1;i++)
		{
			if(canvas.tribumphit[i]>0)
			{
				canvas.tribumphit[i]--;
			}
		}
		
		//--- draw skull lights for bonus scores and bonus level ---//
		for(i=0;i<6;i++)	// update skull lights
		{
			// Lights below bonuscomplete are steady. The others blink with a phase offset by i, so
			// they chase: at timer 5, light 0 is on (5&3=1) and light 1 is off (6&3=2).
			if(i<canvas.bonuscomplete || (((canvas.timer+i)&3)<2))
				g.drawImage(canvas.sl,57-canvas.ctablex,canvas.bonusy[i]-canvas.ctabley,Graphics.TOP|Graphics.LEFT);
		}
		
		//--- draw launch light ---//
		g.setColor(0x00bcbcbc);	// grey
		g.fillRect(114-canvas.ctablex,203+canvas.launchy-canvas.ctabley,5,11);
		// Steps 14 px per frame through eight positions (0 to 98) and wraps at 112.
		canvas.launchy += 14;
		if(canvas.launchy>=112)
			canvas.launchy = 0;
	}
	
	public void lsHighScores(PinballCanvas canvas, int save)
	{
		// read or save high scores to recordstore
		// 0-15  = high scores, 4 x 4 bytes
		// 16-47 = high score names, 4 x 8 chrs
		// 48-127 reserved
		int i;
		int j;
		// Running byte offset: scores fill bytes 0 to 15, then names fill 16 to 47.
		int cnt = 0;
		byte[] name;
		try
		{
			// The store is created if absent. An empty store is filled from the in-memory
			// defaults, and save=1 overwrites record 1.
			rs = RecordStore.openRecordStore("hsdata",true);
			if(rs.getNumRecords()==0 || save==1)
			{
				// load bytes with high scores
				for(i=0;i<4;i++)
				{
					// Big-endian, 4 bytes per score: 24000 is 0x00005DC0, giving bytes 00 00 5D
					// C0.
					hsdata[cnt] = (byte)((highscoretable[i]>>24)&0xff);
					hsdata[cnt+1] = (byte)((highscoretable[i]>>16)&0xff);
					hsdata[cnt+2] = (byte)((highscoretable[i]>>8)&0xff);
					hsdata[cnt+3] = (byte)(highscoretable[i]&0xff);
					cnt += 4;
				}
				for(i=0;i<4;i++)
				{
					// Copies exactly 8 bytes per name, so each name must encode to at least 8
					// bytes.
					name = highscorenames[i].getBytes();
					for(j=0;j<8;j++)
					{
						hsdata[cnt] = name[j];
						cnt++;
					}
				}
				//--- write record ---//
				if(rs.getNumRecords()==0)
					rs.addRecord(hsdata,0,128);
				else
					rs.setRecord(1,hsdata,0,128);
			}
			else
			{
				// read record
				hsdata = rs.getRecord(1);
				for(i=0;i<4;i++)
				{
					// Masking with 0xff undoes byte sign extension, so a stored 0xC0 adds 192, not
					// -64.
					highscoretable[i] = ((hsdata[cnt]&0xff)<<24) + ((hsdata[cnt+1]&0xff)<<16) + ((hsdata[cnt+2]&0xff)<<8) + (hsdata[cnt+3]&0xff);
					cnt += 4;
				}
				for(i=0;i<4;i++)
				{
					// Names are decoded as 8 bytes with the platform default encoding, matching
					// getBytes above.
					highscorenames[i] = new String(hsdata,cnt,8);
					cnt += 8;
				}
			}
			// The store is closed on every call; any exception is dropped and the in-memory table
			// is kept.
			rs.closeRecordStore();
		}
		catch(Exception e) {}
	}
	
	/**
	 * Bonus level 1 to 6 selects the layout. Each frame it draws the targets, tests them against
	 * the given ball, counts hits and passes the count with that layout's target total to
	 * testbonus.
	 */
	public void updateBonusTable(PinballCanvas canvas, int ball, Graphics g)
	{
		int i;
		int j;
		int hits = 0;
		
		switch(canvas.bonuslevel)
		{
			case 1:		// normal bonus
			{
				//--- draw skull lights for bonus scores and bonus level ---//
				for(i=0;i<5;i++)
				{
					g.drawImage(canvas.skullshit[canvas.bskullhit[i]],canvas.bskullposx[i]-canvas.ctablex-11,canvas.bskullposy[i]-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);
					if(canvas.doRoundBumperCollision(ball,canvas.bskullposx[i],canvas.bskullposy[i]))
						canvas.bskullhit[i] = 1;
					if(canvas.bskullhit[i]>0 && canvas.bonusachieved==0)
						hits++;
				}
				testbonus(canvas,hits,5);
				break;
			}
			case 2:		// moving bonus
			{
				//--- draw skull lights for bonus scores and bonus level ---//
				for(i=0;i<5;i++)
				{
					g.drawImage(canvas.skullshit[canvas.bskullhit[i]],canvas.bskullmoveposx[i]-canvas.ctablex-11,canvas.bskullmoveposy[i]-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);
					// Targets move and register hits only after the intro ends and before the 30
					// second window runs out.
					if(canvas.bonuslevelbegins<=0 && canvas.bonusleveltimer>=canvas.gametime)
					{
						if(canvas.doRoundBumperCollision(ball,canvas.bskullmoveposx[i],canvas.bskullmoveposy[i]))
							canvas.bskullhit[i] = 1;
						if(canvas.bskullhit[i]>0 && canvas.bonusachieved==0)
							hits++;
						if(canvas.gamepaused==0)
						{
							if(canvas.bskullmove[i]==0)
								canvas.bskullmoveposx[i]++; else canvas.bskullmoveposx[i]--;
							// Steps of exactly 1 make these equality checks reliable; the skulls
							// bounce between x 32 and 82.
							if(canvas.bskullmoveposx[i]==82 || canvas.bskullmoveposx[i]==32)
								canvas.bskullmove[i] = 1-canvas.bskullmove[i];			
						}
					}
				}
				testbonus(canvas,hits,5);
				break;
			}
			case 3:		// random moving bonus
			{
				//--- draw ghost lights for bonus scores and bonus level ---//
				for(i=0;i<4;i++)
				{
					// A ghost killed this frame is counted on the next frame through ghostdead.
					if(canvas.ghostdead[i]>0)		// already dead
						hits++;
					else
					{
						g.drawImage(canvas.ghost[0],canvas.ghostx[i]-canvas.ctablex-8,canvas.ghosty[i]-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);
						if(canvas.bonuslevelbegins<=0 && canvas.bonusleveltimer>=canvas.gametime)
						{
							if(canvas.gamepaused==0)
							{
								if(canvas.ghostmx[i]==0)
									canvas.ghostx[i]++; else canvas.ghostx[i]--;
								if(canvas.ghostmy[i]==0)
									canvas.ghosty[i]++; else canvas.ghosty[i]--;
								if(canvas.ghostx[i]==82 || canvas.ghostx[i]==32)
									canvas.ghostmx[i] = 1-canvas.ghostmx[i];			
								// Ghosts move diagonally and bounce inside x 32 to 82, y 170 to
								// 290.
								if(canvas.ghosty[i]==290 || canvas.ghosty[i]==170)
									canvas.ghostmy[i] = 1-canvas.ghostmy[i];			
							}
							if(canvas.doPointCollision(ball,canvas.ghostx[i],canvas.ghosty[i],8))
								canvas.ghostdead[i] = 1;
						}
					}
				}
				testbonus(canvas,hits,4);
				break;
			}
			case 4:		// big rotary bonus
			{
				//--- draw skull lights for bonus scores and bonus level ---//
				g.drawImage(canvas.skullshit[canvas.bskullhit[0]],55-canvas.ctablex-11,240-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);
				if(canvas.doRoundBumperCollision(ball,55,240))
				{
					// Here hits is 1 only on the frame of contact, not from bskullhit.
					hits = 1;
					canvas.bskullhit[0] = 1;	
				}
				for(i=0;i<6;i++)
				{
					// bonusrot stays below 360 and 60*i is at most 300, so j is below 660 and one
					// subtraction brings it into 0 to 359.
					j=canvas.bonusrot+(60*i);
					if(j>=360)
						j-=360;
					g.drawImage(canvas.stop,55+canvas.cos_table[j]/8-4-canvas.ctablex,240+canvas.sin_table[j]/8-4-canvas.ctabley,Graphics.TOP|Graphics.LEFT);
					// The six stops circle the skull 60 degrees apart, with radius of a table
					// value divided by 8.
					canvas.doPointCollision(ball,55+canvas.cos_table[j]/8,240+canvas.sin_table[j]/8,8);
				}
				if(canvas.gamepaused==0)
					canvas.bonusrot+=3;
				if(canvas.bonusrot>=360)
					canvas.bonusrot-=360;						
				testbonus(canvas,hits,1);
				break;
			}
			case 5:		// big rotary bonus
			{
				//--- draw skull lights for bonus scores and bonus level ---//
				g.drawImage(canvas.skullshit[canvas.bskullhit[0]],55-canvas.ctablex-11,170-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);
				if(canvas.doRoundBumperCollision(ball,55,170))
				{
					hits = 1;
					canvas.bskullhit[0] = 1;	
				}
				for(i=0;i<6;i++)
				{
					j=canvas.bonusrot+(60*i);
					if(j>=360)
						j-=360;
					// These six stops are stacked 16 px apart upward from y 280 and swing only
					// sideways, each 60 degrees out of phase.
					g.drawImage(canvas.stop,55+canvas.cos_table[j]/8-4-canvas.ctablex,280-i*16-canvas.ctabley,Graphics.TOP|Graphics.LEFT);
					canvas.doPointCollision(ball,55+canvas.cos_table[j]/8,280-i*16,8);
				}
				if(canvas.gamepaused==0)
					canvas.bonusrot+=3;
				if(canvas.bonusrot>=360)
					canvas.bonusrot-=360;						
				testbonus(canvas,hits,1);
				break;
			}
			case 6:		// big rotary bonus
			{
				//--- draw skull lights for bonus scores and bonus level ---//
				for(i=0;i<5;i++)
				{
					j=canvas.bonusrot+(60*i);
					if(j>=360)
						j-=360;
					// Even i (0, 2, 4) are skulls and odd i are stops, so three skull hits are
					// needed.
					if((i&1)==0)
					{
						g.drawImage(canvas.skullshit[canvas.bskullhit[i]],55+canvas.cos_table[j]/8-11-canvas.ctablex,260-i*22-canvas.ctabley-12,Graphics.TOP|Graphics.LEFT);
						if(canvas.doRoundBumperCollision(ball,55+canvas.cos_table[j]/8,260-i*22))
							canvas.bskullhit[i] = 1;
						if(canvas.bskullhit[i]>0 && canvas.bonusachieved==0)
							hits++;
					}
					else
					{
						g.drawImage(canvas.stop,55+canvas.cos_table[j]/8-4-canvas.ctablex,254-i*22-canvas.ctabley,Graphics.TOP|Graphics.LEFT);
						canvas.doPointCollision(ball,55+canvas.cos_table[j]/8,254-i*22,8);
					}
				}
				if(canvas.gamepaused==0)
					canvas.bonusrot+=3;
				if(canvas.bonusrot>=360)
					canvas.bonusrot-=360;						
				testbonus(canvas,hits,3);
				break;
			}
		}
	}
	/**
	 * Needs an exact match of hits to needed. The deadline is set only once, 3 seconds ahead, and
	 * updateStatus pays out the 5000 bonus when it passes.
	 */
	private void testbonus(PinballCanvas canvas, int hits, int needed)
	{
		if(hits==needed && canvas.bonusachieved==0)
		{
			canvas.bonusachieved = canvas.gametime + 3000;
		}
	}
}
