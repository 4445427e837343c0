import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {
    public static GameScreen activeGame;
    // 1 in a cup, 2 in a single race.
    public static int gameMode;
    // Set after a cup's third race when the player has the most points.
    public static boolean cupWon;
    // The track is LENGTH units long and a car at TOP_SPEED covers 100 a frame, so a clean run
    // takes about half a minute. The road shows 1 pixel for every 20 units.
    public static final int LENGTH = 60000;
    public static final int TOP_SPEED = 100;
    // 2 asks tick to restart the race.
    public int resultCode;
    public Session session;
    // Obstacle i stands at obstacles[i] in lane obstacleLanes[i].
    public int[] obstacles;
    public int[] obstacleLanes;
    public int position;
    public int speed;
    public int lane;
    // The units a frame that opponent k drives. Index 0, the player, is not used.
    public int[] paces = new int[4];

    public GameScreen() {
        activeGame = this;
        // The seed is the slot, so a track always gets the same obstacles.
        Random random = new Random(GameConfig.currentSlot);
        obstacles = new int[28];
        obstacleLanes = new int[obstacles.length];
        for (int i = 0; i < obstacles.length; i++) {
            // Obstacle i stands at 4000 + 2000·i plus 0..499 units. The last one, i = 27, lands at
            // 58000..58499, before LENGTH. Neighbours are at least 1501 apart, more than one
            // frame's move.
            obstacles[i] = 4000 + i * 2000 + random.nextInt(500);
            obstacleLanes[i] = random.nextInt(3);
        }
        if (gameMode == 2) {
            // Named the way a cup names them, by the cup the track belongs to.
            MenuScreen.racerNames = new String[4];
            MenuScreen.racerNames[0] = GameConfig.playerName;
        }
        for (int k = 1; k < paces.length; k++) {
            // For example, kind 2 with seed 7 gives 75 + 12 + 3 = 90 units a frame.
            paces[k] = 75 + 6 * GameConfig.randomKinds[k] + GameConfig.randomSeeds[k] % 4;
            if (gameMode == 2) {
                // Texts from 86 on are names. The opponents on slot s take the three starting at
                // the cup's first slot, s / 3 * 3, wrapping after 17. For slot 7 that is texts 92,
                // 93 and 94.
                MenuScreen.racerNames[k] = TextTable.get(86 + (GameConfig.currentSlot / 3 * 3 + (k - 1)) % 17);
            }
        }
        reset(true);
    }

    /**
     * Clears the keys. restart also puts the race back to its start.
     */
    public void reset(boolean restart) {
        // Keys held when the screen changed do not act on the first frame.
        GameConfig.keyState = 0;
        if (restart) {
            resultCode = 0;
            position = 0;
            speed = 0;
            lane = 1;
            session = new Session();
            // The cheat state is taken once, at the start, so unlocking during a race does not
            // change that race.
            session.cheated = GameConfig.cheatUnlocked;
        }
    }

    public void tick() {
        // A restart asked for elsewhere happens here, at the start of a frame.
        if (resultCode == 2) {
            reset(true);
        }
        // A finished race is shown again only to leave it for the title.
        if (position >= LENGTH) {
            activeGame = null;
            canvas.pendingScreen = new MenuScreen(12);
            return;
        }
        // Star or either soft key pauses.
        if (GameConfig.isKeyDown(1 | 64 | 128)) {
            GameConfig.keyState = 0;
            int pauseMenu = gameMode == 1 ? 19 : 11;
            // A second pause from the same menu keeps the menu that back returns to.
            MenuScreen.instance.openMenu(pauseMenu, MenuScreen.currentMenu == pauseMenu);
            MenuScreen.instance.show();
            return;
        }
        if (GameConfig.isKeyDown(2 | 32)) {
            // Up or fire adds 4, so full speed takes 25 frames from rest. Down brakes by 8, and no
            // key coasts down by 1.
            speed = Math.min(TOP_SPEED, speed + 4);
        } else if (GameConfig.isKeyDown(4)) {
            speed = Math.max(0, speed - 8);
        } else {
            speed = Math.max(0, speed - 1);
        }
        if (GameConfig.isKeyDown(8) && lane > 0) {
            lane--;
        }
        if (GameConfig.isKeyDown(16) && lane < 2) {
            lane++;
        }
        // A lane change takes one press.
        GameConfig.keyState &= ~(8 | 16);
        int next = position + speed;
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacleLanes[i] == lane && obstacles[i] > position && obstacles[i] <= next) {
                // The car stops one unit short of the obstacle, so the obstacle still blocks the
                // lane on the next frame.
                next = obstacles[i] - 1;
                speed = 0;
                GfxUtil.playSound(8, 0, 0);
            }
        }
        position = next;
        // Paused frames return before this line, so they do not count.
        session.frames++;
        if (position >= LENGTH) {
            finish();
        }
        canvas.repaint();
    }

    /**
     * Places by time. The opponents' times are the frames they need for the track at their pace.
     * In a cup each place scores its placePoints, and after the third race the player with the
     * most points wins it.
     */
    public void finish() {
        MenuScreen.raceTimes[0] = session.frames;
        for (int k = 1; k < paces.length; k++) {
            // The division is rounded up. At pace 90 that is (60000 + 89) / 90 = 667 frames.
            MenuScreen.raceTimes[k] = (LENGTH + paces[k] - 1) / paces[k];
        }
        // Ties keep index order, so the player, index 0, places ahead in a tie.
        int[] order = rank(MenuScreen.raceTimes, 1);
        String result = "";
        for (int place = 0; place < order.length; place++) {
            result = result + (place + 1) + ". " + MenuScreen.racerNames[order[place]] + " " + GameConfig.format(MenuScreen.raceTimes[order[place]]) + "\n";
            if (gameMode == 1) {
                // place indexes placePoints, so placePoints needs an entry for each of the 4
                // places.
                MenuScreen.cupPoints[order[place]] += MenuScreen.placePoints[place];
            }
        }
        MenuScreen.menuItems[12] = GameConfig.wrap(result, MenuScreen.textWidth, MenuScreen.font);
        if (gameMode == 1) {
            MenuScreen.cupTime += session.frames;
            order = rank(MenuScreen.cupPoints, -1);
            result = "";
            for (int place = 0; place < order.length; place++) {
                result = result + MenuScreen.racerNames[order[place]] + ": " + MenuScreen.cupPoints[order[place]] + "\n";
            }
            MenuScreen.menuItems[17] = GameConfig.wrap(result, MenuScreen.textWidth, MenuScreen.font);
            // currentStep counts races from 0, so 2 is the third race.
            if (MenuScreen.currentStep == 2) {
                // The player also wins on a tie for the most points, because ties rank index 0
                // first.
                cupWon = order[0] == 0;
            }
        }
        MenuScreen.instance.openMenu(12, false);
        MenuScreen.instance.show();
    }

    /**
     * The indices of values, smallest first for sign 1 and largest first for -1. Equal values keep
     * their order, so the player comes first in a tie.
     */
    public static int[] rank(int[] values, int sign) {
        int[] order = new int[values.length];
        for (int i = 0; i < order.length; i++) {
            int j = i;
            // This is an insertion sort. The strict > stops at an equal value, which keeps ties in
            // index order. sign -1 reverses the comparison.
            while (j > 0 && sign * values[order[j - 1]] > sign * values[i]) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = i;
        }
        return order;
    }

    public void paint(Graphics graphics) {
        int laneWidth = GameConfig.screenWidth / 4;
        int roadX = (GameConfig.screenWidth - 3 * laneWidth) / 2;
        // The front of the player's car; everything else is drawn by its distance ahead of it.
        int baseY = GameConfig.screenHeight - 40;
        GfxUtil.setColor(graphics, 2976557);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GfxUtil.setColor(graphics, 5263440);
        graphics.fillRect(roadX, 0, 3 * laneWidth, GameConfig.screenHeight);
        GfxUtil.setColor(graphics, 16777215);
        // The dashes are 20 px long, one every 40 px, and they move down as the car advances. At
        // position 1000 the offset is 1000 / 20 % 40 = 10, so the first dash starts at -30.
        for (int y = position / 20 % 40 - 40; y < GameConfig.screenHeight; y += 40) {
            graphics.fillRect(roadX + laneWidth - 1, y, 2, 20);
            graphics.fillRect(roadX + 2 * laneWidth - 1, y, 2, 20);
        }
        // The finish line stands (LENGTH - position) / 20 px above the car. It stays off screen
        // until the car is within baseY·20 units of it.
        graphics.fillRect(roadX, baseY - (LENGTH - position) / 20, 3 * laneWidth, 4);
        GfxUtil.setColor(graphics, 13382451);
        for (int i = 0; i < obstacles.length; i++) {
            graphics.fillRect(roadX + obstacleLanes[i] * laneWidth + 4, baseY - (obstacles[i] - position) / 20 - 8, laneWidth - 8, 8);
        }
        int place = 1;
        for (int k = 1; k < paces.length; k++) {
            // The distance is capped at LENGTH, so a finished opponent stays on the line.
            int distance = Math.min(LENGTH, paces[k] * session.frames);
            // Only opponents strictly ahead lower the player's place. An equal distance shows the
            // player ahead.
            if (distance > position) {
                place++;
            }
            GfxUtil.setColor(graphics, MenuScreen.itemColors[k + 3]);
            // Opponent k always drives in lane k - 1, and obstacles do not stop it.
            graphics.fillRect(roadX + (k - 1) * laneWidth + 6, baseY - (distance - position) / 20, laneWidth - 12, 16);
        }
        GfxUtil.setColor(graphics, 255);
        graphics.fillRect(roadX + lane * laneWidth + 6, baseY, laneWidth - 12, 16);
        GfxUtil.setColor(graphics, 16777215);
        graphics.setFont(MenuScreen.font);
        // Anchor 20 is TOP | LEFT and 24 below is TOP | RIGHT.
        graphics.drawString(GameConfig.format(session.frames), 2, 2, 20);
        graphics.drawString(place + "/4", GameConfig.screenWidth - 2, 2, 24);
    }
}
