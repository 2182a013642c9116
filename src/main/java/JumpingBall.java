/*
 * Runs the JumpingBall MIDlet: startApp seeds the "JumpingBall" record store through SaveData,
 * shows the splash canvas and builds the play field, info form and menu list. One List is reused
 * for every menu, and the static menuState chooses both what buildMenu puts in it and how
 * commandAction reads a selection. Slot 4 of the store holds the saved game mode; it decides
 * whether "Resume" is listed and how main-menu indexes are read. destroyApp writes play field
 * state into numbered slots chosen by gameState, and those slots feed the next resume. playMusic
 * plays a sound only while slot 1 reads 0, which is the "On" entry of the Sound menu.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class JumpingBall extends MIDlet implements CommandListener {

	private PlayField playField;
	private SplashCanvas splashCanvas;
	/**
	 * Shared by every playMusic case; each case closes the current player before creating the
	 * next, so a new sound cuts off the one still playing.
	 */
	private Player player;

	/**
	 * Reused for all menus: buildMenu empties it and fills it again for the current menuState.
	 */
	MenuList menuList;// Game Menu Screen
	/**
	 * Menu being shown: 1 main, 2 levels, 3 info, 4 settings, 5 sound, 6 help.
	 */
	private static int menuState;
	/**
	 * Set to 1 for a new game, to menuIndex + 1 for a chosen level, or from slot 5 when resuming
	 * modes 1 and 2.
	 */
	static int level = 1;
	private int menuIndex;

	private InfoForm infoForm;

	private Command selectCommand;

	boolean ready;
	/**
	 * Assigned in startApp; buildMenu and commandAction use it, so startApp must have run before
	 * any menu is shown.
	 */
	public static Display display;

	/**
	 * Clears player and ready and creates selectCommand, the only command kept in a field here;
	 * WRAPPER.reinitApp calls this before startApp.
	 */
	public final void initCommands() {

		player = null;

		new Command("Back", Command.BACK, 2);
		new Command("Ok", Command.OK, 2);
		selectCommand = new Command("Select", Command.SCREEN, 2);
		new Command("Exit", Command.EXIT, 2);
		new Command("", Command.BACK, 2);

		ready = false;
	}

	static void setFullScreen(Canvas canvas) {
		canvas.setFullScreenMode(true);
	}

	/**
	 * Seeds 22 default records on the first run, then builds the screens. Any record store failure
	 * is swallowed, so startup goes on even without saved data. When the phone resumes the MIDlet
	 * after pauseApp, startApp is called again and keeps the screens and the game in progress.
	 */
	protected void startApp() {

		// playField is assigned near the end of setup, so a non-null value means the screens
		// already exist.
		if (playField != null)
			return;

		try {
			// create the default records on first run
			String recordStoreName = "JumpingBall";
			try {
				// Single zero byte written as the first content of slots 9 to 17.
				byte[] arrByte = { 0 };

				SaveData.store = RecordStore.openRecordStore(
						recordStoreName, true);

				// Only an empty store is seeded; a store holding any record keeps its saved
				// values.
				if (SaveData.store.getNumRecords() <= 0) {

					// The string writes use the open SaveData.store handle while writeBytes is
					// given the store name, so the handle is closed before the byte writes and
					// reopened before slots 18 to 22.
					SaveData.writeString("0", 1, true);
					SaveData.writeString("0", 2, true);
					SaveData.writeString("0", 3, true);
					SaveData.writeString("0", 4, true);
					SaveData.writeString("0", 5, true);
					SaveData.writeString("0", 6, true);
					SaveData.writeString("0", 7, true);
					SaveData.writeString("0", 8, true);
					SaveData.store.closeRecordStore();
					SaveData.writeBytes(arrByte, recordStoreName, 9, true);
					SaveData.writeBytes(arrByte, recordStoreName, 10, true);
					SaveData.writeBytes(arrByte, recordStoreName, 11, true);
					SaveData.writeBytes(arrByte, recordStoreName, 12, true);
					SaveData.writeBytes(arrByte, recordStoreName, 13, true);
					SaveData.writeBytes(arrByte, recordStoreName, 14, true);
					SaveData.writeBytes(arrByte, recordStoreName, 15, true);
					SaveData.writeBytes(arrByte, recordStoreName, 16, true);
					SaveData.writeBytes(arrByte, recordStoreName, 17, true);
					SaveData.store = RecordStore.openRecordStore(recordStoreName, true);
					SaveData.writeString("0", 18, true);
					SaveData.writeString("0", 19, true);
					SaveData.writeString("0", 20, true);
					SaveData.writeString("0", 21, true);
					SaveData.writeString("0", 22, true);
					
				}

				// Reached both after seeding and when the store already held records.
				SaveData.store.closeRecordStore();

			} catch (Exception re) {
			}

		} catch (Exception ee) {
		}

		display = Display.getDisplay(this);

		splashCanvas = new SplashCanvas(this);

		// The splash is shown before the play field, info form and menu are built.
		display.setCurrent(splashCanvas);

		playField = new PlayField(this);
		infoForm = new InfoForm(this, "About Us", "/watermark.jpg", this);
		// Keeps an existing menu instead of building a second one.
		if (menuList == null) {
			menuList = new MenuList(this, "Menu", "/watermark.jpg",
					"/bigbal1.png", this);
		}

	}

	/**
	 * Saves progress only for gameState 1 to 4. State 1 stores everything needed to rebuild the
	 * board and balls; states 2, 3 and 4 store only the mode, level, score, lives and gameState.
	 * Any other state writes nothing, so slot 4 keeps its earlier value.
	 */
	protected void destroyApp(boolean unconditional) {

		if (playField != null) {

			// Marks the play field stopped before its fields are copied out.
			playField.stopped = true;

			if (playField.gameState == 1) {

				// A ball in flight is stored as 1 and a resting ball as 0.
				if (playField.inFlight == true) {

					// save settings
					SaveData.writeSlot19("JumpingBall", 1);

				} else {

					// save settings
					SaveData.writeSlot19("JumpingBall", 0);
				}

				// save mode game
				SaveData.writeSlot4("JumpingBall", 1);

				// save current level, score and lives
				SaveData.writeSlots5to7("JumpingBall", playField.levelNumber, playField.score, playField.livesLeft);

				// save current gamestate
				SaveData.writeSlot18("JumpingBall", playField.gameState);

				// save bonus
				SaveData.writeSlot8("JumpingBall", playField.specialMode);

				// The high score in slot 3 is only replaced by a larger score.
				SaveData.saveSlot3IfHigher("JumpingBall", playField.score);

				// save block grid

				int index = 0;
				// Holds the 6 by 6 board row by row: board[i][k] goes to index i * 6 + k, so
				// board[2][3] lands at 15.
				byte[] levelBytes = new byte[36];

				for (int i = 0; i < 6; i++) {

					for (int k = 0; k < 6; k++) {

						levelBytes[index] = playField.board[i][k];
						index++;

					}

				}

				SaveData.writeBytes(levelBytes, "JumpingBall", 9, false);

				// save ball positions, hook points, speeds and lost flags

				SaveData.writeShorts("JumpingBall", playField.ballX, 3, 10);
				SaveData.writeShorts("JumpingBall", playField.ballY, 3, 11);
				SaveData.writeShorts("JumpingBall", playField.hookX, 3, 12);
				SaveData.writeShorts("JumpingBall", playField.hookY, 3, 13);

				// Ball steps and lost flags go to slots 14 to 16; unlike the seeding calls, the
				// last argument is false here.
				SaveData.writeBytes(playField.ballDX, "JumpingBall", 14, false);
				SaveData.writeBytes(playField.ballDY, "JumpingBall", 15, false);
				SaveData.writeBytes(playField.ballLost, "JumpingBall", 16, false);
				// save setting and counter
				SaveData.writeSlot20("JumpingBall", playField.frameY);
				// Slots 20 and 21 hold frameY and the pause timer, stored only for state 1.
				SaveData.writeSlot21("JumpingBall", playField.pauseTimer);

			} else if (playField.gameState == 2) {// save mode game
				// Modes 2 and 3 save the same slots and differ only in the mode number.
				SaveData.writeSlot4("JumpingBall", 2);

				// save current level, score and lives
				SaveData.writeSlots5to7("JumpingBall", playField.levelNumber, playField.score, playField.livesLeft);

				// save current gamestate
				SaveData.writeSlot18("JumpingBall", playField.gameState);

				SaveData.saveSlot3IfHigher("JumpingBall", playField.score);
			}

			else if (playField.gameState == 3) {// save mode game
				SaveData.writeSlot4("JumpingBall", 3);

				// save current level, score and lives
				SaveData.writeSlots5to7("JumpingBall", playField.levelNumber, playField.score, playField.livesLeft);

				// save current gamestate
				SaveData.writeSlot18("JumpingBall", playField.gameState);

				SaveData.saveSlot3IfHigher("JumpingBall", playField.score);
			}

			else if (playField.gameState == 4) {

				// save current gamestate
				SaveData.writeSlot18("JumpingBall", 4);

				// save mode 4

				SaveData.writeSlot4("JumpingBall", 4);

				// save current level, score and lives

				SaveData.writeSlots5to7("JumpingBall", playField.levelNumber, playField.score, playField.livesLeft);
				// Mode 4 writes gameState before the mode, the reverse of the other branches.
				SaveData.saveSlot3IfHigher("JumpingBall", playField.score);

			}

		}

	}

	/**
	 * Called when Exit is chosen; WRAPPER.verifyLicense destroys this MIDlet at once unless it is
	 * a WRAPPER.
	 */
	public final void checkLicense() {
		WRAPPER.verifyLicense(this);
	}

	/**
	 * Always switches to the main menu; any exception while building it is swallowed, so the
	 * caller carries on.
	 */
	public final void showMenu(int index) {
		try {
			menuState = 1;
			buildMenu();
		} catch (Exception e) {
		}

	}

	private void buildMenu() {

		// Read once before the loop; removing index 0 that many times empties the list from the
		// front.
		int len = menuList.itemCount;

		if (menuState == 1) { // main menu
			menuList.removeCommand(menuList.backCommand);
		}

		for (int i = 0; i < len; i++) {
			menuList.removeItem(0);
		}

		if (menuState == 1) {
			menuList.title = "Menu";

			try {
				// Modes 1 to 4 add "Resume" first, so the main menu has six entries; otherwise it
				// has five and commandAction shifts the index to match.
				if (SaveData.readSlot4("JumpingBall") == 1) {// The game has
					// been paused
					menuList.addItem("Resume");
				} else if (SaveData.readSlot4("JumpingBall") == 2) {// The game
					// has been
					// paused

					menuList.addItem("Resume");
				} else if (SaveData.readSlot4("JumpingBall") == 3) {// The game
					// has been
					// paused

					menuList.addItem("Resume");
				} else if (SaveData.readSlot4("JumpingBall") == 4) {// The game
					// has been
					// paused

					menuList.addItem("Resume");
				}

				menuList.addItem("New Game");
				menuList.addItem("Levels");
				menuList.addItem("Info");
				menuList.addItem("Settings");
				menuList.addItem("About us");
			} catch (Exception n) {
			}
			menuList.removeCommand(menuList.backCommand);
			menuList.removeCommand(menuList.selectCommand);
			menuList.addCommand(menuList.selectCommand);
			menuList.addCommand(menuList.exitCommand);
			menuList.setCommandListener(this);

		} else if (menuState == 2) {// levels displayed

			menuList.title = "Levels";

			// Entry i is "Level" + i, so index 0 is "Level1", which matches level = menuIndex + 1.
			for (int i = 1; i <= 5; i++)

			{
				try {
					menuList.addItem("Level" + i);

				} catch (Exception e) {
				}
			}

			menuList.removeCommand(menuList.exitCommand);
			menuList.removeCommand(menuList.selectCommand);
			menuList.addCommand(menuList.selectCommand);
			menuList.addCommand(menuList.backCommand);
			menuList.setCommandListener(this);

		} else if (menuState == 3) {// info displayed

			menuList.title = "Info";

			try {
				menuList.addItem("High Score");
				menuList.addItem("Help");
				menuList.addItem("Disclaimer");
			} catch (Exception n) {
			}

			menuList.removeCommand(menuList.exitCommand);
			menuList.addCommand(menuList.backCommand);
			menuList.setCommandListener(this);

		} else if (menuState == 4) {// settings displayed

			menuList.title = "Settings";

			try {
				menuList.addItem("Sound");
			} catch (Exception n) {
			}

			menuList.removeCommand(menuList.exitCommand);
			menuList.addCommand(menuList.backCommand);
			menuList.setCommandListener(this);

		} else if (menuState == 5) {// sound submenu displayed

			// The sound and help menus change no commands or listener and keep those set by
			// Settings or Info, which include Back.
			menuList.title = "Sound";

			try {
				menuList.addItem("On");
				menuList.addItem("Off");
			} catch (Exception n) {
			}

		} else if (menuState == 6) {// help submenu displayed

			menuList.title = "Help";

			try {
				menuList.addItem("Theme");
				menuList.addItem("To Play");
				menuList.addItem("Keys");
				menuList.addItem("Scoring");

			} catch (Exception n) {
			}

		}

		display.setCurrent(menuList);
	}

	protected void pauseApp() {
	}

	/**
	 * Select, Back, Ok and Exit are checked by separate if statements, so one command is handled
	 * by each block that matches it.
	 */
	public void commandAction(Command c, Displayable s) {

		if (c == List.SELECT_COMMAND || c == selectCommand
				|| c == menuList.selectCommand) {

			menuIndex = menuList.selectedIndex;

			switch (menuState) {

			case 1: // process main menu

				// With no saved mode there is no "Resume" entry, so adding 1 lines the index up
				// with the layout that has it: "Levels" at index 1 becomes 2.
				if (SaveData.readSlot4("JumpingBall") == 0) {
					menuIndex = menuIndex + 1; // "Resume" is not listed if
												// there is nothing to resume
				}

				switch (menuIndex) {

				case 0: // resume

					if (SaveData.readSlot4("JumpingBall") == 1) {// The game has
																	// been
						// paused

						try {

							if (playField == null) {
								playField = new PlayField(this);
							}

							// Modes 1 and 2 take the level from slot 5 before loadState; modes 3
							// and 4 keep the current level.
							level = SaveData.readSlot5("JumpingBall");

							playField.loadState();

							display.setCurrent(playField);

						} catch (Exception e) {
						}

					}

					else if (SaveData.readSlot4("JumpingBall") == 2) {// The
						// game has
						// been
						// paused

						try {

							if (playField == null) {
								playField = new PlayField(this);
							}

							level = SaveData.readSlot5("JumpingBall");

							playField.loadState();
							display.setCurrent(playField);

						} catch (Exception e) {
						}

					}

					else if (SaveData.readSlot4("JumpingBall") == 3) {// The
						// game has
						// been
						// paused

						if (playField == null) {
							playField = new PlayField(this);
						}
						playField.loadState();

						display.setCurrent(playField);

					}

					else if (SaveData.readSlot4("JumpingBall") == 4) {// The
						// game has
						// been
						// paused

						if (playField == null) {
							playField = new PlayField(this);
						}
						playField.loadState();

						display.setCurrent(playField);

					}

					break;

				case 1: // start new game

					// save mode game
					// Mode 0 clears the saved resume marker, so "Resume" disappears from the next
					// main menu.
					SaveData.writeSlot4("JumpingBall", 0);

					level = 1;
					if (playField == null)
						playField = new PlayField(this);

					// Lives and score are reset before loadState rebuilds the field.
					playField.livesLeft = 5;
					playField.score = 0;
					playField.loadState();
					display.setCurrent(playField);

					break;

				case 2: // levels

					menuState = 2; // ready levels submenu
					buildMenu();
					break;

				case 3: // info menu

					menuState = 3;
					buildMenu();
					break;

				case 4: // settings
					menuState = 4;
					buildMenu();
					break;

				case 5: // about us
					infoForm.title = "About Us";
					infoForm.setText("Copyright 2007. Sample Games Inc.");
					infoForm.addCommand(infoForm.okCommand);
					infoForm.setCommandListener(this);
					display.setCurrent(infoForm);
					break;

				}

				break;

			case 2: // process levels

				// Picking "Level3", at index 2, starts level 3.
				level = menuIndex + 1;

				if (playField == null)
					playField = new PlayField(this);

				playField.score = 0;
				playField.livesLeft = 5;
				// Clears the saved mode, so a game that was saved before can no longer be resumed.
				SaveData.writeSlot4("JumpingBall", 0);
				playField.loadState();
				display.setCurrent(playField);

				break;

			case 3:// process quasi menu->info

				// The info menu has no "Resume" entry, so selectedIndex is used without a shift.
				switch (menuList.selectedIndex) {
				case 0:

					String highScore;
					// Zero or a negative value in slot 3 is shown as "0" below two blank lines.
					if (SaveData.readSlot3("JumpingBall") <= 0)
						highScore = "\n\n 0 ";
					else
						highScore = "" + SaveData.readSlot3("JumpingBall");
					infoForm.title = "High Score";
					infoForm.setText(highScore);
					infoForm.addCommand(infoForm.okCommand);
					infoForm.setCommandListener(this);
					display.setCurrent(infoForm);
					break;

				case 1:
					menuState = 6;
					buildMenu();
					break;

				case 2:
					infoForm.title = "Disclaimer";

					infoForm.setText("By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
					infoForm.addCommand(infoForm.okCommand);
					infoForm.setCommandListener(this);
					display.setCurrent(infoForm);
					break;

				}

				break;

			case 4:

				menuState = 5;
				buildMenu();
				// Preselects the saved sound choice: 0 is "On" and 1 is "Off".
				menuList.selectedIndex = SaveData.readSlot1("JumpingBall");

				break;

			case 5:
			

				try {

					SaveData.store = RecordStore.openRecordStore(
							"JumpingBall", true);

					// Stores the chosen index as text in slot 1, "0" for On and "1" for Off;
					// playMusic plays only while it reads 0.
					SaveData.writeString(String.valueOf(menuList.selectedIndex), 1, false);

		

					SaveData.store.closeRecordStore();

				} catch (Exception re) {
				}

				// After the choice is saved, the list goes back to Settings.
				menuState = 4;
				buildMenu();

				break;

			case 6:

				// help submenu

				switch (menuList.selectedIndex) {
				case 0:
					infoForm.title = "Theme";
					infoForm.setText("You see a pile of blocks on your screen with a Jumping Ball on the side bar. Aim is to hit and disappear all the blocks.");
					infoForm.addCommand(infoForm.okCommand);
					infoForm.setCommandListener(this);
					display.setCurrent(infoForm);
					break;
				case 1:
					infoForm.title = "To Play";
					infoForm.setText("Jumping Ball randomly hits the blocks as it bounces back from the bar. Rigid blocks need 2 hits. Special effect blocks help you clear blocks faster. When all blocks are gone, you reach next level.");
					infoForm.addCommand(infoForm.okCommand);
					infoForm.setCommandListener(this);
					display.setCurrent(infoForm);
					break;
				case 2:
					infoForm.title = "Keys";
					infoForm.setText("1.To move the Moving bar, use keys-\nUp/2; Down/8.\n2. To fire the Jumping ball from the bar, use Key 5.\n3. When you hit the following blocks-\n+1: you get one more life\nx2: your score gets doubled\nBig Ball: your Jumping ball grows big\nMagnet: ball sticks on the bar\nExpand: makes the bar taller\nContract: makes the bar shorter\n?: either of the above effects come randomly\nBomb: surrounding blocks disappear");
					infoForm.addCommand(infoForm.okCommand);
					infoForm.setCommandListener(this);
					display.setCurrent(infoForm);
					break;
				case 3:
					infoForm.title = "Scoring";
					infoForm.setText("Every block hit wins you 100 points. Other than this, hitting on the x2 block doubles your score. There are  5 levels with total 5 lives. You can increase your life by hitting +1 block. If the Jumping ball hits the side of bar, you lose one life. So see that the ball bounces on the bar only. Winner will be the one who crosses all levels.");
					infoForm.addCommand(infoForm.okCommand);
					infoForm.setCommandListener(this);
					display.setCurrent(infoForm);
					break;

				}

				break;

			}
		}

		// Back moves one level up: Sound to Settings, Help to Info, any other menu to the main
		// menu.
		if (c == menuList.backCommand) // processing back command
		{
			if (menuState == 5)
				menuState = 4;
			else if (menuState == 6)
				menuState = 3;

			else
				menuState = 1; // main menu
			buildMenu();
		}

		if (c == infoForm.okCommand) // processing back command
		{
			// menuState is left as it was, so the list comes back showing the menu that opened the
			// form.
			display.setCurrent(menuList);
		}

		if (c == menuList.exitCommand) // processing exit command
		{
			// Stops the menu before the license check, which may end the MIDlet.
			menuList.running = false;
			checkLicense();
		}

	}

	/**
	 * Values 1 to 7 each pick one bundled sound; other values play nothing. Any failure to read
	 * the setting, load the resource or start playback is swallowed.
	 */
	public final void playMusic(int soundSelect) {

		try {

			int curState = SaveData.readSlot1("JumpingBall");

			if (curState == 0) {

				switch (soundSelect) {

				case 1:

					try {

						if (player != null) {
							player.close();
							player = null;
						}

						// MIDI resources are opened as "audio/midi" and the WAV effects as
						// "audio/x-wav".
						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/welcome.mid")),
								"audio/midi");
						player.start();

					} catch (Throwable th) {
					}

					break;

				case 2:

					try {
						if (player != null) {
							player.close();
							player = null;
						}
						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/level.mid")),
								"audio/midi");
						player.start();
					} catch (Exception e) {
					}

					break;

				case 3:
					try {
						if (player != null) {
							player.close();
							player = null;
						}
						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/over.mid")),
								"audio/midi");
						player.start();
					}

					catch (Throwable th) {
					}
					break;

				case 4:
					try {
						if (player != null) {
							player.close();
							player = null;
						}
						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/cong.mid")),
								"audio/midi");
						player.start();
					}

					catch (Throwable th) {
					}
					break;

				case 5:

					try {
						if (player != null) {
							player.close();
							player = null;
						}

						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/ball.wav")),
								"audio/x-wav");

						player.start();
					} catch (Throwable th) {
					}
					break;

				case 6:

					try {
						if (player != null) {
							player.close();
							player = null;
						}

						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/blast.wav")),
								"audio/x-wav");

						player.start();
					}

					catch (Throwable th) {
					}
					break;

				case 7:
					try {
						if (player != null) {
							player.close();
							player = null;
						}
						player = Manager.createPlayer(new DataInputStream(
								getClass().getResourceAsStream("/shoot.mid")),
								"audio/midi");
						player.start();
					}

					catch (Throwable th) {
					}
					break;

				}
			}

		} catch (Throwable th) {
		}

	}

}
