/*
 * Sets the difficulty for the current level and spawns boats and enemy submarines around the
 * player. start() must run first: it creates the player and fresh boat and enemy lists, and it
 * sets level to 1. Each update loads the table row for level into the fields. Unless
 * SubmarineGame.stopped holds, it adds a boat and an enemy whenever there is room and enough time
 * has passed since the last one. level is static so Torpedo can raise it on hits.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Level extends GameObject {
    public int score;
    public int shots;
    /**
     * Levels 1 to 9 have their own settings; level 10, the highest Torpedo raises it to, uses the
     * default branch.
     */
    public static int level;
    /**
     * Stays -1 until the first spawn; afterwards it holds the SubmarineGame.lastTime of the last
     * boat, and the next boat must wait boatInterval past it.
     */
    public long lastBoatTime = -1L;
    public long lastEnemyTime = -1L;
    /**
     * Each base and range pair below is rolled as base plus 0 to range inclusive.
     */
    public int maxEnemies;
    public int baseMaxSpeed;
    public int maxSpeedRange;
    public int baseStopThreshold;
    public int stopThresholdRange;
    public int baseDelay;
    public int delayRange;
    public long enemyInterval = 2000L;
    public int fuelCycleLength = 10;
    public int livesCycleLength = 10;
    /**
     * Starting below zero puts off the first special enemy.
     */
    public int fuelCounter = -3;
    public int livesCounter = -15;
    public int baseBoatSpeed;
    public int boatSpeedRange;
    public int maxBoats;
    public int baseMaxDrops;
    public int maxDropsRange;
    public long boatInterval = 5000L;
    public Boat newBoat;
    public EnemySubmarine newEnemy;

    public void draw(Graphics graphics) {
    }

    public void update() {
        // The row is applied again on every update, so a level change takes effect on the next
        // call. Only level 1 sets enemyInterval and boatInterval; once it has run, later levels
        // keep its 2000 and 3000.
        switch (level) {
            case 1:
                maxEnemies = 3;
                baseMaxSpeed = 800;
                maxSpeedRange = 400;
                baseStopThreshold = 20;
                stopThresholdRange = 20;
                baseDelay = 10000;
                delayRange = 1000;
                enemyInterval = 2000L;
                livesCycleLength = 40;
                fuelCycleLength = 30;
                maxBoats = 1;
                baseBoatSpeed = 700;
                boatSpeedRange = 300;
                baseMaxDrops = 1;
                maxDropsRange = 0;
                boatInterval = 3000L;
                break;
            case 2:
                maxEnemies = 3;
                baseMaxSpeed = 850;
                maxSpeedRange = 450;
                baseStopThreshold = 30;
                stopThresholdRange = 20;
                baseDelay = 8000;
                delayRange = 1000;
                livesCycleLength = 40;
                fuelCycleLength = 30;
                maxBoats = 1;
                baseBoatSpeed = 800;
                boatSpeedRange = 300;
                baseMaxDrops = 1;
                maxDropsRange = 0;
                break;
            case 3:
                maxEnemies = 3;
                baseMaxSpeed = 900;
                maxSpeedRange = 500;
                baseStopThreshold = 30;
                stopThresholdRange = 10;
                baseDelay = 6000;
                delayRange = 1000;
                livesCycleLength = 35;
                fuelCycleLength = 25;
                maxBoats = 1;
                baseBoatSpeed = 800;
                boatSpeedRange = 300;
                baseMaxDrops = 1;
                maxDropsRange = 1;
                break;
            case 4:
                maxEnemies = 3;
                baseMaxSpeed = 950;
                maxSpeedRange = 450;
                baseStopThreshold = 30;
                stopThresholdRange = 10;
                baseDelay = 5000;
                delayRange = 1000;
                livesCycleLength = 30;
                fuelCycleLength = 20;
                maxBoats = 2;
                baseBoatSpeed = 1000;
                boatSpeedRange = 200;
                baseMaxDrops = 1;
                maxDropsRange = 1;
                break;
            case 5:
                maxEnemies = 4;
                baseMaxSpeed = 1400;
                maxSpeedRange = 150;
                baseStopThreshold = 40;
                stopThresholdRange = 10;
                baseDelay = 4000;
                delayRange = 1000;
                livesCycleLength = 30;
                fuelCycleLength = 20;
                maxBoats = 2;
                baseBoatSpeed = 1200;
                boatSpeedRange = 200;
                baseMaxDrops = 1;
                maxDropsRange = 1;
                break;
            case 6:
                maxEnemies = 4;
                baseMaxSpeed = 1400;
                maxSpeedRange = 200;
                baseStopThreshold = 40;
                stopThresholdRange = 10;
                baseDelay = 3500;
                delayRange = 1000;
                livesCycleLength = 30;
                fuelCycleLength = 20;
                maxBoats = 3;
                baseBoatSpeed = 1300;
                boatSpeedRange = 100;
                baseMaxDrops = 1;
                maxDropsRange = 1;
                break;
            case 7:
                maxEnemies = 5;
                baseMaxSpeed = 1400;
                maxSpeedRange = 200;
                baseStopThreshold = 40;
                stopThresholdRange = 10;
                baseDelay = 3000;
                delayRange = 1000;
                livesCycleLength = 27;
                fuelCycleLength = 19;
                maxBoats = 3;
                baseBoatSpeed = 1500;
                boatSpeedRange = 200;
                baseMaxDrops = 2;
                maxDropsRange = 1;
                break;
            case 8:
                maxEnemies = 6;
                baseMaxSpeed = 1500;
                maxSpeedRange = 200;
                baseStopThreshold = 50;
                stopThresholdRange = 10;
                baseDelay = 2000;
                delayRange = 1000;
                livesCycleLength = 27;
                fuelCycleLength = 19;
                maxBoats = 3;
                baseBoatSpeed = 1600;
                boatSpeedRange = 100;
                baseMaxDrops = 2;
                maxDropsRange = 1;
                break;
            case 9:
                maxEnemies = 7;
                baseMaxSpeed = 1500;
                maxSpeedRange = 300;
                baseStopThreshold = 50;
                stopThresholdRange = 20;
                baseDelay = 2000;
                delayRange = 500;
                livesCycleLength = 27;
                fuelCycleLength = 20;
                maxBoats = 3;
                baseBoatSpeed = 1600;
                boatSpeedRange = 300;
                baseMaxDrops = 2;
                maxDropsRange = 1;
                break;
            default:
                maxEnemies = 7;
                baseMaxSpeed = 1700;
                maxSpeedRange = 300;
                baseStopThreshold = 50;
                stopThresholdRange = 20;
                baseDelay = 2000;
                delayRange = 100;
                livesCycleLength = 27;
                fuelCycleLength = 20;
                maxBoats = 3;
                baseBoatSpeed = 1700;
                boatSpeedRange = 400;
                baseMaxDrops = 2;
                maxDropsRange = 1;
                break;
        }
        // While SubmarineGame.stopped holds, nothing spawns, but the table above is still applied.
        if (!SubmarineGame.stopped) {
            if (SubmarineGame.boats.size() < maxBoats) {
                if (SubmarineGame.lastTime - lastBoatTime >= boatInterval) {
                    // Math.abs folds the remainder, which runs from -range to range, into 0 to
                    // range; level 1 gives 700 to 1000 thousandths of a pixel per update.
                    int boatSpeed = baseBoatSpeed + Math.abs(SubmarineGame.random.nextInt() % (boatSpeedRange + 1));
                    // The speed is positive, so each boat starts heading right; Boat.update turns
                    // it once it is well past the player.
                    newBoat = new Boat(boatSpeed);
                    // One of five rows from 0 down to waterLevel - player height - 15, in equal
                    // quarters.
                    newBoat.y = Math.abs(SubmarineGame.random.nextInt() % 5) * (SubmarineGame.waterLevel - ((GameObject) SubmarineGame.player).height - 15) / 4;
                    // nextInt() % 2 is -1, 0 or 1, and only 0 puts the boat on the right.
                    switch (SubmarineGame.random.nextInt() % 2) {
                        case 0:
                            // 150000 to 249999 thousandths, that is 150 to 249 px from the player.
                            newBoat.positionX = 1000 * ((GameObject) SubmarineGame.player).x + 150000 + Math.abs(SubmarineGame.random.nextInt() % 100000);
                            break;
                        default:
                            newBoat.positionX = 1000 * ((GameObject) SubmarineGame.player).x - 150000 - Math.abs(SubmarineGame.random.nextInt() % 100000);
                            break;
                    }
                    // Charges per run: baseMaxDrops plus 0..maxDropsRange, e.g. 1 to 2 from
                    // level 3 on.
                    newBoat.maxDrops = baseMaxDrops + Math.abs(SubmarineGame.random.nextInt() % (maxDropsRange + 1));
                    // reset() runs after maxDrops and positionX are set, so dropsLeft and x match
                    // them; a boat on the right is already moving away, so it starts resting.
                    newBoat.reset();
                    SubmarineGame.addBoat(newBoat);
                    lastBoatTime = SubmarineGame.lastTime;
                }
            }
            // An enemy spawns only while there are fewer than maxEnemies and enemyInterval has
            // passed since the previous one.
            if (SubmarineGame.enemies.size() < maxEnemies && SubmarineGame.lastTime - lastEnemyTime >= enemyInterval) {
                // Each enemy gets its own top speed, stop threshold and fire delay, rolled from
                // this level's base and range.
                int maxSpeed = baseMaxSpeed + Math.abs(SubmarineGame.random.nextInt() % (maxSpeedRange + 1));
                int stopThreshold = baseStopThreshold + Math.abs(SubmarineGame.random.nextInt() % (stopThresholdRange + 1));
                int delay = baseDelay + Math.abs(SubmarineGame.random.nextInt() % (delayRange + 1));
                // One of eight depths from waterLevel down to about depth - 20, in sevenths.
                int y = SubmarineGame.waterLevel + Math.abs(SubmarineGame.random.nextInt() % 8) * (SubmarineGame.depth - SubmarineGame.waterLevel - 20) / 7;
                int pattern = 0;
                // Both counters advance once per enemy spawned. At level 1, fuelCounter starts at -3
                // and first reaches fuelCycleLength on spawn 33; livesCounter first reaches
                // livesCycleLength on spawn 55.
                livesCounter++;
                fuelCounter++;
                if (fuelCounter >= fuelCycleLength) {
                    pattern = 1;
                    fuelCounter = 0;
                }
                // This is checked second, so when both cycles end on the same spawn, pattern
                // is 2.
                if (livesCounter >= livesCycleLength) {
                    pattern = 2;
                    livesCounter = 0;
                }
                switch (SubmarineGame.random.nextInt() % 2) {
                    case 0:
                        // Either side places the enemy just off screen: half a screen, plus the
                        // player's width, plus 0 to 49 px from the player.
                        newEnemy = new EnemySubmarine(SubmarineGame.player.x - GameCanvas.screenWidth / 2 - SubmarineGame.player.width - Math.abs(SubmarineGame.random.nextInt() % 50), y, pattern, maxSpeed);
                        break;
                    default:
                        newEnemy = new EnemySubmarine(SubmarineGame.player.x + GameCanvas.screenWidth / 2 + SubmarineGame.player.width + Math.abs(SubmarineGame.random.nextInt() % 50), y, pattern, maxSpeed);
                        break;
                }
                // Set after construction from the rolls above.
                newEnemy.stopThreshold = stopThreshold;
                newEnemy.fireCooldown = delay;
                SubmarineGame.addEnemy(newEnemy);
                // Timing restarts from this spawn, not from when a slot freed up.
                lastEnemyTime = SubmarineGame.lastTime;
            }
        }
    }

    public boolean isAlive() {
        return false;
    }

    public void start() {
        // The player is created first because the lines below place it using its width and height.
        SubmarineGame.player = new Field();
        SubmarineGame.boats = new Vector();
        // The lists are replaced, so old boats and enemies leave them; sprites is not cleared
        // here.
        SubmarineGame.enemies = new Vector();
        ((GameObject) SubmarineGame.player).x = GameCanvas.screenWidth / 2 - ((GameObject) SubmarineGame.player).width;
        // Its bottom sits 3 px below waterLevel.
        SubmarineGame.player.y = SubmarineGame.waterLevel - ((GameObject) SubmarineGame.player).height + 3;
        score = 0;
        shots = 0;
        // Back to level 1, which the next update reads for its settings.
        level = 1;
        SubmarineGame.sprites.addElement(SubmarineGame.player);
    }
}
