/*
 * Runs one game scene from shared static state. init builds the pools the first time it runs: the
 * stat table, 16 parts, 16 animation slots and 70 cell actors. When the level id changes it also
 * parses the level file into the public record arrays. It then resets the other subsystems and
 * ends with restart. update runs once per frame: it moves the launcher, orbiters and player
 * chains, bounces each pending shot off its nearest wall and passes it the unit it would touch
 * first, then counts down the special, combo and bonus timers. render draws a cached backdrop
 * under the moving layers and zeroes the per-frame hit and miss counters, so init must run before
 * any other method.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is only one scene and its lists, pools and timers are shared by
 * all callers.
 */
final class GameScene {

    /**
     * matchStreak is also set to zero by init and restart, and nothing here reads it, so only
     * outside callers change its value between those resets.
     */
    public static int getMatchStreak() {
        return matchStreak;
    }
    public static void incrementMatchStreak() {
        matchStreak++;
    }
    public static void resetMatchStreak() {
        matchStreak = 0;
    }
    public static boolean isComboActive() {
        return comboActive;
    }
    public static int getComboCooldown() {
        return comboCooldown;
    }



    /**
     * Particle nodes that freeParticleNodes links one by one into the ring headed by
     * freeParticles.
     */
    private static Node[] particles;
    private static Node freeParticles;

    /**
     * Sixteen animation slots. A slot counts as free while its playing flag is false.
     */
    private static Animation[] slots;

    /**
     * Fixed pool of 70 actor entries. Each node's entity points back to the node through
     * actor.node, and actor.index equals its array position, so getCell(i).index == i.
     */
    private static ListNode[] cells;
    /**
     * Sentinel heads of circular lists. clearLists self-links all three, update and releaseLists
     * walk them by following prev until they reach the head again, and cells move between them
     * through the link methods below.
     */
    private static ListNode activeList;
    private static ListNode pendingList;
    private static ListNode freeList;

    /**
     * Hit and miss tallies per type 0 to 5. render zeroes them every frame, so they only cover
     * what was recorded since the last render.
     */
    private static int[] hitCounts;
    private static int[] missCounts;
    private static int totalHits;
    private static int totalMisses;

   

    /**
     * Combo and bonus state. comboBallCount is the totalHits snapshot taken by startCombo, while
     * comboDuration and bonusTimer count down by frame.delta in update.
     */
    private static int matchStreak;
    private static int comboBallCount;
    private static int comboBlasts;
    private static int comboDuration;
    private static int comboCooldown;
    private static int bonusTimer;

    private static boolean comboActive;
    private static boolean bonusActive;



    
    /**
     * Write positions into the record arrays. init resets them before each level load, and
     * readRecord advances the one that matches each record it reads.
     */
    private static int shapeIndex = 0;
    private static int trackIndex = 0;
    private static int sectionIndex = 0;
    private static int lineIndex = 0;
    private static int portalIndex = 0;
    private static int spriteIndex = 0;
    private static int tileIndex = 0;
    private static int markerIndex = 0;
    private static int bodyIndex = 0;
    private static int pathIndex = 0;
    private static int curveIndex = 0;
    private static int keyframeIndex = 0;



    /**
     * No bounds check: pass 0 to 15, not the -1 that findFreeSprite returns when every slot is
     * busy.
     */
    public static Animation getSprite(int slotIndex) {
        return slots[slotIndex];
    }

    // Find/obtain a free slot (0..15)
    public static int findFreeSprite() {
        // Claims the first idle slot by setting playing before it returns, so the next call skips
        // it. Returns -1 when all 16 are playing, and nothing here clears the flag.
        for (int i = 0; i < 16; i++) {
            if (!slots[i].playing) {
                slots[i].playing = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * The index must be 0 to 69, for example a value from findFreeCell that is not -1.
     */
    public static Actor getCell(int index) {
        return cells[index].entity;
    }

    // Initialize resources, load level and spawn initial waves
    public static void init() {
        // A null pendingList marks the first call, so the tables and pools below are built only
        // once and later calls reuse them.
        if (pendingList == null) {
            // Four rows of six values, mostly converted with FixedMath.toFixed. Columns 3 to 5 are
            // the same in every row. Row 2's columns 1 and 2 are the negated double of row 0's
            // column 1 and the negation of row 0's column 2.
            StatTable.table = new int[4][6];
            StatTable.table[0][0] = -1;
            StatTable.table[0][1] = FixedMath.toFixed(5);
            StatTable.table[0][2] = FixedMath.toFixed(2750);
            StatTable.table[0][3] = FixedMath.toFixed(80);
            StatTable.table[0][4] = FixedMath.toFixed(2000);
            StatTable.table[0][5] = FixedMath.toFixed(250);
            StatTable.table[1][0] = 3500;
            StatTable.table[1][1] = 0;
            StatTable.table[1][2] = 0;
            StatTable.table[1][3] = FixedMath.toFixed(80);
            StatTable.table[1][4] = FixedMath.toFixed(2000);
            StatTable.table[1][5] = FixedMath.toFixed(250);
            StatTable.table[2][0] = 3750;
            StatTable.table[2][1] = -(FixedMath.toFixed(5) << 1);
            StatTable.table[2][2] = -FixedMath.toFixed(2750);
            StatTable.table[2][3] = FixedMath.toFixed(80);
            StatTable.table[2][4] = FixedMath.toFixed(2000);
            StatTable.table[2][5] = FixedMath.toFixed(250);
            StatTable.table[3][0] = -1;
            StatTable.table[3][1] = FixedMath.toFixed(800);
            StatTable.table[3][2] = FixedMath.toFixed(5500);
            StatTable.table[3][3] = FixedMath.toFixed(80);
            StatTable.table[3][4] = FixedMath.toFixed(2000);
            StatTable.table[3][5] = FixedMath.toFixed(250);
            GameState.entities = new Part[16];
            for (int ix = 0; ix < GameState.entities.length; ix++) {
                GameState.entities[ix] = new Part();
            }
            matchStreak = 0;
            bonusActive = false;
            comboActive = false;
            comboBlasts = 0;
            comboBallCount = 0;
            comboDuration = 0;
            comboCooldown = 0;
            activeList = new ListNode();
            pendingList = new ListNode();
            freeList = new ListNode();
            freeParticles = new Node();
            emitters = new ListHolder[0];
            particles = new Node[0];
            slots = new Animation[16];
            cells = new ListNode[70];
            hitCounts = new int[6];
            missCounts = new int[6];
            for (int i = 0; i < emitters.length; i++) {
                emitters[i] = new ListHolder();
            }
            for (int ix = 0; ix < slots.length; ix++) {
                slots[ix] = new Animation();
            }
            // Links each actor and its list node to each other and stamps the array index, which
            // findFreeCell later returns through entry.entity.index.
            for (int ix = 0; ix < cells.length; ix++) {
                Actor actor = new Actor();
                ListNode entry = new ListNode();
                entry.entity = actor;
                actor.node = entry;
                actor.index = ix;
                cells[ix] = entry;
            }
            for (int ix = 0; ix < particles.length; ix++) {
                particles[ix] = new Node();
            }
        }
        // Yields between the heavy steps so other threads get a chance to run while the scene
        // loads.
        Thread.yield();
        // Parses the level file only when the id differs from the last one loaded. loadedLevel
        // starts at -1, so the first call always parses it.
        if (loadedLevel != GameConfig.levelId) {
            loadedLevel = GameConfig.levelId;
            ByteArrayInputStream byteStream = null;
            DataInputStream dataStream = null;
            // Restarts every record array from slot 0 and clears the keyframe anchor left over
            // from the previous level.
            baseOffset = 0;
            shapeIndex = trackIndex = sectionIndex = lineIndex = portalIndex = spriteIndex = tileIndex = markerIndex = bodyIndex = pathIndex = curveIndex = keyframeIndex = 0;
            try {
                byte[] levelData = ResourceLoader.readBytes(loadedLevel);
                byteStream = new ByteArrayInputStream(levelData);
                dataStream = new DataInputStream(byteStream);
                // Skips two header ints, then reads eleven counts in a fixed order to size the
                // arrays. keyframes is always 40 long and not taken from the header.
                dataStream.readInt();
                dataStream.readInt();
                shapes = new EmptyHolder[dataStream.readInt()];
                tracks = new Track[dataStream.readInt()];
                sections = new Point2[dataStream.readInt()];
                lines = new Line[dataStream.readInt()];
                portals = new Triple[dataStream.readInt()];
                sprites = new DecodeState[dataStream.readInt()];
                tiles = new ByteBlock[dataStream.readInt()];
                markers = new Bounds[dataStream.readInt()];
                bodies = new Point3[dataStream.readInt()];
                paths = new Path[dataStream.readInt()];
                curves = new Curve[dataStream.readInt()];
                keyframes = new Rect[40];
                // The non-short-circuit | checks every index on each pass. Reading goes on until
                // each counted array is full, and keyframes play no part in that test, so the file
                // must supply at least as many records of each kind as its header counts.
                while (shapeIndex < shapes.length | trackIndex < tracks.length | sectionIndex < sections.length | lineIndex < lines.length | portalIndex < portals.length | spriteIndex < sprites.length | tileIndex < tiles.length | markerIndex < markers.length | bodyIndex < bodies.length | pathIndex < paths.length | curveIndex < curves.length) {
                    readRecord(dataStream);
                }
            } catch (IOException ex) {
                // An unknown record id or an early end of file (EOFException is an IOException)
                // lands here. The arrays stay partly filled, and because loadedLevel is already
                // set, later init calls do not parse the file again.
                System.out.println(ex);
            } finally {
                // Closes both streams whether parsing finished or threw.
                TimeFormat.closeQuietly(dataStream);
                TimeFormat.closeQuietly(byteStream);
            }
        }
        Thread.yield();
        Arena.reset();
        Score.resetProgress();
        UnitPool.clearList();
        // clearLists makes every cell free again before restart's releaseLists walks the active
        // and pending lists, which are now empty.
        clearLists();
        Thread.yield();
        freeParticleNodes();
        UnitPool.spawnRandom(-1);
        LevelState.loadLevel(0);
        stopBonus();
        stopCombo();
        Thread.yield();
        // Clearing the cached backdrop makes the next render rebuild it for the new layout.
        Resources.backdropImage = null;
        // The layout id comes from the section of the current track. For one particular level id
        // the arena and tile start values are shifted from it by two different constants, and for
        // any other level both equal startA.
        int startA = sections[tracks[Progress.levelIndex].sectionId].layoutId;
        int arenaStart = GameConfig.levelId == 587333912 ? startA + 587334013 - 1 : startA;
        int tileStart = GameConfig.levelId == 587333912 ? startA + 587333913 - 1 : startA;
        // The section's tile set is stored starting at 1, so 1 is subtracted, and mode % 3 picks a
        // variant in the range 0 to 2.
        TileLayer.loadFrames(sections[tracks[Progress.levelIndex].sectionId].tileSet - 1, GameConfig.mode % 3);
        TileLayer.loadTiles(tileStart);
        Thread.yield();
        Arena.setLayout(arenaStart);
        Launcher.reset();
        Launcher.resetAim();
        matchStreak = 0;
        Thread.yield();
        // restart runs before GameFlow is set back to state 0, and the current level is then
        // loaded and its wave spawned again.
        restart();
        GameFlow.state = 0;
        GameFlow.enterState();
        LevelState.loadLevel(Progress.levelIndex);
        LevelState.spawnWave();
        Thread.yield();
    }

    public static void restart() {
        // Ends any running bonus or combo before the new wave starts.
        stopBonus();
        stopCombo();
        LevelState.spawnWave();
        matchStreak = 0;
        // The score is saved before resetScore clears it.
        Score.saveScore();
        // Outside mode 3 the target comes from the current level's targetScore, or 1000 when no
        // level is loaded. In mode 3 the earlier target is kept.
        if ( GameConfig.mode != 3) {
            Score.setTarget(LevelState.current != null ? LevelState.current.targetScore : 1000);
        }
        Score.resetScore();
        Score.resetElapsed();
        StageConfig.setStage(0);
        UnitPool.clearList();
        // Removes every orbiter still on the pending or active list.
        releaseLists();
    }

    public static int findFreeCell() {
        // The null check covers a head that was never self-linked. When the free list is not
        // empty, its prev entry is unlinked and handed out.
        if (freeList.prev != null && freeList.prev != freeList) {
            ListNode entry = freeList.prev;
            LinkUtil.remove(entry);
            return entry.entity.index;
        }
        // With no free entry this returns -1. The scan only detaches idle cells that are still
        // linked and does not give any of them out on this call.
        for (int ix = 0; ix < cells.length; ix++) {
            if (!cells[ix].entity.inUse && cells[ix].prev != null && cells[ix].next != null) {
                LinkUtil.remove(cells[ix]);
            }
        }
        return -1;
    }

    /**
     * Returns a cell to the free list so findFreeCell can hand it out again.
     */
    public static void linkCell(ListNode entry) {
        LinkUtil.insertAfter(freeList, entry);
    }


    public static void linkBodyCell(Actor actor) {
        LinkUtil.insertAfter(freeList, actor.node);
    }


    /**
     * Cells on the pending list are the ones update sweeps against walls and player units.
     */
    public static void linkBodyToPending(Actor actor) {
        LinkUtil.insertAfter(pendingList, actor.node);
    }

    public static void recordHit(int type) {
        // Types outside 0 to 5 go into totalMisses, not totalHits, and into no per-type slot.
        if (type >= 0 && type < 6) {
            hitCounts[type]++;
            totalHits++;
        } else {
            totalMisses++;
        }
    }

    public static void recordMiss(int type) {
        // An out-of-range type still adds to totalMisses, only without a per-type entry.
        if (type >= 0 && type < 6) {
            missCounts[type]++;
        }
        totalMisses++;
    }

    /**
     * No range check, so type must be 0 to 5.
     */
    public static int countColor(int type) {
        return hitCounts[type];
    }

    public static int getMissCount(int type) {
        return missCounts[type];
    }

    public static int getTotalHits() {
        return totalHits;
    }

    public static int getTotalMisses() {
        return totalMisses;
    }

    /**
     * Makes all 70 cells idle and free again. Old links are dropped without calling removeOrbiter,
     * unlike releaseLists.
     */
    private static void clearLists() {
        LinkUtil.initSelfLinked(activeList);
        LinkUtil.initSelfLinked(pendingList);
        LinkUtil.initSelfLinked(freeList);
        for (int ix = 0; ix < cells.length; ix++) {
            cells[ix].entity.inUse = false;
            LinkUtil.clearLinks(cells[ix]);
            // Inserting each cell before the head adds it at the head's prev side, keeping array
            // order around the ring.
            LinkUtil.insertBefore(freeList, cells[ix]);
        }
    }

    /**
     * Rebuilds the free particle ring and empties each emitter's ring before the particles are put
     * back on the free ring.
     */
    private static void freeParticleNodes() {
        LinkUtil.initNodeRing(freeParticles);
        for (int ix = 0; ix < emitters.length; ix++) {
            LinkUtil.initNodeRing(emitters[ix].nodeList);
        }
        for (int i = 0; i < particles.length; i++) {
            Node particle = particles[i];
            particle.prev = null;
            particle.next = null;
            // Splices the node in just before the head. With an empty self-linked head H, p.next =
            // H and p.prev = H, and then H.prev and H.next both become p. The null checks cover a
            // head whose links are unset.
            particle.next = freeParticles;
            particle.prev = freeParticles.prev;
            if (particle.next != null) {
                particle.next.prev = particle;
            }
            if (particle.prev != null) {
                particle.prev.next = particle;
            }
        }
        // Prints the free ring to standard output.
        TimeFormat.printList("free particles", freeParticles);
    }

    private static void readRecord(DataInputStream stream) throws IOException {
        // Each record starts with an int id, then fields whose layout depends on that id. Each
        // case fills the next slot of its array and advances its index.
        int id = stream.readInt();
        switch (id) {
            case 110:
                // Track record: nine ints in fixed order.
                tracks[trackIndex] = new Track();
                tracks[trackIndex].sectionId = stream.readInt();
                tracks[trackIndex].lineIndex = stream.readInt();
                tracks[trackIndex].markerIndex = stream.readInt();
                tracks[trackIndex].bodyIndex = stream.readInt();
                tracks[trackIndex].pathIndex = stream.readInt();
                tracks[trackIndex].curveIndex = stream.readInt();
                tracks[trackIndex].parTime = stream.readInt();
                tracks[trackIndex].targetScore = stream.readInt();
                tracks[trackIndex].scale = stream.readInt();
                trackIndex++;
                break;
            case 120:
                // Section record: only the first two of its four ints are kept.
                sections[sectionIndex] = new Point2();
                sections[sectionIndex].layoutId = stream.readInt();
                sections[sectionIndex].tileSet = stream.readInt();
                stream.readInt();
                stream.readInt();
                sectionIndex++;
                break;
            case 130:
                lines[lineIndex] = new Line();
                lines[lineIndex].start = stream.readInt();
                lines[lineIndex].end = stream.readInt();
                // Both ends count, so start 3 and end 7 give a length of 5.
                lines[lineIndex].length = lines[lineIndex].end - lines[lineIndex].start + 1;
                lineIndex++;
                break;
            case 140:
                portals[portalIndex] = new Triple();
                portals[portalIndex].x = stream.readInt();
                portals[portalIndex].y = stream.readInt();
                // A positive y anchors the portal to the slot the next keyframe record will take.
                // baseOffset is moved there, so later keyframe jump targets are counted from it.
                // Otherwise z is -1.
                if (portals[portalIndex].y > 0) {
                    portals[portalIndex].z = keyframeIndex;
                    baseOffset = portals[portalIndex].z;
                } else {
                    portals[portalIndex].z = -1;
                }
                portalIndex++;
                break;
            case 150:
                sprites[spriteIndex] = new DecodeState();
                sprites[spriteIndex].position = stream.readInt();
                byte[] buffer = new byte[6];
                int count = 0;
                // Always reads six bytes, keeps only the positive ones lowered by 1 and packs
                // them. The bytes 3, 0, 1, 0, 0, 2 give data {2, 0, 1}.
                for (int ix = 0; ix < buffer.length; ix++) {
                    byte value = stream.readByte();
                    if (value > 0) {
                        buffer[count] = (byte) (value - 1);
                        count++;
                    }
                }
                sprites[spriteIndex].data = new byte[count];
                System.arraycopy(buffer, 0, sprites[spriteIndex].data, 0, count);
                // Two bytes after the six are skipped before the five int fields.
                stream.readByte();
                stream.readByte();
                sprites[spriteIndex].length = stream.readInt();
                sprites[spriteIndex].offset = stream.readInt();
                sprites[spriteIndex].bitBuffer = stream.readInt();
                sprites[spriteIndex].bitCount = stream.readInt();
                sprites[spriteIndex].start = stream.readInt();
                // Same anchoring as portals: a positive start ties the sprite to the next keyframe
                // slot and moves baseOffset there.
                if (sprites[spriteIndex].start > 0) {
                    sprites[spriteIndex].end = keyframeIndex;
                    baseOffset = sprites[spriteIndex].end;
                } else {
                    sprites[spriteIndex].end = -1;
                }
                spriteIndex++;
                break;
            case 160:
                // At most 40 keyframe records fit, because the array size is fixed. The leading
                // int is skipped.
                keyframes[keyframeIndex] = new Rect();
                stream.readInt();
                keyframes[keyframeIndex].x = stream.readInt();
                keyframes[keyframeIndex].y = stream.readInt();
                int value = stream.readInt();
                // A jump target of -1 is kept as is. Any other value is shifted by the latest
                // anchor, so with baseOffset 12 a stored 3 becomes 15.
                if (value != -1) {
                    value += baseOffset;
                }
                keyframes[keyframeIndex].jumpTo = value;
                keyframes[keyframeIndex].duration = stream.readInt();
                keyframeIndex++;
                break;
            case 170: 
            case 171: 
            case 172:
                tiles[tileIndex] = new ByteBlock();
                // kind starts as the record id. For ids 171 and 172 the loop below may switch it
                // between those two values.
                tiles[tileIndex].kind = id;
                tiles[tileIndex].height = stream.readInt();
                tiles[tileIndex].offset = stream.readInt();
                tiles[tileIndex].length = stream.readInt();
                if (id == 170) {
                    // Id 170 sizes data by offset and then fills length bytes into it, so length
                    // must not exceed offset.
                    tiles[tileIndex].data = new byte[tiles[tileIndex].offset];
                    for (int ix = 0; ix < tiles[tileIndex].length; ix++) {
                        tiles[tileIndex].data[ix] = stream.readByte();
                    }
                    // Padding is worked out from offset to reach a multiple of 4: offset 6 skips
                    // (4 - 2) % 4 = 2 bytes, and offset 8 skips none.
                    for (int padIndex = 0; padIndex < (4 - tiles[tileIndex].offset % 4) % 4; padIndex++) {
                        stream.readByte();
                    }
                } else {
                    count = 0;
                    buffer = new byte[tiles[tileIndex].length];
                    for (int ix = 0; ix < buffer.length; ix++) {
                        buffer[ix] = stream.readByte();
                        // Bytes equal to -125 are not counted. A non-negative byte sets kind 171.
                        // A negative byte sets kind 172 and is mapped to -b - 1, so -3 becomes 2.
                        // The last counted byte decides the kind.
                        if (buffer[ix] != -125) {
                            count++;
                            if (buffer[ix] >= 0) {
                                tiles[tileIndex].kind = 171;
                            } else {
                                tiles[tileIndex].kind = 172;
                                buffer[ix] = (byte) (-buffer[ix] - 1);
                            }
                        }
                        tiles[tileIndex].data = new byte[count];
                        System.arraycopy(buffer, 0, tiles[tileIndex].data, 0, count);
                    }
                }
                tileIndex++;
                break;
            case 180:
                // Shape record: both ints are skipped and the holder stays empty.
                shapes[shapeIndex] = new EmptyHolder();
                stream.readInt();
                stream.readInt();
                shapeIndex++;
                break;
            case 300:
                // Marker record: ten ints, keeping only the 2nd, 3rd, 4th and 6th as thresholds.
                markers[markerIndex] = new Bounds();
                stream.readInt();
                markers[markerIndex].powerThreshold = stream.readInt();
                markers[markerIndex].bonusThreshold = stream.readInt();
                markers[markerIndex].stageThreshold = stream.readInt();
                stream.readInt();
                markers[markerIndex].comboThreshold = stream.readInt();
                stream.readInt();
                stream.readInt();
                stream.readInt();
                stream.readInt();

                markerIndex++;
                break;
            case 310:
                bodies[bodyIndex] = new Point3();
                // specialChance is the bound that a 0 to 1024 random roll is compared against when
                // update decides on a pending special.
                bodies[bodyIndex].minDelay = stream.readInt();
                bodies[bodyIndex].maxDelay = stream.readInt();
                bodies[bodyIndex].specialChance = stream.readInt();
                bodyIndex++;
                break;
            case 320:
                paths[pathIndex] = new Path();
                paths[pathIndex].combo0Chance = stream.readInt();
                paths[pathIndex].combo1Chance = stream.readInt();
                paths[pathIndex].combo2Chance = stream.readInt();
                paths[pathIndex].combo3Chance = stream.readInt();
                paths[pathIndex].combo4Chance = stream.readInt();
                paths[pathIndex].comboMaxChance = stream.readInt();
                pathIndex++;
                break;
            case 330:
                curves[curveIndex] = new Curve();
                // Curve record: always sixteen ints.
                curves[curveIndex].points = new int[16];
                for (int ix = 0; ix < curves[curveIndex].points.length; ix++) {
                    curves[curveIndex].points[ix] = stream.readInt();
                }
                curveIndex++;
                break;
            default:
                throw new IOException("invalid structure id: " + id);
        }
    }

    public static void releaseLists() {
        // Both players' chains are cleared before the shots still on the lists are removed.
        for (int i = 0; i < 2; i++) {
            Collision.clearChain(Arena.players[i]);
        }
        ListNode node = pendingList.prev;
        // Each node's prev is read before removeOrbiter runs, so the walk does not rely on that
        // node's links after it is removed.
        while (node != pendingList) {
            ListNode next = node.prev;
            OrbiterRules.removeOrbiter(node.entity);
            node = next;
        }
        node = activeList.prev;
        while (node != activeList) {
            ListNode next = node.prev;
            OrbiterRules.removeOrbiter(node.entity);
            node = next;
        }
    }

    /**
     * Counts players that are in play and whose score is not exactly 31. applyToActive uses the
     * same test.
     */
    public static int countActiveSlots() {
        int count = 0;
        for (int i = 0; i < 2; i++) {
            if (Arena.players[i].inPlay && Arena.players[i].score != 31) {
                count++;
            }
        }
        return count;
    }

    /**
     * Passes value to Collision.setMotion for each player that passes that test. update calls it
     * with 0 when a bonus ends early.
     */
    public static void applyToActive(int value) {
        for (int i = 0; i < 2; i++) {
            if (Arena.players[i].inPlay && Arena.players[i].score != 31) {
                Collision.setMotion(value, Arena.players[i]);
            }
        }
    }

    public static void startBonus() {
        // Does nothing while a bonus is already running, so calling again does not refill the 7500
        // timer.
        if (!bonusActive) {
            GameFlow.stopSound();
            bonusActive = true;
            bonusTimer = 7500;
        }
    }

    private static void stopBonus() {
        bonusActive = false;
        bonusTimer = 0;
    }

    public static void startCombo() {
        // Does nothing while a combo runs. Otherwise it snapshots totalHits as the combo's ball
        // count and gives it 3000 of duration, which update counts down in the same units as
        // frame.delta.
        if (!comboActive) {
            GameFlow.stopSound();
            comboActive = true;
            comboBlasts = 0;
            comboBallCount = totalHits;
            comboDuration = 3000;
            comboCooldown = 0;
        }
    }

    private static void stopCombo() {
        comboActive = false;
        comboBlasts = 0;
        comboBallCount = 0;
        comboDuration = 0;
        comboCooldown = 0;
    }

    public static boolean tickCombo() {
        // Counts one blast. While the FixedMath.ratio of the snapshot ball count and the blast
        // count stays below 307, the combo goes on and this returns true. Once the ratio reaches
        // 307 with duration left, the blast is taken back and false is returned. In every other
        // case, including a ball count of 0, the combo stops and true is returned.
        boolean result = true;
        comboBlasts++;
        if (comboBallCount > 0) {
            if (FixedMath.ratio(0, FixedMath.toFixed(comboBallCount), FixedMath.toFixed(comboBlasts)) < 307) {
                return result;
            }
            if (comboDuration > 0) {
                result = false;
                comboBlasts--;
                return result;
            }
        }
        stopCombo();
        return result;
    }

    public static void update(Frame frame) {
        // Turns the frame's delta into fixed-point seconds, so a delta of 40 gives 40/1000 in
        // FixedMath's format.
        frame.dt = FixedMath.divFixed(FixedMath.toFixed(frame.delta), FixedMath.toFixed(1000));

        Launcher.update(frame);
        OrbiterRules.updateOrbiters(activeList, frame);
        OrbiterRules.updateOrbiters(pendingList, frame);

        // Player chains move before the collision pass, so shots are tested against this frame's
        // unit positions.
        for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
            if (Arena.players[playerIndex].inPlay) {
                Collision.updateChain(frame, Arena.players[playerIndex]);
            }
        }

        // Walks the pending list by prev, keeping the neighbour first, because bouncing or hitting
        // a unit may change the current node's links.
        ListNode node = pendingList.prev;
        while (node != pendingList) {
            ListNode next = node.prev;
            int hitFound = 0;
            int bestDist = 0;
            for (int wallIndex = 0; wallIndex < 6; wallIndex++) {
                if (Arena.walls[wallIndex].initialized) {
                    // Each initialized wall is tested against the segment from the shot's world
                    // position to its screen position. Only the wall hit nearest the world
                    // position, by squared distance, is kept. A later hit replaces it only if
                    // strictly nearer.
                    Position.getWorldPos(node.entity, stepFrom);
                    Position.getScreenPos(node.entity, stepTo);
                    Vec2[] wall = {Arena.walls[wallIndex].start, Arena.walls[wallIndex].end};
                    if (CollisionMath.intersectSegments(hitPoint, hitNormal, wall, 1, stepFrom, stepTo)) {
                        if (hitFound != 0) {
                            Position.getWorldPos(node.entity, tmpPos);
                            FixedMath.sub(tmpDelta, hitPoint, tmpPos);
                            int dist = FixedMath.lengthSq(tmpDelta);
                            if (dist < bestDist) {
                                nearestHit.copy(hitPoint);
                                nearestNormal.copy(hitNormal);
                                bestDist = dist;
                            }
                        } else {
                            hitFound = 1;
                            nearestHit.copy(hitPoint);
                            nearestNormal.copy(hitNormal);
                            Position.getWorldPos(node.entity, tmpPos);
                            FixedMath.sub(tmpDelta, hitPoint, tmpPos);
                            bestDist = FixedMath.lengthSq(tmpDelta);
                        }
                    }
                }
            }
            if (hitFound != 0) {
                // The normal goes through FixedMath.clamp before the shot bounces off the single
                // nearest wall.
                FixedMath.clamp(nearestNormal);
                OrbiterRules.bounceOffWall(node.entity, nearestHit, nearestNormal, frame);
            }
            // Checked after the bounce, which may have released the shot.
            if (node.entity.inUse) {
                ListNode bestCandidate = null;
                GameState2 bestPlayer = null;
                int matches = 0;
                // The starting value is replaced by the first match, so the earliest sweep time
                // across both players' units wins. On equal times the unit found first stays.
                int bestTime = frame.delta;
                for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
                    frame.gameState = Arena.players[playerIndex];
                    if (!frame.gameState.inPlay || frame.gameState.score == 31) {
                        continue;
                    }
                    int limit = Collision.segmentCount(frame.gameState);
                    ListNode chain = frame.gameState.unitList;
                    ListNode candidate = chain.prev;
                    ListNode nextCandidate;
                    for (; candidate != chain; candidate = nextCandidate) {
                        nextCandidate = candidate.prev;
                        // Units in state 14, or on a segment at or past the player's segment
                        // count, are left out of the test.
                        if (14 == candidate.entity.state || candidate.entity.segment >= limit) {
                            continue;
                        }
                        Actor ball = candidate.entity;
                        Actor shot = node.entity;
                        int step = frame.delta;
                        // Start points are world positions and end points are the posX and posY
                        // fields. They go into shared static arrays, with index 0 for x and 1 for
                        // y.
                        shotFrom[0] = shot.worldX;
                        shotFrom[1] = shot.worldY;
                        shotTo[0] = shot.posX;
                        shotTo[1] = shot.posY;
                        ballFrom[0] = ball.worldX;
                        ballFrom[1] = ball.worldY;
                        ballTo[0] = ball.posX;
                        ballTo[1] = ball.posY;
                        boolean hit = SweepTest.sweep(shotFrom, shotTo, ballFrom, ballTo, shot.radius, ball.radius, step);
                        // SweepTest leaves the contact time in its static field, and
                        // Integer.MIN_VALUE stands for no hit.
                        int hitTime = hit ? SweepTest.time : Integer.MIN_VALUE;
                        if (hitTime == Integer.MIN_VALUE) {
                            continue;
                        }
                        matches++;
                        if (matches == 1) {
                            bestCandidate = candidate;
                            bestPlayer = Arena.players[playerIndex];
                            bestTime = hitTime;
                            continue;
                        }
                        if (hitTime < bestTime) {
                            bestCandidate = candidate;
                            bestPlayer = Arena.players[playerIndex];
                            bestTime = hitTime;
                        }
                    }
                }
                // frame.gameState only served as the loop's current player, so it is cleared
                // before the neighbour is notified.
                frame.gameState = null;
                if (bestCandidate != null) {
                    // Only the single earliest unit is notified, together with its player and hit
                    // time.
                    OrbiterRules.notifyNeighbor(bestCandidate.entity, node.entity, bestPlayer, frame, bestTime);
                }
            }
            node = next;
        }
        Launcher.applyTick(frame);
        for (int i = 0; i < 2; i++) {
            Collision.settleChain(frame, Arena.players[i]);
        }
        OrbiterRules.tickOrbiters(activeList, frame);
        OrbiterRules.tickOrbiters(pendingList, frame);
        // Level time does not advance while the flow is in state 12 or 8.
        if (12 != GameFlow.getState() && 8 != GameFlow.getState()) {
            LevelState.levelTime += frame.dt;
        }
        // When the delay runs out and timing data is loaded, a roll under specialChance adds one
        // pending special. With specialChance 256, rolls 0 to 255 fire. The delay is then drawn
        // again whether or not one fired.
        if (LevelState.specialDelay <= 0) {
            int specials = LevelState.pendingSpecials;
            int fire = 0;
            if (LevelState.timings != null) {
                int roll = RandomUtil.randomRange(0, 1024);
                fire = roll < LevelState.timings.specialChance ? 1 : 0;
            }
            LevelState.pendingSpecials = specials + (fire != 0 ? 1 : 0);
            LevelState.specialDelay = LevelState.randomDelay();
        } else {
            LevelState.specialDelay -= frame.delta;
        }
        if (comboActive) {
            // The combo stops on the first frame that finds its duration at or below zero. The
            // cooldown only counts down while a combo is active.
            if (comboDuration > 0) {
                comboDuration -= frame.delta;
            } else {
                stopCombo();
            }
            if (comboCooldown > 0) {
                comboCooldown -= frame.delta;
            }
        }
        if (bonusActive) {
            GameState2[] players = Arena.players;
            // The bonus ends early once no in-play player has progress above zero, first passing 0
            // to applyToActive. If the timer runs out instead, it ends without that call.
            boolean allDone = true;
            for (int j = 0; j < players.length; j++) {
                if (players[j].inPlay && players[j].progress > 0) {
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                applyToActive(0);
                stopBonus();
            } else if (bonusTimer > 0) {
                bonusTimer -= frame.delta;
            } else {
                stopBonus();
            }
        }
        Score.tick(frame);
    }

    public static void render(Graphics graphics) {
        // The backdrop is baked only when the cached image is null, which init arranges. It holds
        // the tiles, walls, each in-play player's scene, the four cursors and the track-end
        // sprites.
        if (Resources.backdropImage == null) {
            Graphics offscreen;
            Resources.backdropImage = Image.createImage(GameConfig2.screenWidth, GameConfig2.screenHeight);
            offscreen = Resources.backdropImage.getGraphics();
            offscreen.setColor(0);
            offscreen.fillRect(0, 0, GameConfig2.screenWidth, GameConfig2.screenHeight);
            TileLayer.paintTiles(offscreen);
            for (int wallIndex = 0; wallIndex < 6; wallIndex++) {
                if (Arena.walls[wallIndex].initialized) {
                    Arena.walls[wallIndex].paint(offscreen);
                }
            }
            for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
                if (Arena.players[playerIndex].inPlay) {
                    Drawables.renderScene(Arena.players[playerIndex], offscreen);
                }
            }
            for (int cursorIndex = 0; cursorIndex < 4; cursorIndex++) {
                Arena.cursors[cursorIndex].paint(offscreen);
            }
            for (int playerIndex = 0; playerIndex < 2; playerIndex++) {
                if (Arena.players[playerIndex].inPlay) {
                    Collision.getTrackEnd(trackEndPos, Arena.players[playerIndex]);
                    // Positions carry ten fractional bits, so 51200 >> 10 draws at pixel 50.
                    Resources.edgeSprite.drawFrame(offscreen, trackEndPos.x >> 10, trackEndPos.y >> 10, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        // Zeroing here limits the hit and miss tallies to the stretch between two renders, so
        // readers must use them before the next render.
        for (int typeIndex = 0; typeIndex < 6; typeIndex++) {
            hitCounts[typeIndex] = 0;
            missCounts[typeIndex] = 0;
        }
        totalHits = 0;
        totalMisses = 0;
        // Drawn bottom to top: backdrop, player layers, pending then active orbiters, launcher,
        // and the score last.
        graphics.drawImage(Resources.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 2; i++) {
            if (Arena.players[i].inPlay) {
                Drawables.renderLayer(graphics, Arena.players[i]);
            }
        }
        OrbiterRules.renderOrbiters(pendingList, graphics);
        OrbiterRules.renderOrbiters(activeList, graphics);
        Launcher.render(graphics);
        Score.render(graphics);
    }

    /**
     * Keyframe slot that the latest anchoring portal or sprite record pointed to, added to later
     * jump targets.
     */
    private static int baseOffset;
    private static int loadedLevel = -1;

    /**
     * Filled by the level parser, and reused until a different level id is loaded.
     */
    public static Track[] tracks;
    private static Point2[] sections;

    public static Line[] lines;
    public static Triple[] portals;
    private static ListHolder[] emitters;
    public static DecodeState[] sprites;
    public static ByteBlock[] tiles;
    public static Bounds[] markers;
    public static Point3[] bodies;
    public static Path[] paths;
    public static Curve[] curves;
    public static Rect[] keyframes;
    private static EmptyHolder[] shapes;
    

    // cached vectors for collision/segments used by update and render
    private static Vec2 trackEndPos;
    /**
     * Scratch vectors reused by update's wall tests and render, so they are not allocated every
     * frame and only one of those methods may use them at a time.
     */
    private static Vec2 nearestHit;
    private static Vec2 nearestNormal;
    private static Vec2 stepFrom;
    private static Vec2 stepTo;
    private static Vec2 hitPoint;
    private static Vec2 hitNormal;

    private static Vec2 tmpPos;
    private static Vec2 tmpDelta;

    static {
        // Created once when the class loads, before init first runs.
        nearestHit = new Vec2();
        nearestNormal = new Vec2();
        hitPoint = new Vec2();
        hitNormal = new Vec2();
        stepFrom = new Vec2();
        stepTo = new Vec2();
        tmpDelta = new Vec2();
        tmpPos = new Vec2();
        trackEndPos = new Vec2();
    }


    /**
     * Sweep endpoints written fresh for each candidate pair before SweepTest.sweep reads them.
     */
    private static int[] shotFrom = new int[2];
    private static int[] shotTo = new int[2];
    private static int[] ballFrom = new int[2];
    private static int[] ballTo = new int[2];


}
