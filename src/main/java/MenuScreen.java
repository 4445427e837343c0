/*
 * Runs a game's front end, a brand slideshow, an intro animation and a set of numbered list menus,
 * and also serves, through its second constructor, as a loading splash between screens. tick
 * advances a two-level state machine held in phase and state, moves panels and the logo, reads
 * keys and calls handleAction. handleAction turns a selection into another menu, a setting change
 * or a level load. openMenu records where each menu came from so back can return there. paint
 * draws whatever phase and state describe. Nearly all fields are static, so every instance shares
 * them, and GameScreen and GameConfig read and write the same data.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseScreen {
    /**
     * Set by the menu constructor to the newest menu instance.
     */
    public static MenuScreen instance;
    public static SpriteImage brandImage;
    public static int brandIndex;
    public static SpriteImage logoImage;
    public static SpriteImage splashImage;
    public static SpriteImage[] loadingFrames;
    public static SpriteImage downArrow;
    public static SpriteImage upArrow;
    public static SpriteImage[] tooltipImages;
    public static SpriteImage[] tooltipHighlights;
    public static SpriteImage arrowImage;
    /**
     * Sub-state within phase: 1 panels opening, 2 logo scrolling in, 3 blinking prompt waiting for
     * a key, 4 menu panel widening, 5 interactive menu, 6 text fading in on the very first menu.
     */
    public static int state;
    public static Font font = GfxUtil.defaultFont;
    public static boolean tutorialActive;
    public static boolean splashActive;
    public static int textWidth;
    /**
     * Menu id in use, and the index into menuItems, menuTypes, menuFlags, savedSelections and
     * menuHistory.
     */
    public static int currentMenu;
    public static int textColor;
    public static int firstLineY;
    public static int currentStep;
    public static int currentLevel;
    /**
     * Indexed [level][step]; a nonzero entry means unlocked. Menus 4 and 5, unlockLevel and
     * buildCupResult read it, and it is not allocated here.
     */
    public static int[][] unlocked;
    /**
     * Reset to 0 when a cup starts, compared against levelBest in menu 16 and sent by
     * recordResult.
     */
    public static int cupTime;
    public static String[][] menuItems;
    public static int scrollSpeed;
    public int frameCount;
    public static int logoTargetY;
    public static int panelWidth;
    public static int logoX;
    /**
     * Logo height plus 4; the top panel's lower edge settles here at the end of the intro.
     */
    public static int headerHeight;
    public static int logoY;
    /**
     * Lower edge of the top panel and upper edge of the bottom panel; the splash image shows only
     * in the strip between them.
     */
    public static int topPanelBottom;
    public static int bottomPanelTop;
    public static int fadeColor;
    public static int panelWidthTarget;
    public static boolean blinkOn;
    /**
     * Selection per menu id, written when a menu is left and read back when openMenu restores it.
     */
    public static int[] savedSelections;
    /**
     * For each menu id, the menu that opened it; a back action that has no special case returns
     * there.
     */
    public static int[] menuHistory;
    public static String[] currentItems;
    /**
     * Per-menu list kind: 0 and 2 are selectable item lists drawn in upper case, 1 is scrolling
     * text that may carry '~' and not-sign row markers.
     */
    public static int[] menuTypes;
    /**
     * Per-menu key rule: select works only when the flag is 0 or 2, back only when it is 0 or 1,
     * so 3 blocks both. The soft-key hints are hidden to match.
     */
    public static int[] menuFlags;
    public static int listType;
    public static int bottomLimit;
    public static int centerX;

    public static int selectedIndex;
    /**
     * Frame of the back hint drawn at bottom right; triggerBack sets 1 and the cooldown returns it
     * to 0.
     */
    public static int tooltipHighlight;
    /**
     * Frame of the select hint drawn at bottom left; a select press sets 1 until the cooldown
     * ends.
     */
    public static int tooltipIndex;
    public static int visibleRows;
    public static int lineHeight;
    /**
     * Ticks left before both hint frames return to 0.
     */
    public static int cooldown;
    public static int textMarginX;

    /**
     * Colour of the selection bar; in state 5 tick moves it toward accentColor by 20 per tick.
     */
    public static int highlightColor = 1250353;
    public static int accentColor = 15543040;
    public static int halfVisibleRows;
    /**
     * Cleared at the start of every tick and set again by paint, so the arrows reflect the last
     * frame drawn.
     */
    public static boolean moreAbove;
    public static boolean moreBelow;
    public static int upArrowX;
    public static int upArrowY;
    public static int downArrowX;
    public static int downArrowY;
    /**
     * Bar and text colours for menu 9, indexed by selectedIndex; each holds 8 entries.
     */
    public static final int[] itemColors;
    public static final int[] selectedTextColors;
    public static String[] racerNames;
    public static boolean firstMenuShown;
    /**
     * Count of entries in menu 4 that may be loaded, worked out by openMenu.
     */
    public static int unlockedCount;
    /**
     * Points for four racers, with index 0 the player.
     */
    public static int[] cupPoints = new int[4];
    /**
     * Ticks the key tested by isKeyDown(16) has been held; any other key resets it.
     */
    public static int holdFrames;
    public static int[] raceTimes;
    public static final int[] placePoints;
    public boolean loaded;

    /**
     * With startAnimation the brand slideshow plays first at phase 1; without it the intro starts
     * at phase 2, state 1. Images load only when their static field is still null, so later menus
     * reuse them.
     */
    public MenuScreen(boolean startAnimation) throws Exception {

        panelWidth = 0;
        instance = this;
        tutorialActive = false;

        // Both panel edges start at mid-screen, and the intro slides them apart.
        topPanelBottom = bottomPanelTop = GameConfig.screenHeight >> 1;

        GameConfig.setBase("/1");

        if (startAnimation) {
            SpriteImage.load();
            brandImage = new SpriteImage("brand0.png");
            phase = 1;
        } else {
            phase = 2;
            state = 1;
        }

        try {

            if (loadingFrames == null) {
                loadingFrames = new SpriteImage[0];
                for (int i = 0; i < loadingFrames.length; i++) {
                    loadingFrames[i] = new SpriteImage("loading_screen0" + (i + 1) + ".png");
                }
            }
            if (logoImage == null) {
                logoImage = new SpriteImage("logo.png");
            }
            if (splashImage == null) {
                splashImage = new SpriteImage("splash.png");
            }

            if (tooltipImages == null) {
                SpriteImage tooltipSheet = new SpriteImage("tooltips.png");
                // The tooltip sheet holds four equal frames side by side, two normal hints
                // followed by their two highlighted forms; for example, a 128-pixel sheet gives
                // 32-pixel frames at x 0, 32, 64 and 96.
                int frameW = tooltipSheet.width / 4;
                tooltipImages = new SpriteImage[2];
                tooltipHighlights = new SpriteImage[2];
                tooltipImages[0] = new SpriteImage(tooltipSheet, 0, 0, frameW, tooltipSheet.height, true);
                tooltipImages[1] = new SpriteImage(tooltipSheet, frameW, 0, frameW, tooltipSheet.height, true);
                tooltipHighlights[0] = new SpriteImage(tooltipSheet, frameW * 2, 0, frameW, tooltipSheet.height, true);
                tooltipHighlights[1] = new SpriteImage(tooltipSheet, frameW * 3, 0, frameW, tooltipSheet.height, true);
            }

            if (upArrow == null) {
                SpriteImage arrowSheet = new SpriteImage("up_down.png");
                // The right half of the arrow sheet is the up arrow and the left half is the down
                // arrow.
                upArrow = new SpriteImage(arrowSheet, arrowSheet.width / 2, 0, arrowSheet.width / 2, arrowSheet.height, true);
                downArrow = new SpriteImage(arrowSheet, 0, 0, arrowSheet.width / 2, arrowSheet.height, true);
                arrowImage = downArrow;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // headerHeight depends on logoImage, so the logo must have loaded by this point.
        headerHeight = logoImage.height + 4;

        // Worked example: a 320-pixel screen with a 40-pixel logo gives headerHeight 44 and
        // bottomLimit 320 - 22 = 298.
        bottomLimit = GameConfig.screenHeight - headerHeight / 2;
        logoTargetY = 2;
        logoY = -logoImage.height;
        scrollSpeed = 12;
        centerX = GameConfig.screenWidth >> 1;
        logoX = centerX;
        // Three quarters of the screen width, for example 120 + 60 = 180 on a 240-pixel screen.
        panelWidthTarget = (GameConfig.screenWidth >> 1) + (GameConfig.screenWidth >> 2);
        fadeColor = 1250353;
        firstLineY = headerHeight + 5;
        textMarginX = 8;
        lineHeight = font.getHeight() + 1;
        // Example: firstLineY 49, a 15-pixel font giving lineHeight 16, and bottomLimit 298 give
        // (298 - 49) / 16 = 15 rows, with halfVisibleRows 7.
        visibleRows = (bottomLimit - firstLineY) / lineHeight;
        halfVisibleRows = visibleRows / 2;

        // The menu texts are built once for all instances. Text is wrapped to the panel width less
        // a margin on each side, for example 180 - 16 = 164.
        if (currentItems == null) {
            loadMenu(panelWidthTarget - textMarginX - textMarginX);
        }

    }

    /**
     * compact keeps the first row below the full header and joins it to the top panel edge;
     * otherwise the top panel shrinks to half the header. The row counts are then derived again
     * from the new firstLineY.
     */
    public void updateLayout(boolean compact) {
        if (compact) {
            firstLineY = headerHeight + 5;
            topPanelBottom = firstLineY;
        } else {
            topPanelBottom = headerHeight / 2;
            firstLineY = topPanelBottom + 5;
        }

        visibleRows = (bottomLimit - firstLineY) / lineHeight;
        halfVisibleRows = visibleRows / 2;

    }

    /**
     * Builds every menu's items, wrapping long texts to width, along with the per-menu kind,
     * flags, history and saved selection arrays. The array index is the menu id used everywhere
     * else.
     */
    public void loadMenu(int width) {
        textWidth = width;

        menuTypes = new int[]{
            0, 0, 1, 1, 0, 0, 0, 1, 2, 0, 
            0, 0, 1, 0, 1, 1, 1, 1, 0, 0, 
            1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 
            1, 1, 1, 0
        };
        
        // All three per-menu arrays are sized to the number of menus, 34, and start at 0.
        savedSelections = new int[menuTypes.length];
        menuHistory = new int[menuTypes.length];
        menuFlags = new int[menuTypes.length];
        menuFlags[0] = 2;
        menuFlags[12] = 2;
        menuFlags[17] = 2;
        menuFlags[13] = 2;
        menuFlags[18] = 2;
        menuFlags[14] = 1;
        menuFlags[2] = 1;
        menuFlags[20] = 1;
        menuFlags[3] = 1;
        menuFlags[15] = 2;
        menuFlags[16] = 2;
        menuFlags[7] = 1;
        menuFlags[21] = 2;
        menuFlags[23] = 3;
        menuFlags[27] = 2;
        menuFlags[29] = 2;
        menuFlags[32] = 1;
        menuFlags[28] = 2;
        menuFlags[26] = 1;
        menuFlags[31] = 1;

        // Shared by menus 11 and 13, while continueOnly is shared by 18 and 19; handleAction picks
        // the action by matching the item text, not its position.
        String[] pauseItems = {TextTable.get(34), TextTable.get(33), TextTable.get(9), TextTable.get(10), TextTable.get(3)};
        String[] continueOnly = {TextTable.get(109), TextTable.get(9), TextTable.get(10), TextTable.get(3)};
        String[] options = buildSettingsLabels();
        String[] volumeLabels = new String[GfxUtil.volumes.length];
        String[] nameChoices = {TextTable.get(118), TextTable.get(119)};

        for (int i = 0; i < volumeLabels.length; i++) {
            volumeLabels[i] = TextTable.get(40 + i);
        }

        String[] menuItems0 = {
            TextTable.get(5), TextTable.get(6), TextTable.get(73), TextTable.get(8), TextTable.get(9), TextTable.get(10), TextTable.get(16), TextTable.get(3), 
        };

        // These strings are passed as substitution arguments to text 11 below.
        String playStr1 = "4/" + TextTable.get(61);
        String playStr2 = "6/" + TextTable.get(62);
        String playStr3 = "8/" + TextTable.get(60);
        String playStr4 = "2/5/"+ TextTable.get(59) + "/" + TextTable.get(112);

        // Entries of {""} are placeholders. openMenu rebuilds 4, 14, 15, 26 and 28, and
        // handleAction fills 16 from buildCupResult before opening it.
        menuItems = new String[][]{
            menuItems0, 
            options, 
            GameConfig.wrap(TextTable.get(11,  new String[]{playStr1,playStr2,playStr3,playStr4,"*",TextTable.get(64)}), width, font), 
            GameConfig.wrap(TextTable.get(17), width, font), 
            {""}, 
            {TextTable.get(65), TextTable.get(66), TextTable.get(67), TextTable.get(68), TextTable.get(69), TextTable.get(70)}, 
            {""}, 
            GameConfig.wrap(TextTable.get(71), width, font), 
            {TextTable.get(22), TextTable.get(23), TextTable.get(24)}, 
            volumeLabels, 
            {TextTable.get(74), TextTable.get(75), TextTable.get(114)}, 
            pauseItems, 
            {""}, 
            pauseItems, 
            {""}, 
            {""}, 
            {""}, 
            {""}, 
            continueOnly, 
            continueOnly, 
            GameConfig.wrap(TextTable.get(111), width, font), 
            GameConfig.wrap(TextTable.get(115), width, font), 
            GameConfig.wrap(TextTable.get(116), width, font), 
            GameConfig.wrap(TextTable.get(117), width, font), 
            nameChoices, 
            {TextTable.get(120), TextTable.get(121)}, 
            {""}, 
            GameConfig.wrap(TextTable.get(122), width, font), 
            {""}, 
            {""}, 
            GameConfig.wrap(TextTable.get(125), width, font), 
            GameConfig.wrap(TextTable.get(126), width, font), 
            {""}, 
            {TextTable.get(65), TextTable.get(66), TextTable.get(67), TextTable.get(68), TextTable.get(69), TextTable.get(70)}
        };

        // These source texts were needed only for the wrapping above; the menus use the wrapped
        // copies in menuItems from here on.
        TextTable.texts[11] = null;
        TextTable.texts[17] = null;
        TextTable.texts[71] = null;
        TextTable.texts[125] = null;
        TextTable.texts[126] = null;
        TextTable.texts[122] = null;
        TextTable.texts[111] = null;
        TextTable.texts[115] = null;
        TextTable.texts[116] = null;
        TextTable.texts[117] = null;
    }

    /**
     * Builds two lines per level: a '~' heading with the level name, then the best player and
     * formatted best time. In menu 15 the current level's second line gets a not-sign so paint
     * draws it as the marked row. The result is wrapped to textWidth.
     */
    public static String[] buildScoreList(int menuId) {
        String result = "";
        for (int i = 0; i < GameConfig.levelBest.length; i++) {
            String marker = "";
            if (menuId == 15 && i == MenuScreen.currentLevel) {
                marker = "\u00ac";
            }
            result = result + "~" + TextTable.get(65 + i) + "\n" + marker + "-> " + GameConfig.levelBestPlayers[i] + ": " + GameConfig.format(GameConfig.levelBest[i]) + "\n";
        }
        return GameConfig.wrap(result, textWidth, font);
    }
    /**
     * Same layout as buildScoreList but one entry per slot, from slotLabels, slotPlayers and
     * slotTimes; menu 28 marks the entry for currentSlot.
     */
    public static String[] buildEntryList(int menuId) {
        String result = "";
        for (int i = 0; i < GameConfig.slotTimes.length; i++) {
            String marker = "";
            if (menuId == 28 && i == GameConfig.currentSlot) {
                marker = "\u00ac";
            }
            result = result + "~" + GameConfig.slotLabels[i] + "\n" + marker + "-> " + GameConfig.slotPlayers[i] + ": " + GameConfig.format(GameConfig.slotTimes[i]) + "\n";
        }
        return GameConfig.wrap(result, textWidth, font);
    }
    /**
     * Menu 1 has a single item: text 12 with the on or off word for optionFlags[0] substituted.
     */
    public static String[] buildSettingsLabels() {

        return new String[]{TextTable.get(12, new String[]{GameConfig.optionFlags[0] ? TextTable.get(13) : TextTable.get(14)})};
    }

    /**
     * Acts only on the last of a level's three races (step 2) and only for levelIndex up to 4. It
     * marks every step of the next level unlocked and returns bit 2; otherwise it returns 0.
     * Example: levelIndex 1, step 2 sets all of unlocked[2]. unlocked needs a row at levelIndex +
     * 1.
     */
    public static int unlockLevel(int levelIndex, int step) {
        int flags = 0;
        if (levelIndex <= 4) {
            if (step == 2) {
                flags |= 2;
                levelIndex++;
                for (int i = 0; i < unlocked[levelIndex].length; i++) unlocked[levelIndex][i] = 1;
            }

        }
        return flags;
    }

    /**
     * Clears the dirty flag, resets the active game with false and shows it again.
     */
    public void resumeGame() {
        GameConfig.dirty = false;
        GameScreen.activeGame.reset(false);
        GameScreen.activeGame.show();
    }

    /**
     * Applies the choice item in menu menuId. A back action is resolved first; other choices
     * switch on the menu and usually compare the chosen text against TextTable entries.
     */
    public void handleAction(int menuId, int item) {
        // -10000 is the "back" action
        if (item == -10000) {
            // Menus 31 and 32 go back to 33 with its old selection, and 22 and 30 go to 15 as a
            // fresh open, whatever menuHistory holds.
            if (menuId == 31 || menuId == 32) {
                openMenu(33, true);
            } else if (menuId == 22 || menuId == 30) {
                openMenu(15, false);
            } else if (tutorialActive && ((menuId == 11) || (menuId == 19))) {
                GameScreen.activeGame.show();
            } else {
                if (menuId == 1) {
                    // Leaving settings requests a save of the toggled options.
                    GameConfig.saveNeeded = true;
                }
                openMenu(menuHistory[menuId], true);
            }
            return;
        }
        // Negative items other than back are treated as the first row.
        if (item < 0) {
            item = 0;
        }
        String selectedItem = menuItems[menuId][item];

        switch (menuId) {
            case 0:
                if (selectedItem.equals(TextTable.get(9))) {
                    openMenu(1, false);
                } else if (selectedItem.equals(TextTable.get(8))) {
                    if (GameConfig.premium) {
                        openMenu(24, false);
                    } else {
                        openMenu(25, false);
                    }
                } else if (selectedItem.equals(TextTable.get(5))) {
                    openMenu(4, false);
                }

                if (selectedItem.equals(TextTable.get(3))) {
                    GameConfig.host.midlet.exit();
                } else if (selectedItem.equals(TextTable.get(73))) {
                    openMenu(10, false);
                } else if (selectedItem.equals(TextTable.get(6))) {
                    openMenu(5, false);
                } else if (selectedItem.equals(TextTable.get(10))) {
                    openMenu(2, false);
                } else if (selectedItem.equals(TextTable.get(16))) {
                    openMenu(3, false);
                }
                break;

            case 1:
                // The toggle uses selectedIndex, not item. Music is option 0: turning it off stops
                // track 0, and turning it on from off plays it.
                boolean musicWasOn = GameConfig.optionFlags[0];
                GameConfig.optionFlags[selectedIndex] = !GameConfig.optionFlags[selectedIndex];
                if (!GameConfig.optionFlags[selectedIndex] && selectedIndex == 0) {
                    SpriteImage.setTrack(0, false);
                }
                if (!musicWasOn && GameConfig.optionFlags[0]) {
                    SpriteImage.playTrack(0);
                }
                // The labels are rebuilt to show the new state, and currentItems is pointed at the
                // new array because it still holds the old one.
                menuItems[1] = buildSettingsLabels();
                MenuScreen.currentItems = MenuScreen.menuItems[1];
                break;
            case 4:
                // unlockedCount counts unlocked steps across all levels, or every slot when
                // cheatUnlocked is set. Entries from that count onward open menu 20 instead of
                // loading.
                if (selectedIndex < unlockedCount) {
                    // Mode 2 loads a single race by its slot index.
                    GameScreen.gameMode = 2;
                    initRandomSeeds();
                    GameConfig.host.loadLevel(selectedIndex);
                } else {
                    openMenu(20, false);
                }
                break;
            case 5:
                // item is the level index here. A locked level opens menu 7 instead of starting a
                // cup.
                if (unlocked[item][0] == 0) {
                    openMenu(7, false);
                } else {
                    // Starts a cup: the time, step and points are reset and the player takes racer
                    // slot 0.
                    MenuScreen.cupTime = 0;
                    MenuScreen.currentLevel = item;
                    initRandomSeeds();
                    MenuScreen.currentStep = 0;
                    GameScreen.gameMode = 1;
                    MenuScreen.cupPoints = new int[4];
                    MenuScreen.racerNames = new String[4];
                    MenuScreen.racerNames[0] = GameConfig.playerName;
                    for (int k = 1; k < MenuScreen.cupPoints.length; k++) {
                        MenuScreen.cupPoints[k] = 0;
                        // Opponent names rotate through 17 texts; for example, level 2 gives 86 +
                        // 6 = 92, 93 and 94 for k = 1 to 3.
                        MenuScreen.racerNames[k] = TextTable.get(86 + (MenuScreen.currentLevel * 3 + k - 1) % 17);

                    }
                    // Each level owns three consecutive race indices, and the cup starts at the
                    // first of them, level * 3.
                    GameConfig.host.loadLevel(MenuScreen.currentLevel * 3);
                }
                break;
            case 8:
                // The chosen row index becomes the level value, and then the menu backs out.
                GameConfig.sfxLevel = selectedIndex;
                triggerBack();
                GameConfig.saveNeeded = true;
                break;
            case 9:
                GameConfig.musicLevel = selectedIndex;
                triggerBack();
                GameConfig.saveNeeded = true;
                break;
            case 10:
                if (selectedItem.equals(TextTable.get(74))) {
                    openMenu(8, false);
                    // Set after openMenu, which resets selectedIndex to 0, so the list opens on
                    // the stored level.
                    selectedIndex = GameConfig.sfxLevel;
                } else if (selectedItem.equals(TextTable.get(75))) {
                    openMenu(9, false);
                    selectedIndex = GameConfig.musicLevel;
                } else if (selectedItem.equals(TextTable.get(114))) {
                    GameConfig.host.showHelp();
                }
                break;
            case 11:
            case 13:
            case 18:
            case 19:
                // Items in the shared pause and result menus are matched by text, so one case
                // serves all four menu ids.
                if (selectedItem.equals(TextTable.get(3))) {
                    GameConfig.host.midlet.exit();
                }
                if (selectedItem.equals(TextTable.get(9))) {
                    openMenu(1, false);
                }
                if (selectedItem.equals(TextTable.get(10))) {
                    openMenu(2, false);
                } else if (selectedItem.equals(TextTable.get(33))) {
                    GameConfig.dirty = false;
                    // The game is shown again with resultCode 2 instead of being resumed.
                    GameScreen.activeGame.resultCode = 2;
                    GameScreen.activeGame.show();
                } else if (selectedItem.equals(TextTable.get(34))) {
                    resumeGame();
                } else if (selectedItem.equals(TextTable.get(109))) {
                    resumeGame();
                }
                break;
            case 12:
                if (GameScreen.gameMode == 1) {
                    // A run counts as a slot record only when it was not cheated and took fewer
                    // frames than the stored best. In that case it is stored and menu 27 follows;
                    // otherwise a cup goes on to menu 17 and a single race to menu 13.
                    if (!GameScreen.activeGame.session.cheated && GameScreen.activeGame.session.frames < GameConfig.slotTimes[GameConfig.currentSlot]) {
                        GameConfig.slotTimes[GameConfig.currentSlot] = GameScreen.activeGame.session.frames;
                        GameConfig.slotPlayers[GameConfig.currentSlot] = GameConfig.playerName;
                        GameConfig.saveNeeded = true;
                        openMenu(27, false);
                    } else {
                        openMenu(17, false);
                    }
                } else if (!GameScreen.activeGame.session.cheated && GameScreen.activeGame.session.frames < GameConfig.slotTimes[GameConfig.currentSlot]) {
                    GameConfig.slotTimes[GameConfig.currentSlot] = GameScreen.activeGame.session.frames;
                    GameConfig.slotPlayers[GameConfig.currentSlot] = GameConfig.playerName;
                    GameConfig.saveNeeded = true;
                    openMenu(27, false);
                } else {
                    openMenu(13, false);
                }
                break;
            case 15:
                resumeGame();
                break;
            case 16:
                // A cup best is stored only after the third race (step 2), when the total beats
                // levelBest and everything has not been unlocked by the held key.
                if (GameScreen.gameMode == 1 && currentStep == 2 && cupTime < GameConfig.levelBest[currentLevel] && !GameConfig.cheatUnlocked) {
                    GameConfig.levelBest[currentLevel] = cupTime;
                    GameConfig.levelBestPlayers[currentLevel] = GameConfig.playerName;
                    GameConfig.saveNeeded = true;
                    openMenu(21, false);
                } else {
                    resumeGame();
                }
                break;
            case 17:
                // Between cup races the step advances and the next of the level's three races
                // loads; for example, level 1 at step 0 becomes step 1 and loads race 4.
                if (currentStep < 2) {
                    MenuScreen.currentStep++;
                    GameConfig.host.loadLevel(3 * MenuScreen.currentLevel + MenuScreen.currentStep);
                } else {
                    // After the third race the result text is rebuilt; building it also unlocks
                    // the next level.
                    menuItems[16] = buildCupResult();
                    openMenu(16, false);
                }
                break;
            case 21:
                if (GameConfig.premium && !GameConfig.cheatUnlocked) {
                    openMenu(22, false);
                } else {
                    openMenu(15, false);
                }
                break;
            case 22:
            case 30:
                // Sends the cup time as a kind 1 result for the current level.
                GameConfig.host.recordResult(1, GameConfig.levelNames[MenuScreen.currentLevel], GameConfig.playerName, "" + MenuScreen.cupTime);
                openMenu(23, false);
                break;
            case 24:
                if (selectedItem.equals(TextTable.get(118))) {
                    openMenu(25, false);
                } else {
                    openMenu(33, false);
                }
                break;

            case 25:
                if (selectedItem.equals(TextTable.get(120))) {
                    openMenu(14, false);
                } else {
                    openMenu(26, false);
                }
                break;
            case 27:
                openMenu(28, false);
                break;
            case 28:
                if (GameScreen.gameMode == 1) {
                    openMenu(17, false);
                } else {
                    openMenu(13, false);
                }
                break;
            case 29:
                resumeGame();
                break;
            case 33:
                // Here item picks the level name, and the result is sent as kind 2.
                GameConfig.host.recordResult(2, GameConfig.levelNames[item], GameConfig.playerName, "" + MenuScreen.cupTime);
                openMenu(23, false);
                break;

        }
    }

    /**
     * Slot 0 is left at kind 0 and seed 0. Slots 1 to 3 each get a random kind from 0 to 2 and
     * consecutive seeds counting up from one random base.
     */
    public void initRandomSeeds() {
        GameConfig.randomKinds = new int[4];
        GameConfig.randomSeeds = new int[4];
        int seed = Math.abs(GameConfig.random());
        for (int i = 1; i < GameConfig.randomKinds.length; i++) {
            GameConfig.randomKinds[i] = Math.abs(GameConfig.random()) % 3;
            GameConfig.randomSeeds[i] = seed++;
        }
    }

    /**
     * Builds the text shown after a cup's last race, from the win or loss text plus extra lines,
     * wrapped to textWidth.
     */
    public static String[] buildCupResult() {
        String text = "";

        if (GameScreen.cupWon) {
            text = text + TextTable.get(105) + "\n";
            // The next-level lock is read before unlockLevel runs below, so text 83 appears
            // exactly when this win newly unlocks it. The index is clamped so the last level
            // checks itself.
            if (MenuScreen.unlocked[Math.min(MenuScreen.unlocked.length - 1, MenuScreen.currentLevel + 1)][0] == 0) {
                text = text + TextTable.get(83);
            }
            if(MenuScreen.currentLevel == MenuScreen.unlocked.length-1)text = text + "\n"+TextTable.get(127); 
            // Opening this result screen is what unlocks the next level, and saveNeeded then
            // asks for the change to be saved.
            unlockLevel(MenuScreen.currentLevel, MenuScreen.currentStep);

            GameConfig.saveNeeded = true;
        } else {
            text = text + TextTable.get(106) + "\n";
        }

        return GameConfig.wrap(text, textWidth, font);
    }

    /**
     * Switches to menuId. With restoreItems the old selection comes back and history is left
     * alone, which keeps back chains intact. Otherwise dynamic lists are rebuilt, the outgoing
     * selection and the return target are saved, and the new menu starts at row 0.
     */
    public void openMenu(int menuId, boolean restoreItems) {

        if (restoreItems) {
            selectedIndex = savedSelections[menuId];
        } else {

            switch (menuId) {
                case 26:
                case 28:
                    menuItems[menuId] = buildEntryList(menuId);
                    break;
                case 14:
                case 15:
                    menuItems[menuId] = buildScoreList(menuId);
                    break;
                case 4:
                    // Counts every unlocked step of every level; menu 4's entries below this count
                    // can be loaded.
                    unlockedCount = 0;
                    for (int l = 0; l < MenuScreen.unlocked.length; l++) {
                        for (int s = 0; s < MenuScreen.unlocked[l].length; s++) {
                            if (MenuScreen.unlocked[l][s] != 0) {
                                unlockedCount++;
                            }
                        }
                    }
                    if (GameConfig.cheatUnlocked) {
                        unlockedCount = GameConfig.slotLabels.length;
                    }
                    menuItems[4] = new String[GameConfig.slotLabels.length];
                    for (int m = 0; m < menuItems[4].length; m++) {
                        menuItems[4][m] = GameConfig.slotLabels[m];
                    }
                    break;

            }
            // Must run before currentMenu changes, so the selection is saved under the menu being
            // left.
            savedSelections[currentMenu] = selectedIndex;
            menuHistory[menuId] = currentMenu;
            selectedIndex = 0;
        }
        currentMenu = menuId;

        // Only the first menu shown fades its text in through state 6, starting from the base
        // colour; every later menu enters state 5 directly.
        if (!firstMenuShown) {
            firstMenuShown = true;
            state = 6;
            highlightColor = 1250353;
            accentColor = 15543040;
            textColor = 1250353;
        } else {
            state = 5;
            highlightColor = 15543040;
            accentColor = 15543040;
            textColor = 16777215;
        }

        MenuScreen.currentItems = menuItems[menuId];
        MenuScreen.listType = menuTypes[menuId];
    }

    /**
     * Plays a sound, sets track 0 and drops the brand image.
     */
    public void releaseBrandImage() {
        GfxUtil.playSound(8, 0, 0);
        SpriteImage.setTrack(0, true);
        brandImage = null;
    }

    /**
     * Draws the splash in splash mode; otherwise it draws by phase and state, clearing the whole
     * screen first.
     */
    public void paint(Graphics graphics) {
        if (splashMode) {
            paintSplash(graphics);
            return;
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        GfxUtil.setColor(graphics, 1250353);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        switch (phase) {
            case 1: {
                GfxUtil.setColor(graphics, 1250353);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

                // Subtraction binds tighter than the shift, so this centres the image, for example
                // (240 - 100) >> 1 = 70.
                brandImage.draw(graphics, GameConfig.screenWidth - brandImage.width >> 1, GameConfig.screenHeight - brandImage.height >> 1);

                break;
            }
            case 2:
            case 3:
                 if (splashImage != null) {
                    splashImage.draw(graphics, GameConfig.screenWidth - splashImage.width >> 1, GameConfig.screenHeight - splashImage.height >> 1);
                }

                GfxUtil.setColor(graphics, 1250353);
                // The panels are painted over the splash, leaving it visible only between the two
                // edges, which are outlined in fadeColor.
                graphics.fillRect(0, 0, GameConfig.screenWidth, topPanelBottom);
                graphics.fillRect(0, bottomPanelTop, GameConfig.screenWidth, GameConfig.screenHeight - bottomPanelTop);

                GfxUtil.setColor(graphics, fadeColor);
                graphics.drawLine(0, topPanelBottom, GameConfig.screenWidth, topPanelBottom);
                graphics.drawLine(0, bottomPanelTop, GameConfig.screenWidth, bottomPanelTop);


                if (phase == 3) {
                    int rowY;
                    int loopEnd;
                    GfxUtil.setColor(graphics, 1250353);

                    // In phase 3 the left menu panel, panelWidth wide, covers the strip, and the
                    // scroll arrows sit just right of its edge.
                    graphics.fillRect(0, topPanelBottom + 1, panelWidth, bottomPanelTop - topPanelBottom - 1);

                    GfxUtil.setColor(graphics, 16777215);
                    graphics.drawLine(panelWidth, topPanelBottom, panelWidth, bottomPanelTop);


                    upArrowX = panelWidth + 2;
                    upArrowY = topPanelBottom + 2;
                    downArrowX = upArrowX;
                    downArrowY = bottomPanelTop - downArrow.height - 2 + 1;

                    switch (state) {
                        case 5:
                            // Bottom-right back hint: hidden for flag 3, and for flag 2 unless it
                            // is showing its pressed frame.
                            if ((menuFlags[currentMenu] != 2 || tooltipHighlight != 0) && menuFlags[currentMenu] != 3) {
                                 tooltipHighlights[tooltipHighlight].draw(graphics, GameConfig.screenWidth - tooltipHighlights[0].width - 2, GameConfig.screenHeight - tooltipHighlights[0].height - 2);
                            }

                            // Bottom-left select hint: hidden for flag 3, and for flag 1 unless it
                            // is showing its pressed frame.
                            if ((menuFlags[currentMenu] != 1 || tooltipIndex != 0) && menuFlags[currentMenu] != 3) {

                                tooltipImages[tooltipIndex].draw(graphics, 2, GameConfig.screenHeight - tooltipImages[0].height - 2);

                            }
                        // State 5 has no break, so after the hints it falls into the row drawing
                        // that state 6 also uses.
                        case 6:

                        rowY = firstLineY;
                        graphics.setFont(font);

                        // Keeps the selection centred in the window while clamping the start to 0
                        // and length - visibleRows. Example: 20 rows, 15 visible, half 7,
                        // selection 10 gives min(3, 5) = 3, so rows 3 to 17 are drawn. Lists
                        // shorter than the window start at 0.
                        int loopStart = Math.max(0, Math.min(selectedIndex - halfVisibleRows, currentItems.length - visibleRows));

                        loopEnd = 0;

                        for (int rowIndex = loopStart; rowIndex < loopStart + visibleRows && rowIndex < currentItems.length; rowIndex++) {
                            loopEnd = rowIndex;
                            // '~' marks a heading row, the not-sign marks the current entry
                            boolean isHighlighted = listType == 1 && currentItems[rowIndex] != null && currentItems[rowIndex].length() > 1 && currentItems[rowIndex].charAt(0) == '~';
                            boolean isCursor = listType == 1 && currentItems[rowIndex] != null && currentItems[rowIndex].length() > 1 && currentItems[rowIndex].charAt(0) == '\u00ac';
                            // Menu 5 indexes unlocked by row, so that menu must never have more
                            // rows than unlocked has levels. In menu 4, every row from unlockedCount
                            // onward is shown as locked.
                            boolean isLocked = (currentMenu == 5 && unlocked[rowIndex][0] == 0) || (currentMenu == 4 && rowIndex > unlockedCount - 1);

                            // A row gets a filled bar when it is the selection of an item list in
                            // state 5, or when it is a marked text row; every other row is drawn
                            // in textColor.
                            if ((rowIndex != selectedIndex || state != 5 || (listType != 0 && listType != 2)) && !isHighlighted && !isCursor) {
                                GfxUtil.setColor(graphics, textColor);
                            } else {
                                if (currentMenu == 9) {
                                    GfxUtil.setColor(graphics, itemColors[selectedIndex]);
                                } else if (isCursor) {
                                    GfxUtil.setColor(graphics, 11245);
                                } else {
                                    GfxUtil.setColor(graphics, highlightColor);
                                }
                                if (isLocked) {
                                    GfxUtil.setColor(graphics, 5592405);
                                }
                                // The bar spans from x 5 to the panel edge; locked rows get a grey
                                // bar.
                                graphics.fillRect(5, rowY - 2, panelWidth - 5, lineHeight - 1);
                                if (isCursor) {
                                    GfxUtil.setColor(graphics, 16777215);
                                } else {
                                    GfxUtil.setColor(graphics, 16777044);
                                }
                                // Menu 9 paints its bar and text from the per-index colour tables,
                                // and outlines index 3.
                                if (currentMenu == 9) {
                                    if (selectedIndex == 3) {
                                        GfxUtil.setColor(graphics, 16777215);
                                        graphics.drawRect(5, rowY - 2, panelWidth - 5, lineHeight - 1);
                                    }
                                    GfxUtil.setColor(graphics, MenuScreen.selectedTextColors[selectedIndex]);
                                }
                            }

                            if (isLocked) {
                                GfxUtil.setColor(graphics, 8947848);
                            }

                            // Item lists are drawn in upper case; marked text rows drop their
                            // first marker character. Anchor 20 is top-left.
                            if (listType == 0 || listType == 2) {
                                graphics.drawString(MenuScreen.currentItems[rowIndex].toUpperCase(), textMarginX, rowY - 2, 20);
                            } else if (isHighlighted || isCursor) {
                                graphics.drawString(MenuScreen.currentItems[rowIndex].substring(1, MenuScreen.currentItems[rowIndex].length()), textMarginX, rowY - 2, 20);
                            } else {
                                graphics.drawString(MenuScreen.currentItems[rowIndex], textMarginX, rowY - 2, 20);
                            }

                            rowY += lineHeight;
                        }

                        if (state == 5) {

                            // Item lists show the up arrow whenever the selection is not the first
                            // row, and text shows it when scrolled; the down arrow shows for text
                            // when the last row is off screen and for lists when the selection is
                            // not last.
                            if ((listType == 2 || listType == 0 || loopStart != 0) && selectedIndex != 0) {
                                moreAbove = true;
                            }
                            if ((listType == 1 && loopEnd != currentItems.length - 1) || (listType != 1 && selectedIndex < currentItems.length - 1)) {
                                moreBelow = true;
                            }

                            if (moreAbove) {
                                upArrow.draw(graphics, upArrowX, upArrowY);
                            }

                            if (moreBelow ) {
                                downArrow.draw(graphics, downArrowX, downArrowY);

                            }
                        }
                    }
                }


                // The logo is drawn after the panels so it stays on top, centred on logoX.
                if (logoImage != null) {
                    int logoLeft = logoX - (logoImage.width >> 1);
                    logoImage.draw(graphics, logoLeft, logoY);
                }

                if (state == 3) {
                    if (blinkOn) {
                        GfxUtil.setColor(graphics, 16777215);
                        graphics.setFont(font);

                        int lineX = GameConfig.screenWidth >> 1;
                        // The shift applies to the whole sum, centring the prompt in the bottom
                        // panel: with height 320, edge 298 and font 15 the value is 320 - 18 =
                        // 302. Anchor 17 is top with horizontal centre.
                        int lineY = GameConfig.screenHeight - (GameConfig.screenHeight - bottomPanelTop + font.getHeight() >> 1);

                        String startLabel = TextTable.get(54);
                        graphics.drawString(startLabel, lineX, lineY, 17);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Advances one frame of the state machine when the host is shown, then asks for a repaint. In
     * splash mode only updateSplash runs.
     */
    public void tick() {
        if (!GameConfig.host.isShown()) {
            return;
        }
        moreBelow = false;
        moreAbove = false;

        GameConfig.dirty = false;
        if (splashMode) {
            updateSplash();
            return;
        }
        this.frameCount++;

        switch (phase) {
            case 1:
                // Every 30 frames the next brandN.png is loaded. A failed load ends the slideshow
                // and starts the intro.
                if (this.frameCount == 30) {
                    brandImage = null;
                    try {
                        brandIndex++;
                        brandImage = new SpriteImage("brand" + brandIndex + ".png");
                        this.frameCount = 0;
                    } catch (Exception e) {
                        phase = 2;
                        state = 1;
                    }
                }
                     break;

            case 2:
                if (state == 1) {
                    // The panels open by 3 and 5 pixels per tick. The clamps below snap any
                    // overshoot to the limits, so the equality test can pass.
                    if (topPanelBottom > headerHeight) {
                        topPanelBottom -= 3;
                    }
                    if (bottomPanelTop < bottomLimit) {
                        bottomPanelTop += 5;
                    }
                    fadeColor = GameConfig.approach(16777215, fadeColor, 15);
                    if (bottomPanelTop == bottomLimit && topPanelBottom == headerHeight) {
                        // Once both panels arrive the edge colour is forced to its final value and
                        // the logo starts moving.
                        fadeColor = 16777215;
                        state = 2;
                    }
                }
                if (state == 3) {
                    // The menu music starts once, and only when no game is active.
                    if (!loaded && GameScreen.activeGame == null) {
                        loaded = true;
                        SpriteImage.playTrack(0, true);
                    }
                    // The prompt toggles every 4 frames, and any key enters the menu phase.
                    if (this.frameCount % 4 == 0) {
                        blinkOn = !blinkOn;
                    }
                    if (GameConfig.keyState !=0) {
                         GameConfig.keyState = 0;
                        phase = 3;
                        state = 4;
                    }
                }
                if (logoY < logoTargetY && state == 2) {

                    // Speed starts at 12 and drops by 1 every third frame, but not below 1. Each
                    // step is clamped to logoTargetY, and reaching it moves on to the prompt
                    // state.
                    if (this.frameCount % 3 == 0) {
                        scrollSpeed--;
                        scrollSpeed = Math.max(1, scrollSpeed);
                    }
                    logoY += scrollSpeed;
                    logoY = Math.min(logoY, logoTargetY);
                    if (logoY == logoTargetY) {
                        state = 3;

                    }

                }
                topPanelBottom = Math.max(topPanelBottom, headerHeight);
                bottomPanelTop = Math.min(bottomPanelTop, bottomLimit);

                break;
            case 3:
                switch (state) {
                    case 4:
                        // The panel widens by 6 per tick up to the target, for example 30 ticks
                        // for 180 pixels, then menu 0 opens.
                        if (panelWidth != panelWidthTarget) {
                            panelWidth += 6;
                            panelWidth = Math.min(panelWidthTarget, panelWidth);
                            if (panelWidth == panelWidthTarget) {
                                openMenu(0, false);
                            }
                        }
                        break;
                    case 5:

                         // When the cooldown runs out both hints drop back to frame 0.
                         if (cooldown == 0) {
                                tooltipIndex = 0;
                                tooltipHighlight = 0;
                            } else {
                                cooldown--;
                            }
                        // holding this key for 30 frames unlocks everything
                        if (GameConfig.isKeyDown(16)) {
                            GameConfig.keyState = 0;
                           if  ((++holdFrames) == 30){
                               GameConfig.cheatUnlocked = true;
                           }

                        }else if (GameConfig.keyState  != 0) {
                            holdFrames = 0;
                        }

                          MenuScreen.highlightColor = GameConfig.approach(accentColor, MenuScreen.highlightColor, 20);
                         if (GameConfig.isKeyDown(4)  ) {
                            // Each handled key clears keyState so one press acts only once. Key 4
                            // moves the selection down the list and key 2 moves it up.
                            GameConfig.keyState = 0;
                             MenuScreen.selectedIndex += 1 ;
                        }
                        if (GameConfig.isKeyDown( 2)) {
                            GameConfig.keyState = 0;
                            MenuScreen.selectedIndex -= 1;
                        }
                        // Select is passed to handleAction only when the menu's flag allows it,
                        // and it shows the pressed select hint for 2 ticks.
                        if ((GameConfig.isKeyDown(32) || GameConfig.isKeyDown(64)) && (menuFlags[currentMenu] != 1) && (menuFlags[currentMenu] != 3)) {
                            cooldown = 2;
                            tooltipIndex = 1;
                            GameConfig.keyState = 0;
                            handleAction(currentMenu, selectedIndex);
                        }
                         if (GameConfig.isKeyDown(128) && (menuFlags[currentMenu] != 2) && (menuFlags[currentMenu] != 3)) {
                                triggerBack();
                            }


                     switch (listType) {
                            case 0:// fall through
                            case 2:

                                // Moves are one row at a time, so the selection can only overshoot
                                // to length, and it is clamped back to the last row or to 0.
                                if (MenuScreen.selectedIndex < 0) {
                                    MenuScreen.selectedIndex = 0;
                                } else {
                                    if (MenuScreen.selectedIndex == MenuScreen.currentItems.length ) {
                                        MenuScreen.selectedIndex = MenuScreen.currentItems.length - 1;
                                    }
                                }
                                break;
                            case 1:
                                // For text, selectedIndex is kept as the window centre, between
                                // half and length - visibleRows + half, so loopStart in paint runs
                                // from 0 to length - visibleRows. Example: 20 rows, 15 visible and
                                // half 7 give a range of 7 to 12.
                                if (MenuScreen.selectedIndex < visibleRows / 2 ) {
                                    MenuScreen.selectedIndex = Math.max(0,visibleRows / 2);
                                }
                                if (MenuScreen.selectedIndex >= MenuScreen.currentItems.length - visibleRows + halfVisibleRows ) {
                                    MenuScreen.selectedIndex = Math.max(0,MenuScreen.currentItems.length - visibleRows +  halfVisibleRows);
                                }
                                break;
                            default:
                                break;
                        }


                        break;
                    case 6:
                        // The first menu's text moves toward its final colour by 20 per tick, then
                        // input is enabled.
                        textColor = GameConfig.approach(16777215, textColor, 20);
                        if (textColor == 16777215) {
                            state = 5;
                        }
                        break;

                }
                break;
        }

        if (canvas.isShown()) {
            canvas.repaint();
        }
    }

    /**
     * Shows the pressed back hint for 4 ticks and sends the back action for the current menu.
     */
    public void triggerBack() {
        GameConfig.keyState = 0;
        cooldown = 4;
        tooltipHighlight = 1;
        handleAction(currentMenu, -10000);
    }

    /**
     * The fields below serve only the splash instance. mode 12 leads to a new menu, and any other
     * mode leads to a GameScreen.
     */
    public int mode;
    public static boolean exitRequested;
    public boolean landscape;
    public int fadeSteps;
    public int fadeCounter;
    public boolean splashMode;
    public BaseScreen nextScreen;
    public boolean readyToLoad;
    public boolean transitionDone;
    public boolean nextLoaded;

    /**
     * Builds a splash screen, not a menu: it picks an orientation at random and sizes the step
     * count from it, for example 320 / 10 + 1 = 33. Pending keys are cleared so they do not carry
     * into the next screen.
     */
    public MenuScreen(int mode) {
        this.landscape = Math.abs(GameConfig.random() % 2) == 0;

        if (this.landscape) {
            this.fadeSteps = GameConfig.screenHeight / 10 + 1;
        } else {
            this.fadeSteps = GameConfig.screenWidth / 10 + 1;
        }
        this.fadeCounter = this.fadeSteps;
        this.splashMode = true;
        splashActive = true;
        GameConfig.keyState = 0;
        this.mode = mode;
    }

    /**
     * Takes two calls. The first finds no next screen, waits 1.5 seconds on the calling thread,
     * builds the next screen and ticks it once. The second sees the screen, sets nextLoaded and
     * hands it to the canvas unless an exit was requested.
     */
    public void updateSplash() {

        SpriteImage.setTrack(0, true);

        if (this.nextScreen == null && this.fadeCounter == 0) {
            this.transitionDone = true;
        }
        if (this.nextScreen != null && this.fadeCounter == this.fadeSteps) {
            this.transitionDone = true;
        }
        if (this.nextScreen == null) {
            this.readyToLoad = true;
        } else {
            this.nextLoaded = true;
        }

        if (!this.nextLoaded) {
            canvas.repaint();
        }

        if (this.readyToLoad && this.nextScreen == null) {
            this.transitionDone = false;
            try {
                Thread.sleep(1500L);
            } catch (Exception ignored) {
            }
            try {
                switch (this.mode) {
                    default:
                        // Every game load counts a play, and premium runs are prepared first.
                        GameConfig.playCount++;
                        if (GameConfig.premium) {
                            GameConfig.prepareGame();
                        }
                        this.nextScreen = new GameScreen();
                        break;
                    case 12:
                        this.nextScreen = new MenuScreen(false);
                }

                GameConfig.keyState = 0;
                // The new screen is ticked once before it is handed over.
                this.nextScreen.tick();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.nextLoaded && this.nextScreen != null) {

            // With an exit pending, the exit flag is set and the next screen is not handed over.
            if (exitRequested) {
                exitRequested = false;
                GameConfig.exitFlag = true;
                canvas.repaint();
                return;
            }
            canvas.pendingScreen = this.nextScreen;
            this.nextScreen = null;
            // The splash stops counting as active once the next screen is queued.
            splashActive = false;

            if (this.mode!=12) {

                if (logoImage == null) {
                    updateLayout(false);
                }

                // Games play one of tracks 1 to 6 chosen by slot, for example slot 8 gives track
                // 3.
                SpriteImage.playTrack(1 + GameConfig.currentSlot % 6, true);
            } else {

                if (logoImage == null) {
                    updateLayout(true);
                }
            }
        }
    }

    /**
     * Draws the loading picture or the splash, then the loading text with a one-pixel black
     * outline under white.
     */
    public void paintSplash(Graphics graphics) {

        if (loadingFrames.length > 0) {
            // The loading frame is chosen by slot, modulo the number of frames.
            loadingFrames[GameConfig.currentSlot % loadingFrames.length].draw(graphics, GameConfig.screenCenterX - (loadingFrames[0].width / 2), GameConfig.screenCenterY - (loadingFrames[0].height / 2));
        } else {
            // The splash appears only after 3 frames; before that the screen is filled plainly.
            if (splashImage != null && this.frameCount > 3) {
                splashImage.draw(graphics, GameConfig.screenCenterX - (splashImage.width / 2), GameConfig.screenCenterY - (splashImage.height / 2));
            } else {
                GfxUtil.setColor(graphics, 1250353);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
        }

        graphics.setFont(font);
        if (this.mode == 12 || this.mode == 13 || GameScreen.gameMode != 1) {
            GfxUtil.setColor(graphics, 0);
            // Six offset black copies form the outline before the white copy is drawn on top.
            graphics.drawString(TextTable.get(21), (GameConfig.screenWidth >> 1) + 1, (GameConfig.screenHeight >> 1) + 1 - (font.getHeight() >> 1), 17);
            graphics.drawString(TextTable.get(21), (GameConfig.screenWidth >> 1) + 1, (GameConfig.screenHeight >> 1) - 1 - (font.getHeight() >> 1), 17);

            graphics.drawString(TextTable.get(21), (GameConfig.screenWidth >> 1) - 1, (GameConfig.screenHeight >> 1) + 1 - (font.getHeight() >> 1), 17);
            graphics.drawString(TextTable.get(21), (GameConfig.screenWidth >> 1) - 1, (GameConfig.screenHeight >> 1) - 1 - (font.getHeight() >> 1), 17);

            graphics.drawString(TextTable.get(21), GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) - 1 - (font.getHeight() >> 1), 17);

            graphics.drawString(TextTable.get(21), GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + 1 - (font.getHeight() >> 1), 17);


            GfxUtil.setColor(graphics, 16777215);
            graphics.drawString(TextTable.get(21), GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) - (font.getHeight() >> 1), 17);
        } else {

            // During a cup the text adds the level name, the race number out of 3 and the slot
            // label on separate lines.
            String text = TextTable.get(21) + "\n"; 
            text = text + TextTable.get(65 + currentLevel) + "\n";
            text = text + TextTable.get(107) + " " + (currentStep + 1) + "/" + 3 + "\n";
            text = text + GameConfig.slotLabels[GameConfig.currentSlot].toUpperCase();

            String[] lines = GameConfig.wrap(text, GameConfig.screenWidth, font);

            int startY = GameConfig.screenHeight >> 1;
            // This local shadows the static lineHeight and adds two pixels of spacing.
            int lineHeight = font.getHeight() + 2;

            // Centres the block around mid-screen; for example, 4 lines of 17 pixels start 34
            // pixels above the middle.
            int drawY = startY - (lines.length >> 1) * lineHeight;


            for (int i = 0; i < lines.length; ++i) {

                GfxUtil.setColor(graphics, 0);
                graphics.drawString(lines[i], (GameConfig.screenWidth >> 1) + 1, drawY + 1, 17);
                graphics.drawString(lines[i], (GameConfig.screenWidth >> 1) + 1, drawY - 1, 17);

                graphics.drawString(lines[i], (GameConfig.screenWidth >> 1) - 1, drawY + 1, 17);
                graphics.drawString(lines[i], (GameConfig.screenWidth >> 1) - 1, drawY - 1, 17);

                graphics.drawString(lines[i], GameConfig.screenWidth >> 1, drawY + 1, 17);
                graphics.drawString(lines[i], GameConfig.screenWidth >> 1, drawY - 1, 17);

                GfxUtil.setColor(graphics, 16777215);
                graphics.drawString(lines[i], GameConfig.screenWidth >> 1, drawY, 17);


                drawY += lineHeight;
            }
        }
    }

    static {
        // Eight bar colours and eight text colours, matched by index for menu 9.
        itemColors = new int[]{255, 65280, 16711680, 0, 16776960, 65535, 16711935, 16777215};
        selectedTextColors = new int[]{16777215, 0, 16777215, 16777215, 0, 0, 0, 0};
        raceTimes = new int[4];
        // These points are listed from largest to smallest.
        placePoints = new int[]{10, 5, 3, 2};
    }
}
